/*
 * Wraps a full-screen PopupWindow with a transparent background around an inflated list layout,
 * backed by an adapter over the menu's own copy of the IconInfo list. Row clicks go by position to
 * an optional OnMenuItemClickListener, and then the popup closes. The blank area and the menu key
 * also close it, and the dismiss listener resets the showing flag however the window was closed.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup listing icon and name rows. Tapping a row or the blank area closes it, and so
 * does the menu key while the popup is showing.
 */
public final class PopupMenu implements AdapterView.OnItemClickListener {
    /**
     * Filled with addAll in the constructor, so later adds or removals on the caller's list do not
     * change the menu.
     */
    private List<IconInfo> items = new ArrayList<IconInfo>();
    private Context context;
    private LayoutInflater inflater;
    private ListView listView;
    private View contentView = null;
    private boolean showing = false;

    private MenuAdapter adapter = null;
    private PopupWindow popupWindow;
    private OnMenuItemClickListener listener;

    public PopupMenu(Context context, List<IconInfo> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popmenu, null);
        // Focusable in touch mode so the content view can receive the key events the menu-key
        // listener below relies on.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key is consumed only while the popup is showing; otherwise it passes on.
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    showing = false;
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        listView = (ListView) contentView.findViewById(R.id.listView);
        // getCount and getItem read this same list through PopupMenu.this, while getView reads the
        // reference passed here.
        adapter = new MenuAdapter(context, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        contentView.findViewById(R.id.blank_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // MATCH_PARENT in both directions lets the blank view fill the rest of the screen, so a
        // tap anywhere outside the list closes the menu.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Colour 0 is fully transparent, so only the layout's own views are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    /**
     * Reports the window's own state rather than the showing field.
     */
    public boolean getShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is called before dismissal; with none set, a row tap only closes the menu.
        if (listener != null) {
            listener.onItemClick(position);
        }
        dismiss();
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        public void onItemClick(int position);
    }

    final class MenuAdapter extends BaseAdapter {

        private Context context;
        private List<IconInfo> items;

        public MenuAdapter(Context context, List<IconInfo> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return PopupMenu.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return PopupMenu.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            IconInfo item = items.get(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pomenu_item, null);
                viewHolder = new ViewHolder();
                // The holder caches the two child views, so recycled rows skip findViewById.
                convertView.setTag(viewHolder);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.popup_image);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is set only for a positive resource id; for zero or less, the icon view's
            // visibility and drawable are left as they were.
            if (item.getIcon_res() > 0) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                Drawable drawable = FontIconDrawable.inflate(context, item.getIcon_res());
                viewHolder.iconView.setImageDrawable(drawable);
            }
            viewHolder.textView.setText(item.getName());
            return convertView;
        }

        final class ViewHolder {
            ImageView iconView;
            TextView textView;
        }
    }
}
