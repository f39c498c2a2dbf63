/*
 * Shows the list of selectable skins and fills it from two sources. onCreate builds the views, the
 * adapter over skinList and a SkinSelectListener. If JSON is saved under the "skin" setting,
 * onCreate parses it at once with addSkin, and then asks SkinDownloader for the server list
 * through initData. The server reply is parsed only when no saved skin exists. A failure with an
 * empty list shows an error and sets loadFailed, which lets a tap on the loading view retry
 * through reloadData.
 */
package com.fentedex.battery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BatteryUtils;
import de.greenrobot.event.EventBus;
import unnamed.LockerServerApi;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.ScreenEvent;
import unnamed.ResponseCallback;
import unnamed.SkinDownloader;
import unnamed.SkinPack;
import unnamed.SkinListAdapter;
import unnamed.SharedPrefsProvider;

public class ChangeSkinActivity extends BaseActivity {

    /**
     * Raw JSON saved under the "skin" local setting; when it is non-empty it is parsed instead of
     * the server reply, and the server result is never added.
     */
    private String currentSkin;
    private ListView batteryList;
    private List<SkinPack> skinList;
    private SkinListAdapter adapter;
    private View backButton;
    private View loadingView;
    private ProgressBar loadingIcon;
    private TextView loadingText;

    private RequestQueue requestQueue;
    /**
     * Set only when a load fails with an empty list; reloadData acts only while it is true, so
     * taps on the loading view during a load in progress do nothing.
     */
    private boolean loadFailed = false;
    private View headerView = null;
    private long lastUpdateTime = 0l;
    private long lastRefreshTime = 0l;
    private ImageView menuImage;

    /**
     * Parses a JSON array of skin objects; every listed string key is required, or getString
     * throws and the catch ends the whole parse, keeping entries already added but skipping the
     * blank leading entry. An entry is listed only when its list icon file already exists locally.
     */
    public void addSkin(String serverConfigData) {
        try {
            JSONArray detailArray = new JSONArray(serverConfigData);
            for (int i = 0; i < detailArray.length(); i++) {
                JSONObject temp = detailArray.getJSONObject(i);
                SkinPack skinInfo = new SkinPack();
                skinInfo.descEn = temp.getString("desc_en");
                skinInfo.descCn = temp.getString("desc_cn");
                skinInfo.chargingSkinPrimary = temp.getString("charging_skin");
                skinInfo.chargingSkinUrl = temp.getString("charging_skin_url");
                skinInfo.chargingSkinSecondary = temp.getString("charging_bg");
                skinInfo.chargingBgUrl = temp.getString("charging_bg_url");
                skinInfo.homeSkinPrimary = temp.getString("main_skin");
                skinInfo.mainSkinUrl = temp.getString("main_skin_url");
                skinInfo.homeSkinSecondary = temp.getString("main_bg");
                skinInfo.mainBgUrl = temp.getString("main_bg_url");
                skinInfo.homeSkinTertiary = temp.getString("main_bottom");
                skinInfo.mainBottomUrl = temp.getString("main_bottom_url");
                skinInfo.listIcon = temp.getString("list_icon");
                skinInfo.detailIcon = temp.getString("detail_icon");
                skinInfo.detailIconUrl = temp.getString("detail_icon_url");
                // The key is optional, and only the value 1 counts as true: 0, 2 or a missing key
                // all give false.
                if (temp.has("need_login_fb")) {
                    int need_fb = temp.getInt("need_login_fb");
                    skinInfo.needLoginFb = (need_fb == 1);
                } else {
                    skinInfo.needLoginFb = false;
                }
                if (LockerServerApi.isFileExist(this, skinInfo.listIcon)) {
                    skinList.add(skinInfo);
                }
            }
            // An empty SkinPack is always put at index 0 after a full parse, so each successful
            // call adds one more blank entry.
            SkinPack skinInfo = new SkinPack();
            skinList.add(0, skinInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the skin list from the server; the callback decides whether the result is shown.
     */
    public void initData() {
        SkinDownloader skinDownloader = new SkinDownloader(this);
        skinDownloader.getSkinFromServer(new ResponseCallback<String>() {
            @Override
            public void onFailure(int netWorkFlag, String errorMsg) {
                // The error replaces the list only when nothing is listed; with saved-skin entries
                // present, the failure is silent and loadFailed stays false, so no retry is
                // offered.
                if (skinList.size() == 0) {
                    batteryList.setVisibility(View.GONE);
                    loadingIcon.setVisibility(View.GONE);
                    loadingText.setText(Html.fromHtml(getString(R.string.loading_error)));
                    loadFailed = true;
                }
            }

            @Override
            public void onSuccess(String serverConfigData) {
                // With a saved skin already parsed in onCreate, the server data is dropped and the
                // list keeps only the saved entries.
                if (TextUtils.isEmpty(currentSkin)) {
                    addSkin(serverConfigData);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    batteryList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Main2Activity forward and clears the
        // activities above it; this activity finishes either way.
        if (getIntent().hasExtra("from") && "QuickCharging".equals(getIntent().getStringExtra("from"))) {
            Intent intent = new Intent(this, Main2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_change_skin);
        // EventBus rejects a second registration of the same subscriber, hence the check; the
        // empty onEventMainThread handler gives the class the event method that registration looks
        // for.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Assigning flags replaces every existing window flag with FLAG_DISMISS_KEYGUARD alone,
        // rather than adding it to them.
        attributes.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.setAttributes(attributes);
        // Sets new_skin_isshow to true each time the screen opens; commit writes synchronously.
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("new_skin_isshow", true).commit();

        skinList = new ArrayList<SkinPack>();
        currentSkin = SharedPrefsProvider.getLocalSettingShared(this).getString("skin", "");
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeSkinActivity.this.onBackPressed();
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = layoutInflater.inflate(R.layout.change_skin_header, null);
        menuImage = (ImageView) findViewById(R.id.imgMenu);
        BatteryUtils.setSvg(menuImage, this, R.xml.back_icon, 24.0F);
        batteryList = (ListView) findViewById(R.id.battery_list);
        // The header is added before setAdapter, which ListView required before API 19.
        batteryList.addHeaderView(headerView);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        adapter = new SkinListAdapter(ChangeSkinActivity.this, skinList, new SkinSelectListener());
        batteryList.setAdapter(adapter);
        loadingIcon = (ProgressBar) findViewById(R.id.loading_icon);
        loadingText = (TextView) findViewById(R.id.loading_text);
        // A saved skin is shown at once without waiting for the network; initData still runs
        // afterwards, but its success result is ignored in this case.
        if (!TextUtils.isEmpty(currentSkin)) {
            addSkin(currentSkin);
            batteryList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            batteryList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        // cancelAll(this) drops only queued requests whose tag is this activity.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onEventMainThread(ScreenEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen returns to the foreground; the null check covers a
        // resume before the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Retries only after a recorded failure, resetting the loading indicator and text before
     * calling initData again.
     */
    public void reloadData() {
        if (loadFailed) {
            loadFailed = false;
            loadingIcon.setVisibility(View.VISIBLE);
            loadingText.setText(getString(R.string.loading));
            initData();
        }
    }

    /**
     * Given to the adapter so that finishing a skin change runs the same back logic as the back
     * button, including the QuickCharging redirect.
     */
    public final class SkinSelectListener implements SkinListAdapter.SkinChangeListener {
        @Override
        public void finishSetSkin() {
            ChangeSkinActivity.this.onBackPressed();
        }
    }
}
