/*
 * Feeds a list of ScanItem to a list view, one plain TextView per row, showing the item's text at
 * full opacity when the item is finished and at half opacity otherwise.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The checks of the Wi-Fi security popup, one row each; a running check is shown dimmed. */
public class WifiScanAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ScanItem> list = new ArrayList<>();

    public WifiScanAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and no change is announced, so the caller must call
     * notifyDataSetChanged after this call or after editing the items.
     */
    public void setList(ArrayList<ScanItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast to TextView, which holds because every row this adapter creates
        // is a TextView.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        ScanItem item = list.get(position);
        view.setText(item.text);
        view.setAlpha(item.finished ? 1f : 0.5f);
        return view;
    }
}
