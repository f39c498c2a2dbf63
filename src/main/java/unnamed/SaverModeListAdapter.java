/*
 * Builds the rows of the saver-mode list, reusing recycled rows. Each row gets a radio icon from
 * the mode's enabled flag, replaced by an add icon for the entry whose name equals the localized
 * add-mode string. The label, description and image depend on the mode's type and, for type 0, on
 * the row's position. Every branch sets all three of these views, so nothing from a recycled row's
 * earlier bean is left behind.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

import java.util.List;

public final class SaverModeListAdapter extends BaseAdapter {

    /**
     * Held by reference; when null, getCount reports 0 and getItem returns null.
     */
    private List<SaverModeBean> modes = null;
    private Context context = null;

    private SaverModeAdapter.SaveModeDeleteCallback modeClickListener = null;
    private SaverModeEditDialog.EditCallback modeChangeListener = null;

    private IBatteryService saverModeDao = null;

    public SaverModeListAdapter(Context context, List<SaverModeBean> modeBeans,IBatteryService saverModeDao) {
        this.modes = modeBeans;
        this.context = context;
        this.saverModeDao=saverModeDao;
    }

  

    @Override
    public int getCount() {
        if (modes != null) {
            return modes.size();
        } else {
            return 0;
        }
    }

    @Override
    public SaverModeBean getItem(int position) {
        if (modes != null) {
            return modes.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // getView is only asked for positions under getCount, so the list is non-null here and the
        // bean comes from it.
        SaverModeBean bean = getItem(position);

        // A recycled row is reused as is; its icons and texts are all overwritten below.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.shortcut_of_save_mode_item, null);
        }
        TextView selectedTextView = (TextView) view.findViewById(R.id.selected_icon);
        // The radio icon shows the enabled state: checked for true, unchecked for false.
        if (bean.enabled) {
            BatteryUtils.setbgSvg(selectedTextView, context, R.xml.radio_check_icon, 24,context.getResources().getColor(R.color.battery_green));
        } else {
            BatteryUtils.setbgSvg(selectedTextView, context, R.xml.radio_uncheck_icon, 24,context.getResources().getColor(R.color.battery_green));
        }
        
        // The add entry is found by comparing its name with the string in the current locale; this
        // runs after the radio step, so its add icon replaces the radio icon. bean.name must be
        // non-null here.
        if (bean.name.equals(context.getString(R.string.activity_mode_add))) {
            BatteryUtils.setbgSvg(selectedTextView, context, R.xml.add_icon, 24,context.getResources().getColor(R.color.battery_green));
        }

        TextView modeName = (TextView) view.findViewById(R.id.mode_name);
        TextView modeDesc = (TextView) view.findViewById(R.id.mode_desc);
        ImageView modeImg = (ImageView) view.findViewById(R.id.mode_img);

        // A mode with type 1 is shown as the default mode no matter where it sits in the
        // list.
        if (bean.type == 1) {
            modeName.setText(R.string.default_mode);
            modeDesc.setText(R.string.default_mode_desc);
            BatteryUtils.setbgSvg(modeImg, context, R.xml.cers_icon, 24,context.getResources().getColor(R.color.battery_green));
        } else if (bean.type == 0) {
            // For type 0 the label is chosen by list position, not by id. The first three
            // positions must hold the prolong, general and sleep modes in that order.
            switch (position) {
            case 0:
                modeName.setText(R.string.prolong);
                // On API 19 and lower a separate description string, the _2 variant, is shown; the
                // same choice is made for the general and sleep rows.
                modeDesc.setText(Build.VERSION.SDK_INT <= 19 ? R.string.prolong_desc_2
                        : R.string.prolong_desc);
                BatteryUtils.setbgSvg(modeImg, context, R.xml.history_icon, 24,context.getResources().getColor(R.color.battery_green));
                break;
            case 1:
                modeName.setText(R.string.general);
                modeDesc.setText(Build.VERSION.SDK_INT <= 19 ? R.string.general_desc_2
                        : R.string.general_desc);
                BatteryUtils.setbgSvg(modeImg, context, R.xml.saver_icon, 24,context.getResources().getColor(R.color.battery_green));
                break;
            case 2:
                modeName.setText(R.string.sleep);
                modeDesc.setText(Build.VERSION.SDK_INT <= 19 ? R.string.sleep_desc_2
                        : R.string.sleep_desc);
                BatteryUtils.setbgSvg(modeImg, context, R.xml.sleep_icon, 24,context.getResources().getColor(R.color.battery_green));
                break;
            // A type 0 mode at position 3 or later is shown like a custom mode, with its stored
            // name.
            default:
                modeName.setText(bean.name);
                modeDesc.setText(R.string.customize_mode_desc);
                BatteryUtils.setbgSvg(modeImg, context, R.xml.avatar_icon, 24,context.getResources().getColor(R.color.battery_green));
                break;
            }
        } else {
            modeName.setText(bean.name);
            modeDesc.setText(R.string.customize_mode_desc);
            BatteryUtils.setbgSvg(modeImg, context, R.xml.avatar_icon, 24,context.getResources().getColor(R.color.battery_green));
        }

        return view;
    }
}
