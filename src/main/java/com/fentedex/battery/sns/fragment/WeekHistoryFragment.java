/*
 * Shows the weekly beans handed to newInstance in a plain ListView, one sns_history_row string per
 * week, in the order given.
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
import com.fentedex.battery.sns.model.database.CenterWeeklyBean;
import com.fentedex.battery.util.CerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The weekly history page: one row per week, newest first, with the mAh consumed, the time saved
 * and its CERs.
 */
public class WeekHistoryFragment extends Fragment {
    /**
     * Stays empty when newInstance gets null, so the page shows no rows instead of failing.
     */
    private List<CenterWeeklyBean> weeks = new ArrayList<CenterWeeklyBean>();

    public static WeekHistoryFragment newInstance(List<CenterWeeklyBean> weeks) {
        WeekHistoryFragment fragment = new WeekHistoryFragment();
        if (weeks != null) {
            fragment.weeks = weeks;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<String>();
        for (CenterWeeklyBean week : weeks) {
            // Arguments in order: the week label, the mAh text, saveTime divided by 60, and the
            // CERs text.
            rows.add(getString(R.string.sns_history_row, week.week, getString(R.string.util_mAh, String.valueOf(week.consume)),
                    week.saveTime / 60, CerUtil.getCERsText(getActivity(), week.cers)));
        }
        ListView list = new ListView(getActivity());
        // The rows are built once, so later changes to the list show only after the view is
        // created again.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
