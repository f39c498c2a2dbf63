/*
 * Shows a fixed list of theme names as rows, each painted with its own color, with a check icon on
 * the selected one. getView reuses rows through a ThemeViewHolder kept in the view tag, and
 * setSelectIndex changes which position gets the check.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class ThemeListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Position whose row shows the check icon; a value outside 0 to length-1 leaves every icon
     * hidden.
     */
    private int selectedIndex;
    private String[] themeNames;

    public ThemeListAdapter(Context context, String[] themeNames,
			int selectedIndex) {
		this.themeNames = themeNames;
		this.context = context;
		this.selectedIndex = selectedIndex;
	}

	public final int getCount() {
    	return themeNames.length;
    }

    public final Object getItem(int position) {
    	return themeNames[position];
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
    	ThemeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.theme_item_layout, null);
			holder = new ThemeViewHolder();
			holder.langText = (TextView) convertView.findViewById(R.id.theme_txt_lang);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.theme_img_selected_lang);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relat_theme_bg);
			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}
		// The icon is set on every bind and only its visibility changes, so a recycled row never
		// carries a stale check state.
		BatteryUtils.setSvg(holder.selectedIcon, context, R.xml.complete_icon, 24);
		if(selectedIndex == position){
			holder.selectedIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectedIcon.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		// The last row gets an 8 dp bottom margin; the others are reset to 0 explicitly because a
		// recycled view may have been the last row before.
		if(position == themeNames.length-1){
			ly.bottomMargin = BatteryUtils.dpToPx(context, 8);
		}else{
			ly.bottomMargin = BatteryUtils.dpToPx(context, 0);
		}
		holder.itemLayout.setLayoutParams(ly);
		
		// Positions 0 to 9 each map to one color resource; for position 10 or above the default
		// branch sets nothing, so the row keeps whatever background its recycled view had.
		switch (position) {
			case 0:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_black));
				break;
			case 1:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_navy_blue));
				break;
			case 2:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_purple));
				break;
			case 3:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_red));
				break;
			case 4:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_Orange));
				break;
			case 5:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_Light_blue));
				break;
			case 6:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_Blue_and_gray));
				break;
			case 7:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_Pink));
				break;
			case 8:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_brown));
				break;
			case 9:
				holder.langText.setBackgroundColor(context.getResources().getColor(R.color.battery_main_color_DarkSlateBlue));
				break;
			default:
				break;
		}
		return convertView;
	}

	/**
	 * Only stores the index; rows change on their next getView, so the caller must trigger a
	 * redraw, for example with notifyDataSetChanged.
	 */
	public final void setSelectIndex(int i) {
		selectedIndex = i;
	}

    final class ThemeViewHolder {
    	TextView langText;
    	ImageView selectedIcon;
    	RelativeLayout itemLayout;
    }
}
