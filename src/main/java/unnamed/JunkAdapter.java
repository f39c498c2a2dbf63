/*
 * Flattens the section list into one row list. locate and getCount walk the sections, their
 * displayed items and each item's expanded content in the same order, so a row position maps to a
 * {group, child, sub} triple. getView builds a fresh row for every position. Sections show a
 * spinner until they are marked COMPLETE and a check box after that; item rows get an icon and a
 * check box; sub rows show only name and size. Check state comes in through check and uncheck and
 * goes out through the two listeners.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.view.SubPinnedHeaderListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The junk list: one row per section (its name, size and a check box for the whole section), then
 * the shown items of an open section, then the shown sub items of an expanded item. checkType 2
 * means checked, 1 partly checked (sections) and 0 unchecked.
 */
public final class JunkAdapter extends BaseAdapter implements SubPinnedHeaderListView.SubViewHost {

    /**
     * COMPLETE is the only value; a group with no entry in junkStatus counts as still scanning.
     */
    public enum ScanStatus {
        COMPLETE
    }

    /**
     * onCheckChanged is fired by an item row's check box, with the group index and the item's
     * index in the displayed list.
     */
    public interface CheckChangedListener {
        void onCheckChanged(View view, JunkAdapter adapter, int groupPosition, int childPosition, boolean isChecked);

        void onCheckTitleChanged(View view, JunkAdapter adapter, int groupPosition, int childPosition);
    }

    private final Context context;
    /**
     * Read live on every call, so the adapter always reflects the current state of these nodes; it
     * keeps no copy.
     */
    private final List<JunkSectionItemNode> groups;
    /**
     * Keyed by group index, matching the positions in groups.
     */
    private final Map<Integer, ScanStatus> junkStatus = new HashMap<Integer, ScanStatus>();
    private int scanStatus;
    private SubPinnedHeaderListView listView;
    private CheckChangedListener checkChangedListener;
    /**
     * Receives clicks on a section's check box, with the group index.
     */
    private SubPinnedHeaderListView.OnSubViewClickListener subViewClickListener;

    public JunkAdapter(Context context, List<JunkSectionItemNode> groups) {
        this.context = context;
        this.groups = groups;
    }

    public final void setListView(SubPinnedHeaderListView listView) {
        this.listView = listView;
    }

    public final void setOnCheckChangedListener(CheckChangedListener listener) {
        checkChangedListener = listener;
    }

    public final void setOnSubViewClickListener(SubPinnedHeaderListView.OnSubViewClickListener listener) {
        subViewClickListener = listener;
    }

    public final void setJunkStatus(int group, ScanStatus status) {
        junkStatus.put(group, status);
    }

    public final void setScanStatus(int status) {
        scanStatus = status;
    }

    /** The section (child -1), the item (sub -1) or the sub item (a CacheInfo) at these positions. */
    public final Object getItem(int group, int child, int sub) {
        JunkSectionItemNode section = groups.get(group);
        if (child == -1) {
            return section;
        }
        JunkItemNode item = section.getDisplayItems().get(child);
        if (sub == -1) {
            return item;
        }
        return item.getExpandableDiaplayContent().get(sub);
    }

    /**
     * child -1 checks every item of the section.
     */
    @Override
    public final void check(int group, int child) {
        setChecked(group, child, true);
    }

    @Override
    public final void uncheck(int group, int child) {
        setChecked(group, child, false);
    }

    /**
     * A section-wide change sets every item in getItems, hidden ones included, while a single
     * change picks from the displayed list. The section's checkType is then recounted over all
     * items. For example, 1 of 3 checked gives 1, 3 of 3 gives 2, and none gives 0. An empty
     * section also gives 0, because the count == 0 test comes first.
     */
    private void setChecked(int group, int child, boolean checked) {
        JunkSectionItemNode section = groups.get(group);
        if (child == -1) {
            for (JunkItemNode item : section.getItems()) {
                item.checkType = checked ? 2 : 0;
            }
        } else {
            section.getDisplayItems().get(child).checkType = checked ? 2 : 0;
        }
        int count = 0;
        for (JunkItemNode item : section.getItems()) {
            if (item.checkType > 0) {
                count++;
            }
        }
        section.checkType = count == 0 ? 0 : (count == section.getItems().size() ? 2 : 1);
        section.setCheckStatus(section.checkType > 0);
    }

