/*
 * Lists fixed delays, labelled from MINUTES plus a unit string, and on a tap hands the chosen
 * number of minutes to the listener and closes. The tapped row position indexes both the label
 * array and MINUTES, so the two stay aligned by construction. The listener is optional and may be
 * set any time before the tap.
 */
package com.fentedex.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentedex.battery.R;

/**
 * Picks how many minutes after the screen goes off the screen-off mode is applied.
 */
public class TimeSelectDialog extends Dialog {
    /**
     * The delay choices in minutes, in list order; a value added here appears in the list with no
     * other change.
     */
    private static final int[] MINUTES = {1, 5, 10, 15, 30};
    private ScreenOffListener listener = null;

    public TimeSelectDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smartmodebytime);
        String[] labels = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            // The number and the unit are joined with nothing between them, so any space has to
            // come from the unit string itself.
            labels[i] = MINUTES[i] + getContext().getString(R.string.main_text_minute_unit);
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Without a listener the tap only closes the dialog.
                    listener.onChangeTime(MINUTES[position]);
                }
                dismiss();
            }
        });
    }

    public void setListener(ScreenOffListener listener) {
        this.listener = listener;
    }
}
