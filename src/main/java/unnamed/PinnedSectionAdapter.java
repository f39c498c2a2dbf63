/*
 * Maps flat list positions to (section, position) pairs by walking the sections from the start on
 * every call, so each lookup takes time linear in the section count; getView, getItem and
 * getItemId all go through that mapping.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.battery.view.PinnedHeaderListView;

/**
 * Flattens sections into one list for PinnedHeaderListView: each section is a header row followed
 * by its item rows. Subclasses address rows as (section, position in section).
 */
public abstract class PinnedSectionAdapter extends BaseAdapter implements PinnedHeaderListView.SectionAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 counts the section's header row; sections of 2 and 3 items give 7 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSection(position));
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSection(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSection(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // Item rows are type 0 and headers start at 1, so a subclass's header type must stay 0 to
        // fit the fixed count of two types.
        return isSectionHeader(position) ? 1 + getSectionHeaderViewType(getSectionForPosition(position)) : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        // A position past the last row falls back to section 0.
        return 0;
    }

    /** Position within its section; the section header gives -1. */
    public final int getPositionInSection(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // The -1 skips the header: with a first section of 2 items, position 4 lies in
                // section 1 (rows 3 to 5) and gives 4 - 3 - 1 = 0.
                return position - start - 1;
            }
            start = end;
        }
        // Out-of-range positions give 0, not -1.
        return 0;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == start) {
                return true;
            }
            // Headers are checked in order, so once the position is below a header's row it lies
            // inside the section before and cannot be a header.
            if (position < start) {
                return false;
            }
            start += getCountForSection(i) + 1;
        }
        return false;
    }
}