    /** {group, child, sub} of a list row; -1 where the row is a section or an item. */
    public final int[] locate(int position) {
        int row = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (row++ == position) {
                return new int[]{g, -1, -1};
            }
            List<JunkItemNode> items = groups.get(g).getDisplayItems();
            for (int c = 0; c < items.size(); c++) {
                if (row++ == position) {
                    return new int[]{g, c, -1};
                }
                List<CacheInfo> subs = items.get(c).getExpandableDiaplayContent();
                // Null expanded content means no sub rows, the same as getCount treats it.
                if (subs != null) {
                    for (int s = 0; s < subs.size(); s++) {
                        if (row++ == position) {
                            return new int[]{g, c, s};
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final int getCount() {
        // One row per section, per displayed item and per expanded sub item; any change here must
        // match locate.
        int count = 0;
        for (JunkSectionItemNode section : groups) {
            count++;
            for (JunkItemNode item : section.getDisplayItems()) {
                count++;
                if (item.getExpandableDiaplayContent() != null) {
                    count += item.getExpandableDiaplayContent().size();
                }
            }
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // A position past the end gives null instead of throwing.
        int[] row = locate(position);
        return row == null ? null : getItem(row[0], row[1], row[2]);
    }

    @Override
    public final long getItemId(int position) {
        // Ids follow the position, so they shift when rows open or close above.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is built each call. The position must be below
        // getCount, since a null row would throw just below.
        final int[] row = locate(position);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = BatteryUtils.dpToPx(context, 12);
        // Indentation steps by 12dp per level: sections 12dp, items 24dp, sub items 36dp. Top,
        // right and bottom padding stay 12dp.
        layout.setPadding(pad * (row[2] == -1 ? (row[1] == -1 ? 1 : 2) : 3), pad, pad, pad);
        ImageView icon = new ImageView(context);
        TextView name = new TextView(context);
        TextView size = new TextView(context);
        // Weight 1 with zero width lets the name take the leftover width, pushing size and check
        // box to the right edge.
        name.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (row[1] == -1) {
            final JunkSectionItemNode section = groups.get(row[0]);
            name.setText(context.getString(section.getContent().nameResId));
            size.setText(BatteryUtils.valueToDiskSize(section.getContent().size));
            layout.addView(name);
            layout.addView(size);
            // Only a group marked COMPLETE gets a check box; until then a spinner stands in that
            // place.
            if (junkStatus.get(row[0]) == ScanStatus.COMPLETE) {
                CheckBox check = new CheckBox(context);
                // A partly checked section (checkType 1) also shows as checked.
                check.setChecked(section.checkType > 0);
                // A click toggles the box by itself, but the section's checkType changes only if
                // the listener calls check or uncheck.
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subViewClickListener != null) {
                            subViewClickListener.onSubViewClicked(v, JunkAdapter.this, row[0]);
                        }
                    }
                });
                layout.addView(check);
            } else {
                layout.addView(new ProgressBar(context));
            }
        } else if (row[2] == -1) {
            final JunkItemNode item = groups.get(row[0]).getDisplayItems().get(row[1]);
            JunkListModel content = item.getContent();
            // With no package name the icon stays empty but still takes its 32dp space.
            if (!TextUtils.isEmpty(content.packageName)) {
                icon.setImageDrawable(BatteryUtils.getPackageIcon(context, content.packageName));
            }
            int iconSize = BatteryUtils.dpToPx(context, 32);
            icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            // Falls back to the package description when there is no app name.
            name.setText(TextUtils.isEmpty(content.appName) ? content.packageDescription : content.appName);
            size.setText(BatteryUtils.valueToDiskSize(content.size));
            CheckBox check = new CheckBox(context);
            // Set before the listener is attached, so restoring the state while building the row
            // fires no callback.
            check.setChecked(item.checkType > 0);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (checkChangedListener != null) {
                        checkChangedListener.onCheckChanged(button, JunkAdapter.this, row[0], row[1], isChecked);
                    }
                }
            });
            layout.addView(icon);
            layout.addView(name);
            layout.addView(size);
            layout.addView(check);
        } else {
            // Sub rows are always CacheInfo entries and get no check box.
            CacheInfo info = (CacheInfo) getItem(row[0], row[1], row[2]);
            name.setText(info.name);
            size.setText(BatteryUtils.valueToDiskSize(info.size));
            layout.addView(name);
            layout.addView(size);
        }
        return layout;
    }
}
