/*
 * Shows a paged list of reports fetched from a bound battery service, and loads more when the user
 * pulls up from the end of the list. onCreate binds the service and creates the handler. The
 * connection callback then builds the list, footer and adapter over the shared allReports list and
 * loads the first page. Each pull posts message 1 to ReportHandler one second later, and the
 * handler calls loadReports for the current page. The page number moves on only when a load
 * succeeds and returns rows, and pulling is switched off once a page comes back shorter than
 * pageSize.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.IBatteryService;
import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.model.adapter.CenterMessageAdapter;
import com.fentedex.battery.sns.model.database.CenterMessageBean;
import com.fentedex.battery.util.pull2refresh.PullToRefreshBase;
import com.fentedex.battery.util.pull2refresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HistoryDailyReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate, while the refresh listener that posts to it is installed only after the
     * service connects, so it is set before any message is sent.
     */
    ReportHandler            handler;
    public IBatteryService remoteService;
    public ServiceConnection serviceConnection = new ServiceConnection() {

                                                    @Override
                                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                                        // loadReports calls through this proxy, so it must
                                                        // not run before this assignment; the first load
                                                        // below comes right after it.
                                                        remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
                                                        pullRefreshList = (PullToRefreshListView) findViewById(R.id.ptl_history_daily_report);
                                                        // Only a pull from the bottom triggers a refresh,
                                                        // and here a refresh means fetching the next page,
                                                        // not reloading the list.
                                                        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                                        listView = pullRefreshList.getRefreshableView();
                                                        View view = LayoutInflater.from(HistoryDailyReportActivity.this)
                                                                .inflate(R.layout.footer_8dp, null);
                                                        // The footer is added before setAdapter because
                                                        // older ListView versions reject footers added after
                                                        // an adapter is set.
                                                        listView.addFooterView(view);
                                                        // The adapter reads allReports itself, so new rows
                                                        // appear by appending to that list and calling
                                                        // notifyDataSetChanged.
                                                        adapter = new CenterMessageAdapter(
                                                                HistoryDailyReportActivity.this, allReports);
                                                        listView.setAdapter(adapter);
                                                        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                                                            @Override
                                                            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                                                                new Thread(new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                        // The thread only schedules the message; the load
                                                                        // runs in handleMessage on the handler's thread,
                                                                        // which is the main thread because the handler was
                                                                        // built in onCreate.
                                                                        handler.sendEmptyMessageDelayed(1, 1000);
                                                                    }
                                                                }).start();
                                                            }
                                                        });
                                                        // The first page is loaded here, and page is advanced
                                                        // after a successful, non-empty load, so the first pull
                                                        // asks for the next page.
                                                        if (loadReports() && pageReports.size() > 0) {
                                                            page++;
                                                        }
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onServiceDisconnected(ComponentName name) {
                                                    }
                                                };

    private RequestQueue     requestQueue;
    private PullToRefreshListView         pullRefreshList;
    private ListView                      listView;
    private CenterMessageAdapter          adapter;
    /**
     * Holds only the most recent page; each successful call replaces it, while allReports keeps
     * every page so far.
     */
    private ArrayList<CenterMessageBean> pageReports = new ArrayList<CenterMessageBean>();
    private ArrayList<CenterMessageBean> allReports  = new ArrayList<CenterMessageBean>();

    /**
     * One-based number of the next page to request; it starts at 1 and grows by one after each
     * non-empty, successful load.
     */
    private int     page         = 1;
    private int     pageSize     = 3;
    private boolean noMoreData   = false;

    /**
     * Returns false only if the remote call or the cast throws; an empty page still counts as
     * success, so callers also check pageReports.size().
     */
    private boolean loadReports() {
        boolean success = true;
        try {
            int type = 1;
            pageReports = (ArrayList<CenterMessageBean>) remoteService.getReportsByPageAndType(page, pageSize, type);
            allReports.addAll(pageReports);
            pullRefreshList.onRefreshComplete();
            // With pageSize 3, suppose page 1 returns 3 rows and page 2 returns 2. Pulling stays
            // on after page 1, but after page 2 the mode becomes DISABLED and no further pull can
            // post a load.
            if (pageReports.size() < pageSize) {
                noMoreData = true;
                pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, allReports and the pull mode stay unchanged, and if the remote call
            // itself threw, onRefreshComplete is not reached.
            success = false;
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_icon:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_daily_report);
        View backImg = findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(backImg, this, R.xml.back_icon, 24);
        findViewById(R.id.img_back_icon).setOnClickListener(this);
        requestQueue = Volley.newRequestQueue(this);
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        handler = new ReportHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels only Volley requests tagged with this activity.
        requestQueue.cancelAll(this);
        try {
            // unbindService throws IllegalArgumentException if the connection is not bound, which
            // is why the call sits inside the try.
            if (null != serviceConnection) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public final class ReportHandler extends Handler {

        WeakReference<HistoryDailyReportActivity> activityRef = null;

        public ReportHandler(HistoryDailyReportActivity activity) {
            activityRef = new WeakReference<HistoryDailyReportActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1: load the next page of reports
                case 1:
                    // Uses the outer activity's fields directly; the page is advanced and the list
                    // refreshed only for a successful, non-empty load.
                    boolean success = loadReports();
                    if (pageReports.size() > 0 && success) {
                        page++;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
