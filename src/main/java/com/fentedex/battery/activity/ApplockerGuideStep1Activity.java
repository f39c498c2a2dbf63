/*
 * First setup step for the app lock, where the user picks which apps to protect. onCreate creates
 * the shared lists, builds the adapter and starts a background load through AppListManager. The
 * load callback fills appList, preselects entries flagged hidden, moves the requested package to
 * the top and posts message 0, whose handler reveals the list. Adapter toggles keep selectedApps
 * and the count text in step. The start button saves the selection as a JSON array under
 * "locked_apps" before opening step two, and onResume redraws the step indicator according to
 * whether usage access is granted.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.R;
import com.fentedex.battery.view.AppLockGuide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.Analytics;
import unnamed.AppEntry;
import unnamed.AppListManager;
import unnamed.DeviceUtils2;
import unnamed.LockAppAdapter;
import unnamed.LockerPreferences;
import unnamed.SharedPrefsProvider;

public class ApplockerGuideStep1Activity extends BaseActivity implements View.OnClickListener {
    private List<AppEntry> appList;
    private LockAppAdapter adapter;
    private ListView appListView;
    /**
     * This is a list, not a set: addApp appends without checking for duplicates and removeApp
     * drops only the first match, so the shown count is simply the list size.
     */
    private List<String> selectedApps;
    private View contentLayout;
    private AppLockGuide guideView;
    private View headerView = null;
    private TextView descText;
    private Button startButton;
    private boolean usageOpen = false;
    private SharedPreferences guideSettings = null;
    private LockAppAdapter.LockToggleListener adapterListener = new LockAppAdapter.LockToggleListener() {
        @Override
        public final void addApp(final String packageName) {
            selectedApps.add(packageName);
            updateDesc1Text();
        }

        @Override
        public final void removeApp(final String packageName) {
            selectedApps.remove(packageName);
            updateDesc1Text();
        }
    };

    /**
     * Created with no Looper argument while the activity is constructed, so handleMessage runs on
     * the main thread; the load callback uses it to move view work off whatever thread delivers
     * the result.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    updateDesc1Text();
                    // Hides the preparing view once the data is in place; the header is added
                    // before setAdapter, which older platform versions require for header views.
                    findViewById(R.id.rl_prepare).setVisibility(View.GONE);
                    guideView.startAnima();
                    adapter.notifyDataSetChanged();
                    appListView.addHeaderView(headerView);
                    final int headerViewHeight = headerView.getHeight();
                    final int headerViewWidth = headerView.getWidth();
                    appListView.setAdapter(adapter);
                    appListView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };
    private String targetPackage;

    public AppListManager.AppLoadListener loadCallback = new AppListManager.AppLoadListener() {
        @Override
        public final void onLoadFinish(final List<AppEntry> result) {
            appList.addAll(result);

            // The app the guide was opened for is moved to the top of the list
            AppEntry target = null;
            for (int i = 0; i < result.size(); i++) {
                final AppEntry appTag = result.get(i);
                // Entries with hidden set start out selected, so they count toward the total and
                // are saved unless removeApp drops them.
                if (appTag.hidden) {
                    selectedApps.add(appTag.pkgName);
                }
                if (!TextUtils.isEmpty(targetPackage) && targetPackage.equals(appTag.pkgName))
                    target = appTag;
            }
            // Example: result [A, B, C] with targetPackage C gives appList [C, A, B]; with no
            // match or an empty targetPackage the order is unchanged.
            if (target != null) {
                appList.remove(target);
                appList.add(0, target);
            }
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * appList must already exist, because the adapter is built over the same list object that the
     * load callback later fills before notifyDataSetChanged.
     */
    private void initListAdapter() {

        headerView = LayoutInflater.from(this).inflate(R.layout.applock_guide_header_view, null);

        adapter = new LockAppAdapter(this, appList, adapterListener);


    }

    /**
     * Serialises the selection in list order, e.g. [com.a, com.b] gives ["com.a","com.b"]; an
     * empty list gives "[]", which onClick never stores.
     */
    public String getSelectedApp() {
        final JSONArray array = new JSONArray();
        for (int i = 0; i < selectedApps.size(); i++) {
            array.put(selectedApps.get(i));
        }
        return array.toString();
    }

    public void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                new AppListManager(ApplockerGuideStep1Activity.this).getApplockAppList(loadCallback);

            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Goes to Main2Activity instead of the previous screen; CLEAR_TOP closes the activities
        // above an existing Main2Activity in the task.
        Intent intent = new Intent(this, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.back:
            this.onBackPressed();
            break;
        case R.id.start_protect_button:
            // At least one app must be chosen; the JSON string is committed synchronously under
            // "locked_apps" and also sent to step two as "selected_app".
            if (selectedApps.size() > 0) {
                final String selectedAppsStr = getSelectedApp();
                guideSettings.edit().putString("locked_apps", selectedAppsStr).commit();
                final Intent intent = new Intent(this, ApplockerGuideStep2Activity.class);
                intent.putExtra("selected_app", selectedAppsStr);
                this.startActivity(intent);
            } else {
                Toast.makeText(this, this.getString(R.string.select_one), Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_applock_step1);
        // Records the entry point from the caller's "click_from" extra; the "package_name" extra
        // picks the app listed first.
        Analytics.flurryFunction("App Lock引导", getIntent().getStringExtra("click_from"));
        targetPackage = getIntent().getStringExtra("package_name");
        // Stamps the current time in milliseconds each time this page is created.
        SharedPrefsProvider.getLocalStatShared(this).edit().putLong("app_locke_set_page_time", System.currentTimeMillis()).commit();
        this.guideSettings = LockerPreferences.getGuideSettingShared(this);
        guideView = (AppLockGuide) this.findViewById(R.id.alg_guide);
        guideView.setVisibility(View.VISIBLE);
        contentLayout = this.findViewById(R.id.background_content_layout);
        descText = (TextView) this.findViewById(R.id.applock_guide_desc1);
        appListView = (ListView) this.findViewById(R.id.protect_app_list);
        startButton = (Button) this.findViewById(R.id.start_protect_button);
        startButton.setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);
        // Both lists must exist before initListAdapter and initData, because the adapter and the
        // load callback write into them.
        appList = new ArrayList<>();
        selectedApps = new ArrayList<>();
        initListAdapter();
        initData();
        initListAdapter();
    }

    @Override
    protected void onDestroy() {
        guideView.stopAnima();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        usageOpen = DeviceUtils2.isAppUsageOpen(this);
        // Without usage access on API 21 and above, a third step for granting it is shown;
        // otherwise the indicator has two steps. In both cases step one is styled as the current
        // step.
        if (!usageOpen && Build.VERSION.SDK_INT >= 21) {
            View rlStep = findViewById(R.id.v_step);

            rlStep.findViewById(R.id.v_line_one).setBackgroundColor(getResources().getColor(R.color.button_white_bg_40));

            rlStep.findViewById(R.id.v_line_two).setVisibility(View.VISIBLE);
            rlStep.findViewById(R.id.v_line_two).setBackgroundColor(getResources().getColor(R.color.button_white_bg_40));

            ((TextView) rlStep.findViewById(R.id.tv_progress_one)).setTextColor(getResources().getColor(R.color.main_bg_color));
            rlStep.findViewById(R.id.rl_progress_one).setBackgroundResource(R.drawable.step_layout_hollow_bg);

            ((TextView) rlStep.findViewById(R.id.tv_progress_two)).setTextColor(getResources().getColor(R.color.whitesmoke));
            rlStep.findViewById(R.id.rl_progress_two).setBackgroundResource(R.drawable.step_layout_hollow_alpha_bg);

            rlStep.findViewById(R.id.fl_three).setVisibility(View.VISIBLE);
            ((TextView) rlStep.findViewById(R.id.tv_progress_three)).setTextColor(getResources().getColor(R.color.whitesmoke));
            rlStep.findViewById(R.id.rl_progress_three).setBackgroundResource(R.drawable.step_layout_hollow_alpha_bg);
        } else {
            View rlStep = findViewById(R.id.v_step);
            rlStep.findViewById(R.id.v_line_one).setBackgroundColor(getResources().getColor(R.color.button_white_bg_40));

            rlStep.findViewById(R.id.v_line_two).setVisibility(View.GONE);

            ((TextView) rlStep.findViewById(R.id.tv_progress_one)).setTextColor(getResources().getColor(R.color.main_bg_color));
            rlStep.findViewById(R.id.rl_progress_one).setBackgroundResource(R.drawable.step_layout_hollow_bg);

            ((TextView) rlStep.findViewById(R.id.tv_progress_two)).setTextColor(getResources().getColor(R.color.whitesmoke));
            rlStep.findViewById(R.id.rl_progress_two).setBackgroundResource(R.drawable.step_layout_hollow_alpha_bg);

            rlStep.findViewById(R.id.fl_three).setVisibility(View.GONE);
        }
    }

    public void updateDesc1Text() {
        // The count is passed as a string, e.g. three selected apps put "3" into the step text; it
        // runs after each toggle and once after loading.
        descText.setText(this.getString(R.string.applocker_guide_step1_desc1, selectedApps.size() + ""));
    }
}
