/*
 * Lists apps for the protection-whitelist screen in one of two modes fixed at construction. Mode 0
 * shows entries with a red delete icon and mode 1 shows entries with an add icon; any other mode
 * yields no view. App icons are cached in drawableCache by position. Tapping a row's ok area drops
 * that position's cached icon, refreshes the list, passes the bean to
 * ProtectWhiteListActivity.setAPP and then calls delet or add on the listener. The context must
 * therefore be that activity, and setListener must be called before any tap.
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
import com.fentedex.battery.activity.ProtectWhiteListActivity;
import com.fentedex.battery.model.database.WhiteListBean;

import java.util.ArrayList;
import java.util.List;

public final class WhiteListAdapter2 extends BaseAdapter {
  private Context                                 context;
  private List<WhiteListBean>                     whiteList;
  private int                                     mode;
  /**
   * Icon cache indexed by list position; removing an entry through initDrawable shifts every later
   * icon down one index.
   */
  private ArrayList<Drawable>                     drawableCache;
  private unnamed.WhiteListAdapter2.WhiteListActionListener actionListener;


  public WhiteListAdapter2(Context context, List<WhiteListBean> whiteList, int mode) {
    this.context = context;
    this.whiteList = whiteList;
    this.mode = mode;
    drawableCache = new ArrayList();
  }


  final public void clearnDraw() {
    if (drawableCache != null) {
      drawableCache.clear();
    }
  }


  public final int getCount() {
    if (whiteList == null) {
      return 0;
    } else {
      return whiteList.size();
    }
  }


  public final Object getItem(final int position) {
    if (whiteList == null) {
      return null;
    } else {
      return whiteList.get(position);
    }
  }


  public final long getItemId(final int position) {
    // The row id is simply its position.
    return position;
  }


  public final View getView(final int position, View view, ViewGroup parent) {
    // The mode picks the layout, the view ids and whether the delete or the add icon is shown.
    if (mode == 0) {
      unnamed.WhiteListAdapter2.ViewHolder holder = null;
      // The holder pattern: views are inflated and looked up once, then found again on recycled
      // views through the tag.
      if (view == null) {
        LayoutInflater layoutInflater = (LayoutInflater)(parent.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        view = layoutInflater.inflate(R.layout.white_list_item, null);
        holder = new unnamed.WhiteListAdapter2.ViewHolder();
        holder.icon = (ImageView)view.findViewById(R.id.white_list_item_icon);
        holder.nameText = (TextView)view.findViewById(R.id.white_list_item_text_name);
        holder.diffText = (TextView)view.findViewById(R.id.white_list_item_text_diff);
        holder.okLayout = view.findViewById(R.id.white_list_item_ok_layout);
        holder.deleteIcon = (TextView)view.findViewById(R.id.delete_img_white_list);
        view.setTag(holder);
      } else {
        holder = (unnamed.WhiteListAdapter2.ViewHolder)view.getTag();
      }

      // The delete icon is tinted battery red on every bind.
      BatteryUtils.setbgSvg(holder.deleteIcon, context, R.xml.delete_icon, 24.0f,
          context.getResources().getColor(R.color.battery_red));

      final WhiteListBean app = (WhiteListBean)getItem(position);
      // The cache is used when position is at most its size. An icon is inserted at position when
      // position + 1 >= size; for example, an empty cache and position 0 add the first entry.
      // Positions further past the end load the icon directly.
      if (drawableCache != null && position <= drawableCache.size()) {
        if (position + 1 >= drawableCache.size()) {
          drawableCache.add(position, BatteryUtils.getPackageIcon(context, app.getPackageinfo()));
        }
        holder.icon.setImageDrawable(drawableCache.get(position));
      } else {
        Drawable d = BatteryUtils.getPackageIcon(context, app.getPackageinfo());
        // Only this direct-load path falls back to the default system app icon when the lookup
        // returns null.
        if (d == null) {
          holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
          holder.icon.setImageDrawable(d);
        }
      }
      // Type 1 is shown as a system task, 2 as a user task and -1 as the literal "Unknow"; any
      // other type leaves the text unchanged.
      if (app.getType() == 1) {
        holder.diffText.setText(R.string.system_task);
      }
      if (app.getType() == 2) {
        holder.diffText.setText(R.string.user_task);
      }
      if (app.getType() == -1) {
        holder.diffText.setText("Unknow");
      }

      String name = BatteryUtils.getNameByPackage(context, app.getPackageinfo());
      // When the lookup gives no name, the package string itself is shown.
      if (name == "" || name == null) {
        holder.nameText.setText(app.getPackageinfo());
      } else {
        holder.nameText.setText(name);
      }

      // The ok area carries the bean and the name view carries the position; the click handler
      // reads both back.
      holder.okLayout.setTag(app);
      holder.nameText.setTag(position);

      holder.okLayout.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          // The position is read from the name view found through the ok area's parent, so both
          // views must share that direct parent.
          int position = ((Integer)((View)v.getParent())
              .findViewById(R.id.white_list_item_text_name).getTag()).intValue();
          // The cached icon for this position is dropped before the rebind that
          // notifyDataSetChanged triggers.
          initDrawable(position);
          notifyDataSetChanged();
          WhiteListBean app = (WhiteListBean)v.getTag();
          ((ProtectWhiteListActivity)context).setAPP(app);
          // actionListener must have been set through setListener; otherwise this call throws.
          actionListener.delet();
        }
      });
    } else if (mode == 1) {
      unnamed.WhiteListAdapter2.ViewHolder holder = null;
      if (view == null) {
        LayoutInflater layoutInflater = (LayoutInflater)(parent.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        view = layoutInflater.inflate(R.layout.nowhite_list_item, null);
        holder = new unnamed.WhiteListAdapter2.ViewHolder();
        holder.icon = (ImageView)view.findViewById(R.id.nowhite_list_item_icon);
        holder.nameText = (TextView)view.findViewById(R.id.nowhite_list_item_text_name);
        holder.diffText = (TextView)view.findViewById(R.id.nowhite_list_item_text_diff);
        holder.okLayout = view.findViewById(R.id.nowhite_list_item_ok_layout);
        holder.addIcon = (TextView)view.findViewById(R.id.img_add_nowwhite);
        view.setTag(holder);
      } else {
        holder = (unnamed.WhiteListAdapter2.ViewHolder)view.getTag();
      }
      // Mode 1 rows show the add icon with its default colour, not the red tint used for delete.
      BatteryUtils.setSvg(holder.addIcon, context, R.xml.add_icon, 24.0f);
      final WhiteListBean app = (WhiteListBean)getItem(position);
      if (drawableCache != null && position <= drawableCache.size()) {
        if (position + 1 >= drawableCache.size()) {
          Drawable d = BatteryUtils.getPackageIcon(context, app.getPackageinfo());
          drawableCache.add(position, d);
        }
        holder.icon.setImageDrawable(drawableCache.get(position));
      } else {
        Drawable d = BatteryUtils.getPackageIcon(context, app.getPackageinfo());
        if (d == null) {
          holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
          holder.icon.setImageDrawable(d);
        }
      }
      if (app.getType() == 1) {
        holder.diffText.setText(R.string.system_task);
      }
      if (app.getType() == 2) {
        holder.diffText.setText(R.string.user_task);
      }
      if (app.getType() == -1) {
        holder.diffText.setText("Unknow");
      }

      String name = BatteryUtils.getNameByPackage(context, app.getPackageinfo());
      if (name == "" || name == null) {
        holder.nameText.setText(app.getPackageinfo());
      } else {
        holder.nameText.setText(name);
      }

      holder.okLayout.setTag(app);
      holder.nameText.setTag(position);

      holder.okLayout.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          int position = ((Integer)((View)v.getParent())
              .findViewById(R.id.nowhite_list_item_text_name).getTag()).intValue();
          initDrawable(position);
          notifyDataSetChanged();
          WhiteListBean app = (WhiteListBean)v.getTag();
          ((ProtectWhiteListActivity)context).setAPP(app);
          actionListener.add();

        }
      });
    } else {
      // Any mode other than 0 or 1 returns no view.
      return null;
    }
    return view;
  }


  /**
   * An empty cache is left alone; an index out of range throws inside the try, and the exception
   * is swallowed.
   */
  public final void initDrawable(int i) {
    try {
      if (drawableCache.size() != 0) {
        drawableCache.remove(i);
      }
    } catch (Exception e) {
    }
  }


  public final void setListener(WhiteListActionListener l) {
    actionListener = l;
  }

  /**
   * Holds one row's views; only mode 1 sets addIcon and only mode 0 sets deleteIcon.
   */
  final static class ViewHolder {

    ImageView icon;
    TextView  nameText;
    TextView  diffText;
    View      okLayout;
    TextView  addIcon;
    TextView  deleteIcon;
  }
  /**
   * delet is called after a tap in mode 0 and add after a tap in mode 1, both once setAPP has
   * received the tapped bean.
   */
  public interface WhiteListActionListener {
    void delet();
    void add();
  }

}
