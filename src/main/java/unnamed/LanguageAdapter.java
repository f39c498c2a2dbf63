/*
 * Lists language names from an array and shows a check icon only on the row at selectIndex. Each
 * inflated view keeps a LanguageViewHolder in its tag, so later binds skip the lookups.
 * setSelectIndex does not notify the list, so the new mark appears on the next redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class LanguageAdapter extends BaseAdapter {

    private String[] languages;
    private Context context;
    /**
     * Index of the row that shows the check icon. A negative or out-of-range index matches no
     * position, so no row is marked.
     */
    private int selectIndex = 0;

    public LanguageAdapter(Context context, String[] languages, int selectIndex) {
        this.languages = languages;
        this.context = context;
        this.selectIndex = selectIndex;
    }

    @Override
    public final int getCount() {
        return languages.length;
    }

    @Override
    public final Object getItem(int index) {
        return languages[index];
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup arg2) {
        LanguageViewHolder holder = null;
        // The holder is created once per inflated view, and a recycled view takes it back from its
        // tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.language_item_layout, null);
            holder = new LanguageViewHolder();
            holder.label = (TextView) view.findViewById(R.id.txt_lang);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.img_selected_lang);
            view.setTag(holder);
        } else {
            holder = (LanguageViewHolder) view.getTag();
        }
        // The icon image is set on every bind, and the next line decides whether it is visible.
        BatteryUtils.setSvg(holder.selectedIcon,context, R.xml.complete_icon, 32);
        holder.selectedIcon.setVisibility(selectIndex == position ? View.VISIBLE : View.GONE);
        holder.label.setText(languages[position]);
        return view;
    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    final class LanguageViewHolder {
        TextView label;
        ImageView selectedIcon;
    }

}
