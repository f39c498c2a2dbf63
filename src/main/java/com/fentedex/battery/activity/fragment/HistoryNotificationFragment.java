/*
 * Lists stored notification records in the reverse order the DAO returns them. onCreateView
 * inflates the layout and keeps its ListView. onStart then queries a fresh DAO on every start and
 * prints each record's timestamp, type and description to standard output. It sets an adapter only
 * when at least one record exists. The context comes from the constructor or, when that was not
 * used, from the host activity.
 */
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
import com.fentedex.battery.history.adapter.NotificationRecordAdapter;
import com.fentedex.battery.history.data.NotificationRecord;
import com.fentedex.battery.history.data.NotificationRecordDao;

import java.util.List;

/**
 * Description : 通知记录
 */

public class HistoryNotificationFragment extends Fragment {

    /**
     * Null after the no-argument constructor until onStart fills it from getActivity().
     */
    private Context context;
    private View contentView;
    private ListView listView;
    private NotificationRecordAdapter adapter;
    private NotificationRecordDao dao;
    /**
     * Raw list; entries are cast to NotificationRecord when logged.
     */
    private List records;

    /**
     * Required by the system to recreate the fragment; the context is then taken from the host
     * activity.
     */
    public HistoryNotificationFragment() {
        super();
    }

    /**
     * The context comes from this constructor, or from the host activity when recreated; the
     * fragment stores no arguments.
     */
    public HistoryNotificationFragment(Activity activity) {
        super();
        this.context = activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which the InflateParams suppression covers; onStart needs
        // listView to be set here.
        contentView = inflater.inflate(R.layout.activity_historynotificationfragment, null);
        listView = (ListView) contentView.findViewById(R.id.history_record_list);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        dao = new NotificationRecordDao();
        // 取出全部记录,倒序排列
        records = dao.findAllItemsReverse();
        System.out.println("NotificationRecordDao个位为：" + records.size());
        for (int i = 0; i < records.size(); i++) {
            System.out.println(((NotificationRecord) records.get(i)).getTimestamp() + "");
            System.out.println(((NotificationRecord) records.get(i)).getType());
            System.out.println(((NotificationRecord) records.get(i)).getDescription());
        }
        // With no records no adapter is set, so the list keeps any adapter from an earlier start.
        if (records.size() > 0) {
            if (context == null) {
                context = getActivity();
            }
            adapter = new NotificationRecordAdapter(context, records);
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
        }
    }
}
