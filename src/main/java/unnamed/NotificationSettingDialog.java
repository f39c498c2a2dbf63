/*
 * Lets the user pick apps from a grid and saves the picks under "notification_filter_app" in local
 * settings, as the items' summary2 values joined with commas. The dialog works on the two lists it
 * is given, not on copies. A tap flips an item's checked flag and adds it to or removes it from
 * selectedApps, so the caller's lists change even if the user then cancels. Confirming writes the
 * preference, closes the dialog and then calls sortApp on the callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import java.util.List;

public final class NotificationSettingDialog extends Dialog {
    private List<SelectableItemBean> allApps;
    private List<SelectableItemBean> selectedApps;
    private GridView appGrid;
    private Context context;
    private PBApplication app;
    private SortCallback callback;

    public NotificationSettingDialog(Context context, List<SelectableItemBean> allApps, List<SelectableItemBean> selectedApps, SortCallback callback) {
        super(context, R.style.notification_setting_style);
        this.context = context;
        // The cast needs the application context to be a PBApplication; any other type throws
        // ClassCastException here.
        this.app = (PBApplication) this.context.getApplicationContext();
        this.allApps = allApps;
        this.selectedApps = selectedApps;
        this.callback = callback;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_notification_setting);

        appGrid = (GridView) findViewById(R.id.apps);
        // The adapter shows allApps, and the click handler indexes allApps by the same position,
        // so the two must stay the same list.
        NotificationSettingAdapter appAdapter = new NotificationSettingAdapter(this.context, this.allApps);

        this.appGrid.setAdapter(appAdapter);
        this.appGrid.setOnItemClickListener(new ItemClickHandler());
        TextView cancelButton = (TextView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NotificationSettingDialog.this.dismiss();
            }
        });
        TextView okButton = (TextView) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each entry is followed by a comma, the last one included. Values a and b give
                // "a,b,", and an empty selection stores "".
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < NotificationSettingDialog.this.selectedApps.size(); i++) {
                    sb.append(NotificationSettingDialog.this.selectedApps.get(i).summary2).append(",");
                }
                SharedPreferences.Editor sp = SharedPrefsProvider.getLocalSettingShared(NotificationSettingDialog.this.context).edit();
                // commit writes before it returns, so the new value is saved by the time sortApp
                // runs.
                sp.putString("notification_filter_app", sb.toString()).commit();

                dismiss();
                // callback is called without a null check, so the constructor must receive a
                // non-null one.
                callback.sortApp();
            }
        });

    }

    public interface SortCallback {
        void sortApp();
    }

    /**
     * Toggles the tapped item and keeps its checked flag and its place in selectedApps in step. It
     * redraws only the tapped cell's check box instead of refreshing the whole adapter.
     */
    public final class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapter, View view, int position, long row) {
            int resource_id = -1;
            Context context = NotificationSettingDialog.this.context;

            // The current flag decides the direction. A checked item becomes unchecked and is
            // removed; an unchecked item becomes checked and is added.
            if (NotificationSettingDialog.this.allApps.get(position).checked) {
                ((SelectableItemBean) NotificationSettingDialog.this.allApps.get(position)).checked = false;
                // List.remove uses equals and removes only the first match.
                NotificationSettingDialog.this.selectedApps.remove(NotificationSettingDialog.this.allApps.get(position));
                resource_id = R.xml.unselected_icon;
                // Draws the unselected icon at size 24, tinted with the gray color resource, into
                // this cell's check box.
                BatteryUtils.setbgSvg(view.findViewById(R.id.check_box), context, resource_id, 24, NotificationSettingDialog.this.context.getResources().getColor(R.color.gray));
            } else {
                ((SelectableItemBean) NotificationSettingDialog.this.allApps.get(position)).checked = true;
                // Appends to the end, so the saved comma list follows the order in which items
                // were selected.
                NotificationSettingDialog.this.selectedApps.add(NotificationSettingDialog.this.allApps.get(position));
                resource_id = R.xml.selected1_icon;
                // Draws the selected icon at size 24, tinted with the battery_green color
                // resource.
                BatteryUtils.setbgSvg(view.findViewById(R.id.check_box), context, resource_id, 24, NotificationSettingDialog.this.context.getResources().getColor(R.color.battery_green));
            }
            view.findViewById(R.id.check_box);
        }
    }
}
