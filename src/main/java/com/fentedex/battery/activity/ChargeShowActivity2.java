/*
 * Builds the theme list once in onCreate, the default first and then the cached server list, and
 * hands it to ChargeShowAdapter, which is asked to fetch each cover. onResume only refreshes the
 * adapter's lock state. The list order therefore stays fixed while the page lives, but locked and
 * unlocked marks can change. Opening the page clears the "charge_show_is_new" flag.
 */
package com.fentedex.battery.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.LockShowBean;

import org.json.JSONArray;

import java.util.ArrayList;

import unnamed.BatteryUtils;
import unnamed.ChargeShowAdapter;
import unnamed.LockShowManager;
import unnamed.LockShowUtils;
import unnamed.SharedPrefsProvider;

/**
 * Charge show (charging animation) list: the built-in default battery followed by the themes of
 * the server list cached in "lock_show_list_cache_version_1". A tap opens the download screen for
 * a locked theme and the preview for an unlocked one (ChargeShowAdapter.onThemeClick).
 */
public class ChargeShowActivity2 extends BaseActivity implements View.OnClickListener {
    private ChargeShowAdapter adapter;
    /**
     * Position 0 always holds the default battery (id -100); the rest follow the order of the
     * cache.
     */
    private final ArrayList<LockShowBean> themes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_show2);
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("charge_show_is_new", false).apply();
        // The default battery needs no download, so it is always unlocked.
        String unlocked = SharedPrefsProvider.getLocalStatShared(this).getString("charge_show_unlock_ids", "");
        // Only an empty store is seeded, so ids unlocked earlier are never overwritten.
        if (TextUtils.isEmpty(unlocked)) {
            SharedPrefsProvider.getLocalStatShared(this).edit().putString("charge_show_unlock_ids", new JSONArray().put(-100).toString()).apply();
        }
        themes.add(LockShowUtils.getLockShowBeanFromID(LockShowManager.StatSource.LOCAL, this, -100));
        String cache = SharedPrefsProvider.getLocalStatShared(this).getString("lock_show_list_cache_version_1", "");
        // Without a cache the list holds only the default.
        if (!TextUtils.isEmpty(cache)) {
            themes.addAll(LockShowUtils.resolveList(cache));
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_charge_show);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChargeShowAdapter(this, themes);
        list.setAdapter(adapter);
        // Covers not yet on disk are fetched from the theme's preview link.
        for (int i = 0; i < themes.size(); i++) {
            // Runs once per position, including the default at 0.
            adapter.doDownloadCover(i);
        }
        findViewById(R.id.ll_back).setOnClickListener(this);
        BatteryUtils.setSvg((ImageView) findViewById(R.id.iv_back), this, R.xml.back_icon, 24.0F);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme downloaded or chosen on the screens opened from here shows on return.
        adapter.notifyLockData();
        // Redraws the rows after notifyLockData above has refreshed their lock state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }
}
