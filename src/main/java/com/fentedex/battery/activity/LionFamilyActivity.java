/*
 * Loads the house-ad list once in onCreate and shows it in a ListView, with a no-data view when
 * the list is empty. A tapped row sends the user to the store by package name.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.battery.R;

import java.util.List;

import unnamed.AdManager;
import unnamed.LionFamilyAdapter;
import unnamed.PromoAdInfo;

/**
 * The family apps: the house-ad list "LION_FAMILY"; a tap opens the app's store page.
 */
public class LionFamilyActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lion_family);
        // Final so the click listener can index it; rows map to this list by position.
        final List<PromoAdInfo> apps = AdManager.getInstance(this).getMultiAds("LION_FAMILY", true);
        ListView listView = (ListView) findViewById(R.id.lv_lion_family);
        // Shown in place of the list when the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.ll_no_data));
        listView.setAdapter(new LionFamilyAdapter(this, apps));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + apps.get(position).packageName)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
