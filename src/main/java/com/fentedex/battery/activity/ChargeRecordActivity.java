/*
 * Shows charge records from PowerBatteryRemoteService, either for the date in the
 * "ChargeRecordDate" extra or for the current month when that extra is empty. All views are filled
 * in onServiceConnected, since the lists come from the service. A date with records gets a plain
 * list; otherwise this month's records are grouped by date into a pinned-header list, or an
 * empty-state view is shown. Back goes to Main2Activity when the screen was opened with "from" set
 * to "chargingFinish".
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryUtils;
import unnamed.ChargeHistory;
import unnamed.ChargeRecordAdapter;
import unnamed.ChargeRecordAdapter2;
import unnamed.IBatteryService;

public class ChargeRecordActivity extends BaseActivity implements View.OnClickListener {
    private String chargeDate;
    private IBatteryService remoteService;
    /**
     * Set in onCreate when no date was passed; it makes the connection skip the single-day query.
     */
    private boolean thisMonthOnly = false;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs on each connection and picks one of three layouts: the day list, the grouped month
        // list or the no-record view.
        public final void onServiceConnected(ComponentName className, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            TextView tv_charge_date = (TextView) findViewById(R.id.tv_charge_date);
            View ll_today_charge_title = findViewById(R.id.ll_today_charge_title);
            ListView ll_charge_record_list = (ListView) findViewById(R.id.lv_charge_record);
            View plv_charge_record = findViewById(R.id.ll_charge_record_list);
            View ll_no_charge_record = findViewById(R.id.ll_no_charge_record);
            if (thisMonthOnly) {
                try {
                    ll_today_charge_title.setVisibility(View.GONE);
                    ll_no_charge_record.setVisibility(View.GONE);
                    String thisMonthString = BatteryUtils.getDateStringFromLong2(System.currentTimeMillis());
                    // Characters 0-1 of the current date string are read as the month and 6-9 as
                    // the year, the form getThisMonthChargeRecordList is called with.
                    String month = thisMonthString.substring(0, 2);
                    String year = thisMonthString.substring(6, 10);
                    List<ChargeRecordBean> recpd_this_month = remoteService.getThisMonthChargeRecordList(month, year);
                    if (recpd_this_month.size() > 0) {
                        ll_charge_record_list.setVisibility(View.GONE);
                        showGroupedRecords(recpd_this_month);
                    } else {
                        ll_charge_record_list.setVisibility(View.GONE);
                        plv_charge_record.setVisibility(View.GONE);
                        ll_no_charge_record.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // A date with no records falls back to the month view below instead of showing
                    // an empty day.
                    List<ChargeRecordBean> records = remoteService.getChargeRecordListByDate(chargeDate);
                    plv_charge_record.setVisibility(View.VISIBLE);
                    if (records.size() > 0) {
                        tv_charge_date.setText(chargeDate);
                        ll_today_charge_title.setVisibility(View.VISIBLE);
                        ll_charge_record_list.setVisibility(View.VISIBLE);
                        ChargeRecordAdapter recordAdapter = new ChargeRecordAdapter(ChargeRecordActivity.this, records);
                        ll_charge_record_list.setAdapter(recordAdapter);
                    } else {
                        ll_today_charge_title.setVisibility(View.GONE);
                        ll_no_charge_record.setVisibility(View.GONE);
                        String thisMonthString = BatteryUtils.getDateStringFromLong2(System.currentTimeMillis());
                        String month = thisMonthString.substring(0, 2);
                        String year = thisMonthString.substring(6, 10);
                        List<ChargeRecordBean> recpd_this_month = remoteService.getThisMonthChargeRecordList(month, year);
                        if (recpd_this_month.size() > 0) {
                            ll_charge_record_list.setVisibility(View.GONE);
                            showGroupedRecords(recpd_this_month);
                        } else {
                            ll_charge_record_list.setVisibility(View.GONE);
                            plv_charge_record.setVisibility(View.GONE);
                            ll_no_charge_record.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public final void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Groups runs of records with the same date under one ChargeHistory header. Only adjacent
     * records are merged: dates A, A, B give two groups with 2 and 1 records, while A, B, A gives
     * three. Callers pass only non-empty lists, so the last group added after the loop is not
     * null.
     */
    private void showGroupedRecords(List<ChargeRecordBean> records) {
        PinnedHeaderListView listview = (PinnedHeaderListView) findViewById(R.id.plv_charge_record);
        listview.setVisibility(View.VISIBLE);
        List<ChargeHistory> historyList = new ArrayList<ChargeHistory>();
        ChargeHistory charge = null;
        String currentDate = "";
        for (int i = 0; i < records.size(); i++) {
            ChargeRecordBean crb = records.get(i);
            if (!crb.date.equals(currentDate)) {
                if (charge != null) {
                    historyList.add(charge);
                }
                currentDate = records.get(i).date;
                charge = new ChargeHistory();
                charge.name = currentDate;
            }
            charge.records.add(crb);
        }
        // The loop adds a group only when the next date begins, so the final group is added here.
        historyList.add(charge);
        ChargeRecordAdapter2 loadAdapter = new ChargeRecordAdapter2(this, historyList);
        listview.setAdapter(loadAdapter);
    }

    @Override
    public void onBackPressed() {
        // When the "from" extra is "chargingFinish", back returns to Main2Activity. Any other
        // value just closes the screen.
        if (getIntent().hasExtra("from")) {
            if ("chargingFinish".equals(getIntent().getStringExtra("from"))) {
                final Intent intent = new Intent(this, Main2Activity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_icon:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_record);

        // A null or empty extra means the month view.
        chargeDate = getIntent().getStringExtra("ChargeRecordDate");
        if (TextUtils.isEmpty(chargeDate)) {
            thisMonthOnly = true;
        }
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        findViewById(R.id.img_back_icon).setOnClickListener(this);
        TextView back = (TextView) findViewById(R.id.charge_record_back);
        BatteryUtils.setSvg(back, this, R.xml.back_icon, 24);
    }

    @Override
    protected void onDestroy() {
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // super.onDestroy still runs if unbindService throws.
            super.onDestroy();
        }
    }

}
