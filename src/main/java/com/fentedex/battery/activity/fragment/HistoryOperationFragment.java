package com.fentedex.battery.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.history.adapter.OperationRecordAdapter;
import com.fentedex.battery.history.data.HistoryDao;

import java.util.List;

/**
 * Description : 历史记录
 */

public class HistoryOperationFragment extends Fragment {

    private Context context;

    private ListView listView;

    private OperationRecordAdapter adapter;
    private HistoryDao dao;
    private List records;
    private View contentView;

    /**
     * Used by the system when it recreates the fragment; the context is then taken from the
     * host activity on start. The fragment stores no arguments.
     */
    public HistoryOperationFragment() {
        super();
    }

    /**
     * The context comes from this constructor, or from the host activity when the fragment is
     * recreated.
     */
    public HistoryOperationFragment(Activity activity) {
        super();
        this.context = activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the notification fragment's layout and list id, so both history screens share one
        // list layout.
        contentView = inflater.inflate(R.layout.activity_historynotificationfragment, null);
        listView = (ListView) contentView.findViewById(R.id.history_record_list);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (context == null) {
            context = getActivity();
        }

        // Operation history is reloaded on every start, newest first per the DAO call.
        dao = new HistoryDao();
        records = dao.findAllItemsReverse();
        System.out.println("OperationRecordDao的个数为：" + records.size());
        // An empty result leaves any earlier adapter in place rather than clearing the list.
        if (records.size() > 0) {
            adapter = new OperationRecordAdapter(context, records);
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }
    }
}
