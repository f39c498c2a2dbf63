/*
 * Drives a pinned-header list of battery saver sections. Each section is a TaskResultWrapper, and
 * the count field of its SimpleRecord content chooses how the section is drawn. Count 0 is the app
 * section: a header with the number of apps and one row whose grid is fed by a single shared
 * BatterySaverAdapter. Count 1 is the options section: one row per AppPowerGroup, with a title and
 * description chosen by type and a check mark bound to its selected flag, under a header with a
 * select-all control. Clicking a check mark or select-all changes selected flags on the shared
 * data objects and calls notifyDataSetChanged, so the visible rows and headers redraw from those
 * flags.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.view.MyGridView;
import com.fentedex.battery.view.PinnedHeaderListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SectionedPowerAdapter extends PinnedSectionAdapter {

	/**
	 * Each section's items are ContentHolder objects whose content is an AppPowerGroup;
	 * getItemView and getSectionHeaderView cast to these types without checking.
	 */
	private List<TaskResultWrapper> sections;

	/**
	 * Built on the first bind of a grid row from that row's group items, then reused for all later
	 * binds, so it keeps the list it was first given.
	 */
	private BatterySaverAdapter gridAdapter;
	private Context context;

	private IBatteryService whiteList;

	private BatterySaverActivity.WhiteListListener whiteListListener;

	private TextView selectAllText;

	/**
	 * The IBatteryService and WhiteListListener are only handed on to the grid adapter.
	 */
	public SectionedPowerAdapter(Context context, List<TaskResultWrapper> sections, IBatteryService whiteList,
			BatterySaverActivity.WhiteListListener whiteListListener) {
		this.context = context;
		this.sections = sections;
		this.whiteList = whiteList;
		this.whiteListListener = whiteListListener;
	}

	@Override
	public final int getClickSubViewResId() {
		return 0;
	}

	/**
	 * Used to find the last row of a section; it throws if the section's item list is null.
	 */
	public final int getCountForSection(int paramInt) {
		return sections.get(paramInt).getItems().size();
	}

	@Override
	public final Object getItem(int paramInt1, int paramInt2) {
		// A child index of -1 asks for the section wrapper itself rather than one of its items.
		if (paramInt2 == -1) {
			return sections.get(paramInt1);
		}
		return sections.get(paramInt1).getItems().get(paramInt2);
	}

	@Override
	public final long getItemId(int paramInt1, int paramInt2) {
		return 0L;
	}

	@Override
	public final View getItemView(int paramInt1, int paramInt2, View paramView, ViewGroup paramViewGroup) {
		TaskResultWrapper localTaskResultWrapper = (TaskResultWrapper) getItem(paramInt1, -1);

		ContentHolder localContentHolder2 = (ContentHolder) getItem(paramInt1, paramInt2);
		AppPowerGroup localAppPowerGroup = (AppPowerGroup) (localContentHolder2.getContent());

		final View localView;
		if (paramView == null) {
			localView = ((LayoutInflater) paramViewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_saver_item, null);
		} else {
			localView = paramView;
		}

		// Hidden at the start of every bind, then shown again only for the grid row or for the
		// last row of an options section.
		localView.findViewById(R.id.item_margin_view).setVisibility(View.GONE);

		// In the app section the grid layout replaces the option content layout, so one row holds
		// every app of the group.
		if (((SimpleRecord) localTaskResultWrapper.getContent()).count == 0) {
			localView.findViewById(R.id.grid_layout).setVisibility(View.VISIBLE);
			localView.findViewById(R.id.content_layout).setVisibility(View.GONE);
			if (gridAdapter == null) {
				gridAdapter = new BatterySaverAdapter(context, localAppPowerGroup.items, whiteList);
				gridAdapter.setWhiteListener(whiteListListener);

			}

			MyGridView gridView = ((MyGridView) localView.findViewById(R.id.grid_view));
			gridView.setAdapter(gridAdapter);

			localView.findViewById(R.id.first_item_margin_view).setVisibility(View.GONE);
			localView.findViewById(R.id.last_item_margin_view).setVisibility(View.VISIBLE);
			localView.findViewById(R.id.item_margin_view).setVisibility(View.VISIBLE);
		}

		if (((SimpleRecord) localTaskResultWrapper.getContent()).count == 1) {
			View itemLayout = localView.findViewById(R.id.item_layout);

			// Backgrounds change only when the section has more than one row: row 0 gets
			// card_background_bottom_bg, the last row gets card_background_up_bg and every other
			// row gets card_background_flat_bg. Three rows therefore get bottom, flat, up.
			if (localTaskResultWrapper.items.size() > 1) {

				if (paramInt2 == 0) {
					itemLayout.setBackgroundResource(R.drawable.card_background_bottom_bg);
				} else if (paramInt2 == localTaskResultWrapper.items.size() - 1) {
					itemLayout.setBackgroundResource(R.drawable.card_background_up_bg);
				} else {
					itemLayout.setBackgroundResource(R.drawable.card_background_flat_bg);
				}

			}
			// Both margins are cleared before the first-row and last-row checks below, so a row
			// recycled from another position does not keep them.
			localView.findViewById(R.id.first_item_margin_view).setVisibility(View.GONE);
			localView.findViewById(R.id.last_item_margin_view).setVisibility(View.GONE);
			localView.findViewById(R.id.grid_layout).setVisibility(View.GONE);
			localView.findViewById(R.id.content_layout).setVisibility(View.VISIBLE);

			TextView itemNameTxtView = (TextView) localView.findViewById(R.id.item_name);
			TextView itemDescTxtView = (TextView) localView.findViewById(R.id.item_desc);

			final View actionLayout = localView.findViewById(R.id.action_layout);

			// The group rides on the view's tag and is replaced on every bind, so the click
			// handler acts on whichever group this recycled row currently shows.
			actionLayout.setTag(localAppPowerGroup);
			actionLayout.setOnClickListener(new View.OnClickListener() {
				// Flips the group's selected flag and updates this check icon at once. It then
				// asks for a full redraw so the section header's select-all icon follows the
				// change.
				@Override
				public final void onClick(View paramAnonymousView) {
					((AppPowerGroup) paramAnonymousView.getTag()).selected = (!((AppPowerGroup) paramAnonymousView.getTag()).selected);

					if (((AppPowerGroup) paramAnonymousView.getTag()).selected) {

						BatteryUtils.setSvg(((TextView) paramAnonymousView.findViewById(R.id.check)), context, R.xml.selected1_icon, 24);

					} else {

						BatteryUtils.setSvg(((TextView) paramAnonymousView.findViewById(R.id.check)), context, R.xml.unselected_icon, 24);

					}

					SectionedPowerAdapter.this.notifyDataSetChanged();
				}
			});

			TextView checkTxtView = (TextView) localView.findViewById(R.id.check);
			checkTxtView.setVisibility(View.VISIBLE);

			if (localAppPowerGroup.selected)
				BatteryUtils.setSvg(checkTxtView, context, R.xml.selected1_icon, 24);
			else
				BatteryUtils.setSvg(checkTxtView, context, R.xml.unselected_icon, 24);

			// Types 1 to 7 map to the Wi-Fi, Bluetooth, screen timeout, brightness, auto-sync,
			// mobile data and boost-charge string pairs; any other type sets no text, so the views
			// keep their earlier contents.
			switch (localAppPowerGroup.type) {
				case 1:
					itemNameTxtView.setText(R.string.activity_battery_saver_switch_wifi);
					itemDescTxtView.setText(R.string.activity_battery_saver_switch_wifi_info);
					break;
				case 2:
					itemNameTxtView.setText(R.string.activity_battery_saver_switch_bluetooth);
					itemDescTxtView.setText(R.string.activity_battery_saver_switch_bluetooth_info);
					break;
				case 3:
					itemNameTxtView.setText(R.string.activity_battery_saver_switch_timeout);
					itemDescTxtView.setText(R.string.activity_battery_saver_switch_timeout_info);
					break;
				case 4:
					itemNameTxtView.setText(R.string.activity_battery_saver_switch_brightness);
					itemDescTxtView.setText(R.string.activity_battery_saver_switch_brightness_info);
					break;
				case 5:
					itemNameTxtView.setText(R.string.activity_battery_saver_switch_autosync);
					itemDescTxtView.setText(R.string.activity_battery_saver_switch_autosync_info);
					break;
				case 6:
					itemNameTxtView.setText(R.string.activity_battery_saver_switch_mobiledata);
					itemDescTxtView.setText(R.string.activity_battery_saver_switch_mobiledata_info);
					break;
				case 7:
					itemNameTxtView.setText(R.string.setting_boostcharge_title);
					itemDescTxtView.setText(R.string.setting_enable_boostcharge_desc);

					break;
			}

			// A section with a single row passes both checks, so that row gets the first margin
			// and the last margins.
			if (paramInt2 == 0) {
				localView.findViewById(R.id.first_item_margin_view).setVisibility(View.VISIBLE);
			}

			if (paramInt2 == getCountForSection(paramInt1) - 1) {

				localView.findViewById(R.id.last_item_margin_view).setVisibility(View.VISIBLE);

				localView.findViewById(R.id.item_margin_view).setVisibility(View.VISIBLE);
			}

		}

		return localView;

	}

	@Override
	public final PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
		return null;
	}

	@Override
	public final int getSectionCount() {
		return sections.size();
	}

	@Override
	public final View getSectionHeaderView(final int sectionIndex, View paramView, ViewGroup paramViewGroup) {
		// The header is drawn from the same count field that chooses the row style.
		final TaskResultWrapper localTaskResultWrapper = (TaskResultWrapper) getItem(sectionIndex, -1);

		final SimpleRecord localSimpleRecord = (SimpleRecord) (localTaskResultWrapper.getContent());
		if (paramView == null) {
			paramView = ((LayoutInflater) paramViewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.battery_saver_section, null);
		}

		if (localSimpleRecord.count == 0) {
			((TextView) paramView.findViewById(R.id.tv_runningProcessTxt)).setText(R.string.consumption_apps);
			TextView numberTxtView = (TextView) paramView.findViewById(R.id.power_consuming_number);
			numberTxtView.setVisibility(View.VISIBLE);
			// The app number is the size of the group held by the section's first item, so a
			// count-0 section must have at least one item.
			AppPowerGroup localAppPowerGroup = (AppPowerGroup) ((ContentHolder) localTaskResultWrapper.getItems().get(0)).getContent();
			numberTxtView.setText(localAppPowerGroup.items.size() + "");
			BatteryUtils.setSvg(((ImageView) paramView.findViewById(R.id.image)), context, R.xml.apk_icon, 24);
		}

		if (localSimpleRecord.count == 1) {
			((TextView) paramView.findViewById(R.id.tv_runningProcessTxt)).setText(R.string.consumption_options);
			((TextView) paramView.findViewById(R.id.power_consuming_number)).setVisibility(View.GONE);
			BatteryUtils.setSvg(((ImageView) paramView.findViewById(R.id.image)), context, R.xml.optimizable_icon, 24);

			final View selectAllView = paramView.findViewById(R.id.select_all_layout);
			selectAllView.setVisibility(View.GONE);

			// This field is overwritten each time an options header binds, and the select-all
			// click handler sets its icon through this field rather than through the clicked view.
			selectAllText = (TextView) paramView.findViewById(R.id.select_all);

			// True only when every item's content is selected; an empty section also counts as all
			// selected.
			boolean isSelectAll = true;
			for (int i = 0; i < localTaskResultWrapper.items.size(); i++) {

				if (!localTaskResultWrapper.items.get(i).getContent().selected) {
					isSelectAll = false;
					break;
				}

			}

			if (isSelectAll) {

				BatteryUtils.setSvg(selectAllText, context, R.xml.selected1_icon, 24);

			} else {

				BatteryUtils.setSvg(selectAllText, context, R.xml.unselected_icon, 24);
			}

			// The tag stores the all-selected state at bind time together with the section, and
			// the click handler reads both back from the clicked view.
			final Map<String, Object> map = new HashMap<String, Object>();

			map.put("isSelectAll", isSelectAll);

			map.put("sectionItemNode", localTaskResultWrapper);

			selectAllView.setTag(map);

			selectAllView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View paramAnonymousView) {

					Map<String, Object> map = (HashMap<String, Object>) paramAnonymousView.getTag();

					boolean selectAll = (Boolean) map.get("isSelectAll");

					TaskResultWrapper node = (TaskResultWrapper) (map.get("sectionItemNode"));

					// Works as a toggle: if every item was selected at bind time, all are cleared;
					// otherwise all are set. notifyDataSetChanged then rebinds the header, which
					// recomputes isSelectAll and its icon.
					if (selectAll) {

						for (int i = 0; i < node.items.size(); i++) {
							node.items.get(i).getContent().selected = false;
						}

					} else {

						BatteryUtils.setSvg(selectAllText, context, R.xml.selected1_icon, 24);
						for (int i = 0; i < node.items.size(); i++) {
							node.items.get(i).getContent().selected = true;
						}

					}

					notifyDataSetChanged();

				}
			});

		}

		return paramView;
	}

	/**
	 * Reports whether there is nothing to show: true for a null or empty sections list.
	 */
	public final boolean isNull() {
		if (sections == null || sections.size() == 0) {
			return true;
		}
		return false;
	}

}
