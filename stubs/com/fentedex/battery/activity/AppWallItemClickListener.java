// Stand-in for the house-ad app wall's item click: opens the ad's link in AdsWebViewActivity.
package com.fentedex.battery.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fentedex.battery.model.AdItem;

public class AppWallItemClickListener implements AdapterView.OnItemClickListener {
    private final AppWallActivity activity;

    public AppWallItemClickListener(AppWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdItem ad = (AdItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, AdsWebViewActivity.class);
        intent.putExtra("web_url", ad.getLinkUrl());
        intent.putExtra("id", String.valueOf(ad.getId()));
        activity.startActivity(intent);
    }
}
