/*
 * Binds whitelist beans to rows in one of two layouts chosen by mode. Mode 0 shows whitelisted
 * apps with a delete control, mode 1 shows non-whitelisted apps with an add control, and any other
 * mode returns null views. Each layout caches its child views in a ViewHolder stored as the row's
 * tag. The WhiteListActionListener supplies icons and receives add or delete for the bean tagged
 * on the clicked ok layout. Icons are skipped while no listener is set, but the click handlers
 * call it directly, so setListener must come before any click.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.WhiteListBean;

import java.util.List;

public final class WhiteListAdapter extends BaseAdapter {
    private Context context;
    private List<WhiteListBean> items;
    /**
     * Fixed at construction: 0 selects the whitelist layout and 1 the non-whitelist layout.
     */
    private int mode;
    private WhiteListActionListener listener;

    public WhiteListAdapter(Context context, List<WhiteListBean> items, int mode) {
        super();
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // A null list yields a null item for any position.
        if (items == null)
            return null;
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's child views so rebinding skips findViewById. Mode 0 fills deleteView and mode
     * 1 fills addView, leaving the other field null.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView diffView;
        View okLayout;
        TextView addView;
        TextView deleteView;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        // Since the mode never changes, a recycled view always comes from the same layout, so
        // casting its tag to ViewHolder and using that layout's ids holds.
        if (mode == 0) {

            ViewHolder vh;
            if (convertView == null) {
                convertView = ((LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.white_list_item, null);
                vh = new ViewHolder();
                vh.icon = (ImageView) convertView
                        .findViewById(R.id.white_list_item_icon);
                vh.nameView = (TextView) convertView
                        .findViewById(R.id.white_list_item_text_name);
                vh.diffView = (TextView) convertView
                        .findViewById(R.id.white_list_item_text_diff);
                vh.okLayout = convertView
                        .findViewById(R.id.white_list_item_ok_layout);
                vh.deleteView = (TextView) convertView.findViewById(R.id.delete_img_white_list);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The red delete icon is applied again on every bind, not only when the row is
            // inflated.
            BatteryUtils.setbgSvg(vh.deleteView, context, R.xml.delete_icon, 24.0F, context.getResources().getColor(R.color.battery_red));
            WhiteListBean whitelistbeam = (WhiteListBean) getItem(position);
            // With no listener, the icon is left as it was, which on a recycled row is the
            // previous entry's icon.
            if (listener != null) {
                vh.icon.setImageDrawable(listener.getAppDrawable(whitelistbeam
                        .getPackageinfo()));
            }
            // Type 1 maps to the system label, 2 to the user label and -1 to a literal text. Any
            // other type leaves diffView unchanged.
            if (whitelistbeam.getType() == 1) {
                vh.diffView.setText(R.string.system_task);
            }
            if (whitelistbeam.getType() == 2) {
                vh.diffView.setText(R.string.user_task);
            }
            if (whitelistbeam.getType() == -1) {
                vh.diffView.setText("Unknow");
            }

            // A null name falls back to showing the raw package id.
            String appname = BatteryUtils.getNameByPackage(context, whitelistbeam.getPackageinfo());
            if (appname != "" && appname != null) {
                vh.nameView.setText(appname);
            } else {
                vh.nameView.setText(whitelistbeam.getPackageinfo());
            }

            // The bean is tagged on the ok layout and the position on the name view, and both are
            // refreshed on every bind.
            vh.okLayout.setTag(whitelistbeam);
            vh.nameView.setTag(position);
            vh.okLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    View parent = (View) v.getParent();
                    int position = (Integer) parent
                            .findViewById(R.id.white_list_item_text_name)
                            .getTag();

                    // The bean comes from the tapped view's own tag, so it is the one most
                    // recently bound to this row.
                    WhiteListBean whiteListBean = (WhiteListBean) v.getTag();
                    listener.delete(whiteListBean);

                }

            });
        } else if (mode == 1) {
            // Mirrors mode 0 with the nowhite layout and ids, the add icon in place of the delete
            // icon, and listener.add on click.
            ViewHolder vh;
            if (convertView == null) {
                convertView = ((LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.nowhite_list_item, null);
                vh = new ViewHolder();
                vh.icon = (ImageView) convertView
                        .findViewById(R.id.nowhite_list_item_icon);
                vh.nameView = (TextView) convertView
                        .findViewById(R.id.nowhite_list_item_text_name);
                vh.diffView = (TextView) convertView
                        .findViewById(R.id.nowhite_list_item_text_diff);
                vh.okLayout = convertView
                        .findViewById(R.id.nowhite_list_item_ok_layout);

                vh.addView = (TextView) convertView.findViewById(R.id.img_add_nowwhite);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Unlike the delete icon, the add icon gets no tint color.
            BatteryUtils.setSvg(vh.addView, context, R.xml.add_icon, 24.0F);

            WhiteListBean whitelistbeam = (WhiteListBean) getItem(position);
            if (listener != null) {
                vh.icon.setImageDrawable(listener.getAppDrawable(whitelistbeam
                        .getPackageinfo()));
            }
            if (whitelistbeam.getType() == 1) {
                vh.diffView.setText(R.string.system_task);
            }
            if (whitelistbeam.getType() == 2) {
                vh.diffView.setText(R.string.user_task);
            }
            if (whitelistbeam.getType() == -1) {
                vh.diffView.setText("Unknow");
            }

            String appname = BatteryUtils.getNameByPackage(context, whitelistbeam.getPackageinfo());
            if (appname != "" && appname != null) {
                vh.nameView.setText(appname);
            } else {
                vh.nameView.setText(whitelistbeam.getPackageinfo());
            }

            vh.okLayout.setTag(whitelistbeam);
            vh.nameView.setTag(position);
            vh.okLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    View parent = (View) v.getParent();
                    int position = (Integer) parent
                            .findViewById(R.id.nowhite_list_item_text_name)
                            .getTag();
                    WhiteListBean whiteListBean = (WhiteListBean) v.getTag();

                    // The listener must be set before this click; no null check is made.
                    listener.add(whiteListBean);

                }

            });

        } else {
            // Unknown modes give no row view at all.
            return null;
        }
        return convertView;
    }

    /**
     * Icons appear only on rows bound after this call.
     */
    public final void setListener(WhiteListActionListener whiteListActionListener) {
        listener = whiteListActionListener;
    }

    public interface WhiteListActionListener {
        public void add(WhiteListBean whiteListBean);

        public void delete(WhiteListBean whiteListBean);

        public Drawable getAppDrawable(String pkg);
    }
}
