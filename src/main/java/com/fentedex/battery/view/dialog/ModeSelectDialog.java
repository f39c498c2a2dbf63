/*
 * Shows the given saver modes as a list in a dialog with a transparent window background and
 * closes after one tap. The tapped row position indexes the same list that fed SaverModeAdapter,
 * so that list must not change while the dialog is shown. The listener may be set at any time
 * before the tap, and onChangeMode receives the display name from ScheduleFormatter together with
 * the mode's id.
 */
package com.fentedex.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

import java.util.List;

import unnamed.SaverModeAdapter;
import unnamed.ScheduleFormatter;

/**
 * Picks the saver mode applied after the screen has been off for a while; a tap reports the mode's
 * display name and id.
 */
public class ModeSelectDialog extends Dialog {
    private final List<SaverModeBean> modes;
    private ScreenOffListener listener = null;

    public ModeSelectDialog(Context context, List<SaverModeBean> modes) {
        super(context, R.style.ProcessCleanDialog);
        // With a transparent window background, only the shape drawn by the layout itself is
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.modes = modes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout TimeSelectDialog uses; both need a ListView with the id list.
        setContentView(R.layout.dialog_smartmodebytime);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new SaverModeAdapter(getContext(), modes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SaverModeBean mode = modes.get(position);
                // Without a listener the tap still closes the dialog.
                if (listener != null) {
                    listener.onChangeMode(ScheduleFormatter.getModeName(getContext(), mode), mode.id);
                }
                dismiss();
            }
        });
    }

    public void setListener(ScreenOffListener listener) {
        this.listener = listener;
    }
}
