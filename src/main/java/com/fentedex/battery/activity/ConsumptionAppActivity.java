/*
 * Copies the intent's item list, then builds in code a title, a list filling the remaining height
 * and a Save button. The list adapter comes from createAdapter, the one hook subclasses change.
 * Rows map to apps by position.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.HighConsumptionAdapter;
import unnamed.HighConsumptionDialog;
import unnamed.HighConsumptionItem;

/**
 * Opened from ConsumptionMonitor's high-consumption notification: lists the apps it found
 * ("high_consumptions"); a tap shows the app's consumption dialog, Save opens the battery saver.
 */
public class ConsumptionAppActivity extends BaseActivity {

    /**
     * Filled before createAdapter runs, so every adapter gets the complete list; the subclass
     * shares it.
     */
    protected List<HighConsumptionItem> apps = new ArrayList<HighConsumptionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("high_consumptions");
        // A missing or non-list extra leaves the list empty. Elements that are not
        // HighConsumptionItem are skipped, so one bad element does not drop the rest.
        if (extra instanceof List) {
            for (Object item : (List<?>) extra) {
                if (item instanceof HighConsumptionItem) {
                    apps.add((HighConsumptionItem) item);
                }
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 16);
        root.addView(title);

        ListView list = new ListView(this);
        list.setAdapter(createAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes apps directly, since the adapter holds this same list.
                new HighConsumptionDialog(ConsumptionAppActivity.this, apps.get(position)).show();
            }
        });
        // Zero height with weight 1 lets the list take whatever space the title and button leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button save = new Button(this);
        save.setText(R.string.consumption_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConsumptionAppActivity.this, BatterySaverActivity.class));
                // Finishes, so Back from the saver does not return here.
                finish();
            }
        });
        root.addView(save);
        // Example: three apps give the save label followed by " (3)".
        title.setText(getString(R.string.consumption_save) + " (" + apps.size() + ")");
        setContentView(root);
    }

    protected BaseAdapter createAdapter() {
        return new HighConsumptionAdapter(this, apps);
    }
}
