/*
 * Shows the battery saver's protect whitelist next to a list of installed apps that could still be
 * added, and lets the user move apps between the two. onCreate binds PowerBatteryRemoteService.
 * Once it connects, DataLoadThread reads the installed packages and the stored whitelist off the
 * main thread, fills allPackages, whiteList and noWhiteList, sorts them, and posts message 1. The
 * handler then builds both adapters on the main thread. viewMode picks the visible list, and the
 * shared adapter listener calls the remote service for the app last passed to setAPP before moving
 * it locally. loadWhiteList, addWhiteList, deleteWhiteList and getTitleRes are the package-private
 * hooks that choose which remote list is edited and which title is shown.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.IBatteryService;
import unnamed.WhiteListAdapter2;

public class ProtectWhiteListActivity extends BaseActivity {
    /**
     * Every installed package with its class from classifyPackage; filled by DataLoadThread and
     * used only to derive noWhiteList.
     */
    private List<WhiteListBean> allPackages;
    /**
     * Raw result of loadWhiteList; whiteList holds new beans built from it with types recomputed
     * on this device.
     */
    private List<WhiteListBean> protectWhiteList;
    private TextView countView;
    private View loadingLayout;
    private List<WhiteListBean> whiteList;
    private List<WhiteListBean> noWhiteList;
    private ListView whiteListView;
    private ListView noWhiteListView;
    private WhiteListAdapter2 whiteListAdapter;
    private WhiteListAdapter2 noWhiteListAdapter;
    private ImageView backImage;
    private ImageView addImage;
    private TextView defaultListTextView;
    private ImageView defaultImage;
    private View addButton;
    private View titleLayout;
    private TextView titleTextView;
    /**
     * 0 shows whiteList and 1 shows noWhiteList; the add button toggles between them, and back in
     * mode 1 returns to 0.
     */
    public int viewMode = 0;
    /**
     * Set in onServiceConnected and null until the bind completes, so the remote hooks must not
     * run before then.
     */
    IBatteryService remoteService;
    /**
     * Only message 1 is handled; DataLoadThread sends it once all lists are filled and sorted, so
     * adapters are never built on half-filled lists.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    try {
                        countView.setText(whiteList.size() + "");
                        // The third argument is 0 for the whitelist adapter and 1 for the
                        // candidate adapter; both share adapterListener, so add and delet act on
                        // the same selectedApp.
                        whiteListAdapter = new WhiteListAdapter2(ProtectWhiteListActivity.this, whiteList, 0);
                        noWhiteListAdapter = new WhiteListAdapter2(ProtectWhiteListActivity.this, noWhiteList, 1);
                        noWhiteListAdapter.setListener(adapterListener);
                        whiteListAdapter.setListener(adapterListener);
                        whiteListView.setAdapter(whiteListAdapter);
                        noWhiteListView.setAdapter(noWhiteListAdapter);
                        // The screen opens in mode 0, with the lists and add button replacing the
                        // loading layout.
                        whiteListView.setVisibility(View.VISIBLE);
                        noWhiteListView.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
            }
        }
    };

    /**
     * In mode 0 the screen closes and both adapters are cleared and dropped, which turns later add
     * and delet calls into no-ops; in mode 1 it only returns to the whitelist view.
     */
    public void onBackPressed() {
        if (viewMode == 0) {
            finish();
            if (noWhiteListAdapter != null) {
                noWhiteListAdapter.clearnDraw();
            }
            if (whiteListAdapter != null) {
                whiteListAdapter.clearnDraw();
            }
            noWhiteListAdapter = null;
            whiteListAdapter = null;
        } else if (viewMode == 1) {
            viewMode = 0;
            whiteListView.setVisibility(View.VISIBLE);
            noWhiteListView.setVisibility(View.GONE);
            countView.setText(whiteList.size() + "");
            defaultListTextView.setText(R.string.default_list);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_list);
        // The lists are created before binding because DataLoadThread writes into them as soon as
        // the service connects.
        allPackages = new ArrayList<>();
        whiteList = new ArrayList<>();
        noWhiteList = new ArrayList<>();
        Intent intent = new Intent(this, PowerBatteryRemoteService.class);
        // Loading starts from onServiceConnected, not here; until then the loading layout stays
        // visible and the add button hidden.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        backImage = (ImageView) findViewById(R.id.white_list_titleimg_back);
        BatteryUtils.setSvg(backImage, this, R.xml.back_icon, 24);
        addImage = (ImageView) findViewById(R.id.white_list_add_img);
        BatteryUtils.setSvg(addImage, this, R.xml.add_icon, 24);
        defaultImage = (ImageView) findViewById(R.id.defult_white_list_image);
        BatteryUtils.setSvg(defaultImage, this, R.xml.apk_icon, 24);
        whiteListView = (ListView) findViewById(R.id.white_list);
        whiteListView.setVisibility(View.GONE);
        noWhiteListView = (ListView) findViewById(R.id.nowhite_list);
        noWhiteListView.setVisibility(View.GONE);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.white_list_titleimg_text);
        titleLayout = findViewById(R.id.white_list_title_layout);
        defaultListTextView = (TextView) findViewById(R.id.defult_white_list_image_text);
        addButton = findViewById(R.id.white_list_titleimg_add);
        // Stays hidden until the handler shows it, so the user cannot switch to a candidate list
        // that is still empty.
        addButton.setVisibility(View.GONE);
        countView = (TextView) findViewById(R.id.defult_white_list_image_count);
        // A non-null placeholder, so add and delet have a bean even before setAPP is called.
        selectedApp = new WhiteListBean();
        titleTextView.setText(getTitleRes());

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the view, and the count and caption follow the list now shown; e.g.
                // switching to mode 1 with 12 candidates shows 12.
                if (viewMode == 0) {
                    viewMode = 1;
                    noWhiteListView.setVisibility(View.VISIBLE);
                    whiteListView.setVisibility(View.GONE);
                    countView.setText(noWhiteList.size() + "");
                    defaultListTextView.setText(R.string.protect_no_white_list);
                    titleTextView.setText(getTitleRes());
                } else if (viewMode == 1) {
                    viewMode = 0;
                    whiteListView.setVisibility(View.VISIBLE);
                    noWhiteListView.setVisibility(View.GONE);
                    countView.setText(whiteList.size() + "");
                    defaultListTextView.setText(R.string.protect_default_list);
                    titleTextView.setText(getTitleRes());
                }
            }
        });

        // Tapping the title bar acts as back: in mode 1 it returns to the whitelist, and in mode 0
        // it closes.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unbinding first stops further service callbacks before the lists are cleared and nulled.
        unbindService(serviceConnection);
        super.onDestroy();
        allPackages.clear();
        allPackages = null;
        whiteListAdapter = null;
        if (protectWhiteList != null) {
            protectWhiteList.clear();
        }
        protectWhiteList = null;
        if (whiteList != null) {
            whiteList.clear();
        }
        whiteList = null;
        noWhiteListView = null;
        if (noWhiteList != null) {
            noWhiteList.clear();
        }
        noWhiteList = null;
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

        }

        // Each connection starts a new DataLoadThread, which holds the activity only weakly and
        // returns early if the activity is already gone.
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            new DataLoadThread(ProtectWhiteListActivity.this).start();
        }
    };

    /**
     * Builds the three lists off the main thread and then hands off to the handler; any exception
     * ends the run silently, leaving the loading layout on screen.
     */
    static final class DataLoadThread extends Thread {
        private WeakReference<ProtectWhiteListActivity> activityRef = null;

        public DataLoadThread(ProtectWhiteListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public final void run() {
            try {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                ProtectWhiteListActivity activity = activityRef.get();
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                // Flags 0 suffice because only packageName is read here; classifyPackage fetches
                // its own PackageInfo.
                List<PackageInfo> infos = pm.getInstalledPackages(0);
                activity.allPackages.clear();
                for (PackageInfo packageInfo : infos) {
                    WhiteListBean bean = new WhiteListBean();
                    bean.setPackageinfo(packageInfo.packageName);
                    // The switch copies the class into the bean; any value other than 1 or 2 is
                    // stored as -1.
                    switch (activity.classifyPackage(packageInfo.packageName)) {
                        case 1:
                            bean.setType(1);
                            break;
                        case 2:
                            bean.setType(2);
                            break;
                        default:
                            bean.setType(-1);
                            break;
                    }
                    activity.allPackages.add(bean);
                }
                // On RemoteException the labelled block is left, so whiteList stays empty and
                // every eligible package becomes a candidate.
                label:
                {
                    try {
                        activity.protectWhiteList = activity.loadWhiteList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        break label;
                    }
                    // Each stored entry is rebuilt from its package name alone with a freshly
                    // computed type, so stored fields such as the type add writes are not carried
                    // over.
                    for (WhiteListBean whiteListBean : activity.protectWhiteList) {
                        WhiteListBean bean = new WhiteListBean();
                        bean.setPackageinfo(whiteListBean.getPackageinfo());
                        switch (activity.classifyPackage(whiteListBean.getPackageinfo())) {
                            case 1:
                                bean.setType(1);
                                break;
                            case 2:
                                bean.setType(2);
                                break;
                            default:
                                bean.setType(-1);
                                break;
                        }
                        activity.whiteList.add(bean);
                    }
                }
                // noWhiteList starts as every package and loses own-prefix packages, packages with
                // a UID below 10000 (Android's first application UID), and any already
                // whitelisted.
                activity.noWhiteList.addAll(activity.allPackages);
                for (WhiteListBean bean : activity.allPackages) {
                    String packageName = bean.getPackageinfo();
                    if (!TextUtils.isEmpty(packageName))
                        if ((packageName.contains("com.fentedex")) || DeviceUtils2.getUidByPkg(activity,packageName) < 10000) {
                            activity.noWhiteList.remove(bean);
                            continue;
                        }
                    // Matching is by package name because whiteList holds new beans, not the ones
                    // in allPackages.
                    for (WhiteListBean whiteListBean : activity.whiteList) {
                        if (bean.getPackageinfo().equals(whiteListBean.getPackageinfo()))
                            activity.noWhiteList.remove(bean);
                    }
                }
                // Sorting happens before the handoff so the adapters are built on ordered lists.
                activityRef.get().sort(activityRef.get().whiteList);
                activityRef.get().sort(activityRef.get().noWhiteList);
                activityRef.get().handler.sendEmptyMessage(1);
            } catch (Exception e) {

            }
        }
    }

    WhiteListBean selectedApp;
    /**
     * Both callbacks act on selectedApp, which must be set through setAPP first; they do nothing
     * before the handler creates both adapters or after back clears them.
     */
    WhiteListAdapter2.WhiteListActionListener adapterListener = new WhiteListAdapter2.WhiteListActionListener() {
        @Override
        public void add() {
            // The contains guard keeps an app already in the whitelist from being added twice.
            if (noWhiteListAdapter != null && whiteListAdapter != null && !whiteList.contains(selectedApp)) {
                WhiteListBean whiteListDAO = new WhiteListBean();
                whiteListDAO.setDescription("白名单页面添加");
                whiteListDAO.setTimestamp(System.currentTimeMillis());
                // The stored record gets type 204, a fixed description and the current time; the
                // bean moved into whiteList keeps its own type.
                whiteListDAO.setType(204);
                whiteListDAO.setPackageinfo(selectedApp.getPackageinfo());
                try {
                    // If the remote add throws, the exception is only printed and the app is still
                    // moved locally, so the screen can show an entry the service did not store.
                    long value = addWhiteList(whiteListDAO);
                    whiteListDAO.setId(value);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                noWhiteList.remove(selectedApp);
                whiteList.add(selectedApp);
                noWhiteListAdapter.notifyDataSetChanged();
                whiteListAdapter.notifyDataSetChanged();
                // Runs while the candidate list is shown, so the count tracks noWhiteList; e.g. 12
                // candidates become 11.
                countView.setText(noWhiteList.size() + "");
            }
        }

        @Override
        public void delet() {
            // Runs only if selectedApp is not already a candidate, so a second removal does
            // nothing.
            if (noWhiteListAdapter != null && whiteListAdapter != null && !noWhiteList.contains(selectedApp)) {
                try {
                    deleteWhiteList(selectedApp.getPackageinfo());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // The local lists change even when the remote delete failed, and the returned
                // candidate goes to the end rather than to its sorted place.
                whiteList.remove(selectedApp);
                noWhiteList.add(selectedApp);
                noWhiteListAdapter.notifyDataSetChanged();
                whiteListAdapter.notifyDataSetChanged();

                // Runs while the whitelist is shown, so the count tracks whiteList.
                countView.setText(whiteList.size() + "");

            }

        }
    };

    // The list this screen edits; AppIgnoreListActivity puts the saver's ignore list in its place.
    List<WhiteListBean> loadWhiteList() throws RemoteException {
        // remoteService is non-null here only because DataLoadThread is started from
        // onServiceConnected.
        return remoteService.findAllProtectWhiteList();
    }

    long addWhiteList(WhiteListBean bean) throws RemoteException {
        return remoteService.addProtectWhiteList(bean);
    }

    void deleteWhiteList(String packageName) throws RemoteException {
        remoteService.deleteProtectWhiteList(packageName);
    }

    /**
     * Read in onCreate and on every mode toggle to set the title.
     */
    int getTitleRes() {
        return R.string.protect_white_list;
    }

    /**
     * Sets the target of the next add or delet callback.
     */
    public void setAPP(WhiteListBean whiteListDAO) {
        selectedApp = whiteListDAO;
    }

    /**
     * Orders a list in place: sortPackages gives the name order, then entries are grouped by type
     * while keeping that order within each group. Example: Alpha (1), Beta (2), Gamma (-1) become
     * Gamma, Beta, Alpha.
     */
    public void sort(List<WhiteListBean> data) {

        List<WhiteListBean> dataList = new ArrayList<WhiteListBean>();
        List<WhiteListBean> unKnowList = new ArrayList<WhiteListBean>();
        List<WhiteListBean> locationList = new ArrayList<WhiteListBean>();

        List<WhiteListBean> sortData = sortPackages(data);
        for (WhiteListBean bean : sortData) {
            int type = bean.getType();
            switch (type) {
                case 2:
                    dataList.add(bean);
                    break;

                case 1:
                    locationList.add(bean);
                    break;

                default:
                    unKnowList.add(bean);
                    break;
            }
        }
        // data is cleared only after sortData is built, which works because sortPackages returns a
        // new list.
        data.clear();

        // unknown first, then user apps, then system apps
        data.addAll(unKnowList);
        data.addAll(dataList);
        data.addAll(locationList);
    }

    /**
     * Sorts by app label using a Collator for the current locale. Each key is the label followed
     * by the package name, so apps sharing a label get distinct keys that fall back to package
     * order. Entries with an empty package name or label are left out of the result.
     */
    public List<WhiteListBean> sortPackages(List<WhiteListBean> data) {
        List<WhiteListBean> dataResultList = new ArrayList<WhiteListBean>();
        String[] priceArray = null;
        Map<String, WhiteListBean> hs = new HashMap<String, WhiteListBean>();
        List<String> hsList = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.isEmpty(data.get(i).getPackageinfo())) {
                continue;
            }

            String title = BatteryUtils.getNameByPackage(this, data.get(i).getPackageinfo());

            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // Example: label Maps and package com.example.maps give the key Mapscom.example.maps.
            String tempPacakge = title + data.get(i).getPackageinfo();
            hs.put(tempPacakge, data.get(i));
            hsList.add(tempPacakge);
        }

        priceArray = new String[hsList.size()];
        for (int i = 0; i < hsList.size(); i++) {
            priceArray[i] = hsList.get(i);
        }
        // Collator compares by the locale's rules rather than raw char codes, so labels follow the
        // device language's alphabetic order.
        Arrays.sort(priceArray, Collator.getInstance(getResources().getConfiguration().locale));

        for (int i = 0; i < priceArray.length; i++) {
            dataResultList.add(hs.get(priceArray[i]));
        }

        return dataResultList;
    }

    /**
     * Classifies by PackageManager flags: 1 for system or updated system apps, 2 for all other
     * installed apps, and -1 when the package is not found.
     */
    private int classifyPackage(String packageName) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            if (isSystemApp(packageInfo)) {
                return 1;
            }
            if (isSystemUpdateApp(packageInfo)) {
                return 1;
            }
            return 2;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * FLAG_UPDATED_SYSTEM_APP marks a preinstalled app that has since been updated;
     * classifyPackage counts these as system too.
     */
    public boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
}
