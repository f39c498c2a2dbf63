/*
 * Shows one app's detail popup for a battery list. It finds the app's running process to show its
 * memory, reads stored usage records through the IBatteryService to show its share of consumption,
 * and offers three actions. Adding the app to the white list writes a record, posts a
 * PackageChangedEvent and reports the item back through ItemDeleteListener. Ignoring only posts
 * the event, and OK just closes. Views and click handlers are bound in onCreate, so the listener
 * must be set before the user taps add.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.WhiteListBean;

import java.util.List;

public final class BatterySaverDialog extends Dialog {

    /**
     * The app whose details are shown; its packageName keys the process lookup, the record queries
     * and the white-list entry.
     */
    private AppPowerItem processInfo = null;
    private Context context = null;
    /**
     * Optional; when null, adding to the white list still saves and posts the event, but no list
     * item is removed.
     */
    ItemDeleteListener listener = null;
    private ImageView appIcon;
    private TextView titleText;
    private TextView scaleText;
    private View ignoreLayout;
    /**
     * Used for the record lookups and the white-list write; its lookups can throw RemoteException.
     */
    IBatteryService dao = null;
    private View addLayout;
    private ImageView addIcon;
    private ImageView addIconSecondary;

    public void setListener(ItemDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the ProcessCleanDialog style and clears the window background so only the layout's own
     * background shows.
     */
    public BatterySaverDialog(Context context, AppPowerItem processInfo, IBatteryService dao) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.processInfo = processInfo;
        this.dao = dao;


    }

    /**
     * 列表项删除回调
     */
    public interface ItemDeleteListener {
        void delItem(AppPowerItem item);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_dialog);
        appIcon = (ImageView) findViewById(R.id.battery_saver_dialog_title_image);
        titleText = (TextView) findViewById(R.id.battery_saver_dialog_title_text);
        scaleText = (TextView) findViewById(R.id.battery_saver_dialog_scale_text);
        addLayout = findViewById(R.id.battery_saver_dialog_add_layout);
        ignoreLayout = findViewById(R.id.battery_saver_dialog_ignore_for_this_layout);
        addIcon = (ImageView) findViewById(R.id.img_add);
        BatteryUtils.setSvg(addIcon, context, R.xml.add_icon, 16);
        addIconSecondary = (ImageView) findViewById(R.id.img_add_);
        BatteryUtils.setSvg(addIconSecondary, context, R.xml.add_icon, 16);
        TextView memoryText = (TextView) findViewById(R.id.memory_info);
        ActivityManager m = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = m.getRunningAppProcesses();
        // -1 marks "not running". Only a process whose name equals the package name counts, and if
        // several match, the last pid wins.
        int pid = -1;
        String pkgName = this.processInfo.packageName;// 包名
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (pkgName.equals(appProcess.processName)) {
                pid = appProcess.pid;
            }
        }

        // With no matching process, memory reads "N/A" instead of a size.
        if (pid == -1) {
            memoryText.setText(getContext().getString(R.string.memory) + ": N/A");
        } else {
            // formatFileSize renders the byte count with a unit suffix.
            long memory = AppUtils2.getMemorySizebyPid(context, pid);
            memoryText.setText(getContext().getString(R.string.memory) + ": " + Formatter.formatFileSize(context, memory));
        }


        // Falls back to the platform's default app icon when no icon is found for the package.
        Drawable drawable = BatteryUtils.getPackageIcon(context, processInfo.packageName);

        if (drawable != null) {
            appIcon.setImageDrawable(drawable);
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        titleText.setText(processInfo.appName);

        // These stay null if the service throws, which sends the display to the N/A branch below.
        BatteryBean deviceBean = null;
        BatteryBean selfBean = null;
        BatteryBean appBean = null;

        try {
            appBean = dao.findBatteryBeanByPkgName(processInfo.packageName);
            // The second lookup is this app's own record, and uid -1 gives the device-wide record.
            selfBean = dao.findBatteryBeanByPkgName("com.fentedex.battery");
            deviceBean = dao.findBatteryBeanByUid(-1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Without the app's record or the device's record, no rate can be computed.
        if (deviceBean == null || appBean == null) {
            scaleText.setText(getContext().getString(R.string.consumption_rate) + " N/A");
        } else {
            // With no own record, the share is the app's startTime over the device's. Otherwise
            // this app's own value is subtracted from the device total first, and that branch
            // leaves 0 when the device value is not positive. Example: app 30, device 400 and own
            // 100 give 30 / 300 = 0.1, shown as " 10.0" inside the percent_s string.
            float scale = 0.0f;

            if (selfBean == null) {
                scale = (float) appBean.startTime / deviceBean.startTime;
            } else {
                if (deviceBean.startTime > 0)
                    scale = (float) appBean.startTime / (deviceBean.startTime - selfBean.startTime);
            }
            scaleText.setText(getContext().getString(R.string.consumption_rate) + context.getString(R.string.percent_s, String.format(" %.1f", scale * 100)));
        }


        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then saves the entry with type 203 and the description text as
                // given.
                dismiss();
                WhiteListBean temp = new WhiteListBean();
                temp.setDescription("扫描添加");
                temp.setPackageinfo(processInfo.packageName);
                temp.setTimestamp(System.currentTimeMillis());
                temp.setType(203);
                // A failed write is only logged; the event and the callback below still run.
                try {
                    dao.addWhiteList(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Subscribers are told the package changed, then the caller drops the item from
                // its list.
                EventBus.getDefault().post(new PackageChangedEvent(processInfo.packageName));
                if (listener != null)
                    listener.delItem(processInfo);
            }
        });

        ignoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring saves nothing; it only notifies subscribers before closing.
                EventBus.getDefault().post(new PackageChangedEvent(processInfo.packageName));
                dismiss();
            }
        });

        findViewById(R.id.ok_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

    }

}
