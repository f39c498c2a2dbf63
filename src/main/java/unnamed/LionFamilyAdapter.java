/*
 * Shows promotional app entries from a list of PromoAdInfo. Each logo is loaded from its URL
 * through AQuery, and the title is shown as the name. The button reads "use now" when the package
 * is already installed; otherwise it shows the entry's own button text. getItem returns null, so
 * items cannot be read back through the adapter.
 */
package unnamed;

import com.androidquery.AQuery;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentedex.battery.R;

import java.util.List;

public final class LionFamilyAdapter extends BaseAdapter {

    private Context context;
    private List<PromoAdInfo> apps;
    /**
     * Replaced on each getView call, so it only wraps the last row bound.
     */
    private AQuery itemWrapper;
    public LionFamilyAdapter(Context context, List<PromoAdInfo> data) {
        this.context = context;
        this.apps = data;
    }

    @Override
    public final int getCount() {
        // A null list gives zero rows.
        if(apps == null) return 0;
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }


    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {

        View resultView = view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;
        if (resultView == null) {
            resultView = inflater.inflate(R.layout.item_lion_family, null);
        }

        itemWrapper = new AQuery(resultView);
        PromoAdInfo item = apps.get(position);
        try {
            // AQuery loads the logo with its memory cache off and its file cache on.
            itemWrapper.id(R.id.lion_app_logo).image(item.logoUrl, false, true);
            itemWrapper.id(R.id.lion_app_name).text(item.title);
            if (AppUtils.isAppInstalled(context, item.packageName)) {
                itemWrapper.id(R.id.lion_app_btn).text(context.getString(R.string.use_now));
            } else {
                // If the entry has no button text, the button keeps the text already there, either
                // the layout default or a recycled row's text.
                if (!TextUtils.isEmpty(item.buttonText))
                    itemWrapper.id(R.id.lion_app_btn).text(item.buttonText);
            }
        } catch (Exception e) {
            // Errors while binding are logged, and the partly bound view is still returned.
            e.printStackTrace();
        }

        return resultView;
    }


}
