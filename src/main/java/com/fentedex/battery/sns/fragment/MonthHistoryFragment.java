/*
 * Shows the monthly beans handed to newInstance in a plain ListView, in the order given. Each bean
 * is formatted into one sns_history_row string with the platform's one-line item layout.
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
import com.fentedex.battery.sns.model.database.CenterMonthlyBean;
import com.fentedex.battery.util.CerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The monthly history page: one row per month, newest first, with the mAh consumed, the time saved
 * and its CERs.
 */
public class MonthHistoryFragment extends Fragment {
    /**
     * Stays empty when newInstance gets null, so the page shows no rows instead of failing.
     */
    private List<CenterMonthlyBean> months = new ArrayList<CenterMonthlyBean>();

    public static MonthHistoryFragment newInstance(List<CenterMonthlyBean> months) {
        MonthHistoryFragment fragment = new MonthHistoryFragment();
        if (months != null) {
            fragment.months = months;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<String>();
        for (CenterMonthlyBean month : months) {
            // The consumption goes through util_mAh first and then becomes one argument of
            // sns_history_row, after the month and before saveTime divided by 60 and the CERs
            // text.
            rows.add(getString(R.string.sns_history_row, month.month, getString(R.string.util_mAh, String.valueOf(month.consume)),
                    month.saveTime / 60, CerUtil.getCERsText(getActivity(), month.cers)));
        }
        ListView list = new ListView(getActivity());
        // The rows are built once per view creation, so later changes to the list show only after
        // the view is created again.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
