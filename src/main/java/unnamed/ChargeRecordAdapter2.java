/*
 * Feeds a pinned-header list where each section is one group from the list given at construction.
 * The header shows the group's name, and each row shows one charge record's time slot, duration,
 * level change and two icons. Rows are addressed by section index and row index, and both are used
 * directly as indices into the group list and into that group's records.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.view.PinnedHeaderListView;

import java.util.List;

/**
 * Section adapter over date groups: each section is one ChargeHistory, and its rows are that
 * group's records, addressed as (section, row).
 */
public final class ChargeRecordAdapter2 extends PinnedSectionAdapter {
    private Context context;
    /**
     * May be null, but only getSectionCount guards against that, so the other methods rely on
     * being called with a section index below the count it returns.
     */
    private List<ChargeHistory> groups;

    public ChargeRecordAdapter2(Context context, List<ChargeHistory> list) {
        this.context = context;
        this.groups = list;
    }

    @Override
    public final int getCountForSection(int i) {
        return this.groups.get(i).records.size();
    }

    @Override
    public final int getClickSubViewResId() {
        return 0;
    }

    @Override
    public final Object getItem(int i, int i2) {
        return null;
    }

    @Override
    public final long getItemId(int i, int i2) {
        return 0L;
    }

    @Override
    public final View getItemView(int i, int i2, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled row is reused as it is and only its texts and icons are rewritten below;
            // a new one is inflated without a parent.
            view = ((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.charge_record_item, null);
        }
        // The time slot, the duration and the battery_from_to text all come from this one record.
        // The duration is the end time minus the start time, formatted by
        // ChargeRecordAdapter.getMinAndHourFrom, and battery_from_to receives the start and end
        // levels as its two arguments.
        ChargeRecordBean chargeRecordBean = this.groups.get(i).records.get(i2);
        ((TextView) view.findViewById(R.id.tv_charge_time)).setText(ChargeRecordAdapter.getTimeSlot(chargeRecordBean));
        ((TextView) view.findViewById(R.id.tv_charge_continue)).setText(ChargeRecordAdapter.getMinAndHourFrom(this.context, chargeRecordBean.endTime - chargeRecordBean.startTime));
        ((TextView) view.findViewById(R.id.tv_charge_power_change)).setText(this.context.getString(R.string.battery_from_to, Integer.valueOf(chargeRecordBean.startLevel), Integer.valueOf(chargeRecordBean.endLevel)));
        // Both icons are set again on every bind, recycled rows included.
        BatteryUtils.setSvg((ImageView) view.findViewById(R.id.change_record_power_img), this.context, R.xml.usage_icon, 24.0f);
        BatteryUtils.setSvg((ImageView) view.findViewById(R.id.record_power_change), this.context, R.xml.today_usage_icon, 24.0f);
        return view;
    }

    @Override
    public final PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return null;
    }

    @Override
    public final int getSectionCount() {
        // A null group list counts as zero sections.
        if (this.groups == null) {
            return 0;
        }
        return this.groups.size();
    }

    @Override
    public final View getSectionHeaderView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.charge_record_date_title, null);
        }
        ((TextView) view.findViewById(R.id.tv_charge_date)).setText(this.groups.get(i).name);
        return view;
    }
}
