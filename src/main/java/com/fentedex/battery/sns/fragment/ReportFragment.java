/*
 * Builds one history_rank_row string per DailyReportInfo and shows them in a plain ListView. The
 * type given to newInstance picks both the figure and the ranking for every row. "saver" and
 * "cers" select their own figure and ranking; any other type, null included, falls to usage and
 * circleRanking. The rank number becomes text through DeviceDataClient.changeInt2Rank.
 */
package com.fentedex.battery.sns.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.DailyReportInfo;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.util.CerUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryUtils;

/**
 * A page of the history ranking: one row per daily report, with this device's figure of the
 * type ("consume" mAh, "saver" saved time, "cers" CO2) and its place in the friends' ranking.
 */
public class ReportFragment extends Fragment {
    /**
     * newInstance stores the list as given, without a null check, so it must not be null when the
     * view is created.
     */
    private ArrayList<DailyReportInfo> reports = new ArrayList<DailyReportInfo>();
    private String type;

    public static ReportFragment newInstance(ArrayList<DailyReportInfo> reports, String type) {
        ReportFragment fragment = new ReportFragment();
        fragment.reports = reports;
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<String>();
        for (DailyReportInfo report : reports) {
            String value;
            int rank;
            // Writing the constant first makes the test null-safe, so a null type reaches the
            // consumption branch.
            if ("saver".equals(type)) {
                value = BatteryUtils.getSaverTime(getActivity(), report.deviceData.saveTime);
                rank = report.saverRanking;
            } else if ("cers".equals(type)) {
                value = CerUtil.getCERsText(getActivity(), Double.valueOf(report.deviceData.cers));
                rank = report.cersRanking;
            } else {
                // Usage is passed to util_mAh as it is, with no rounding here.
                value = getString(R.string.util_mAh, report.deviceData.usage);
                rank = report.circleRanking;
            }
            // Each row reads: the report's time, the chosen figure, then the rank text.
            rows.add(getString(R.string.history_rank_row, report.time, value, DeviceDataClient.changeInt2Rank(rank)));
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
