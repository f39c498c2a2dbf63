/*
 * A ListView that keeps the JunkAdapter given to its overloaded setAdapter and uses it to turn a
 * tapped flat position into section, item and sub item indexes. A wrapped platform listener then
 * calls the matching method of the custom OnItemClickListener. An adapter set through the
 * inherited setAdapter leaves junkAdapter null, and taps are then dropped.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.JunkAdapter;

/**
 * List of sections, their items and the items' sub items (the junk list). A tap is handed to the
 * listener as a section, item or sub item click, with the positions the adapter gives the row.
 */
public class SubPinnedHeaderListView extends ListView {

    public interface OnItemClickListener {
        void onSectionClick(AdapterView<?> adapter, View view, int groupPosition, long id);

        void onItemClick(AdapterView<?> adapter, View view, int groupPosition, int childPosition, long id);

        void onSubItemClick(AdapterView<?> adapter, View view, int groupPosition, int childPosition,
                            int subPosition, long id);
    }

    public interface OnSubViewClickListener {
        void onSubViewClicked(View view, SubViewHost adapter, int position);
    }

    /** An adapter whose section rows have a check view of their own. */
    public interface SubViewHost {
        void check(int groupPosition, int childPosition);

        void uncheck(int groupPosition, int childPosition);

        void notifyDataSetChanged();
    }

    private JunkAdapter junkAdapter;

    public SubPinnedHeaderListView(Context context) {
        super(context);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(JunkAdapter adapter) {
        junkAdapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * This replaces any platform item listener; a null listener makes every tap a no-op.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null || junkAdapter == null) {
                    return;
                }
                // Header views are subtracted so the position indexes the adapter's own rows. The
                // result is read as group, child and sub positions, with -1 for a level the row
                // lacks.
                int[] row = junkAdapter.locate(position - getHeaderViewsCount());
                // Rows the adapter can't locate are ignored.
                if (row == null) {
                    return;
                }
                // For example, {2, -1, -1} is a click on section 2, {2, 0, -1} on its first item,
                // and {2, 0, 3} on that item's fourth sub item.
                if (row[1] == -1) {
                    listener.onSectionClick(parent, view, row[0], id);
                } else if (row[2] == -1) {
                    listener.onItemClick(parent, view, row[0], row[1], id);
                } else {
                    listener.onSubItemClick(parent, view, row[0], row[1], row[2], id);
                }
            }
        });
    }
}
