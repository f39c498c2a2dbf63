/*
 * Builds the rows of a notification list, in which each item becomes either a settings prompt row
 * or a row for one posted notification; each call inflates a fresh row. Tapping the settings row
 * opens the system notification-listener settings screen, posts a NotificationSettingsEvent on the
 * default EventBus and then calls unLock on the callback. Tapping a notification row fires its
 * pending intent, or launches its package if that fails, and also calls unLock. The delete button
 * does not remove anything itself: it broadcasts a delete request carrying the notification's
 * package, tag, id and, on API 21 and later, its key.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.view.SwitchView;

import java.util.List;

/**
 * Suppresses the NewApi lint check for the whole class; the one call limited by level, getKey, is
 * guarded by an explicit SDK_INT check below.
 */
@SuppressLint("NewApi")
public final class NotificationListAdapter2 extends BaseAdapter {

    /**
     * getCount treats a null list as empty, but getView indexes this list directly, so it must be
     * non-null whenever rows are built.
     */
    private List<NotificationItem> notifications;
    private Activity activity;
    /**
     * unLock is called after a tap on the settings row or on a notification row, but not after the
     * delete button.
     */
    private NotificationCallback lockController;
    private ImageView iconView;
    public NotificationListAdapter2(Activity act, List<NotificationItem> notifications,
            NotificationCallback controller) {
        this.activity = act;
        this.notifications = notifications;
        this.lockController = controller;
    }

    @Override
    public int getCount() {
        if (notifications == null)
            return 0;

        return notifications.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Precondition: position is below notifications.size(); the list view only asks for
        // positions under getCount.
        NotificationItem nm = notifications.get(position);
        
        View v;
        if(nm.isSettings()){
            // Settings rows get their own layout and show only a switch and a description, not
            // notification data.
            v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notification_settings_item, null);
            SwitchView settingBtn = (SwitchView)v.findViewById(R.id.img_settings_btn);
            // The switch is reset to off each time this row is built.
            settingBtn.setOpened(false);
            View layout = v.findViewById(R.id.layout_notification_settings);
            iconView = (ImageView)v.findViewById(R.id.notification_icon);
            // Order on click: the settings screen is started for a result, then the event is
            // posted, then the callback is unlocked.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    activity.startActivityForResult(intent, 10013);
                    EventBus.getDefault().post(new NotificationSettingsEvent());
                    lockController.unLock();
                }
            });
            TextView content = (TextView)v.findViewById(R.id.notification_text);
            // fromHtml lets the description string resource carry markup such as bold text.
            content.setText(Html.fromHtml(activity.getString(R.string.get_notification_access_desc)));
        }else {
            v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_notification_item, null);
            
            ImageView icon = (ImageView)v.findViewById(R.id.notification_icon);
            TextView title = (TextView)v.findViewById(R.id.notification_title);
            TextView content = (TextView)v.findViewById(R.id.notification_text);
            View notificationItem = v.findViewById(R.id.notification_item);
            View deleteBtn = v.findViewById(R.id.delete_btn);
            
            Bitmap bitmap = nm.getNotificationIcon();
            // A missing notification bitmap falls back to the icon of the package that posted it.
            if(bitmap!=null){
                icon.setImageBitmap(bitmap);
            }else{
                icon.setImageDrawable(BatteryUtils.getPackageIcon(activity, nm.getPackageName())); 
            }
            title.setText(nm.getNotificationTitle());
            // Content is skipped when it is null or the literal text "null" in any case, e.g.
            // "NULL", leaving the text view as the layout defines it.
            if(!(nm.getNotificationContent() == null || "null".equals(nm.getNotificationContent().toLowerCase()))){
                content.setText(nm.getNotificationContent());
            }
            // The item travels in the view's tag, and the listener reads it back and checks its
            // type before opening it.
            notificationItem.setTag(nm);
            notificationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object obj = view.getTag();
                    if(obj instanceof NotificationItem){
                        startApp((NotificationItem)obj);
                        lockController.unLock();
                    }
                }
            }); 
            
            // Only clearable notifications show a delete button; for the rest it is GONE, so it
            // takes no space.
            if(nm.isClearable()){
                deleteBtn.setVisibility(View.VISIBLE);
            }else{
                deleteBtn.setVisibility(View.GONE);
            }
            // If getNotification returns null, the instanceof check in the listener fails and the
            // click does nothing.
            deleteBtn.setTag(nm.getNotification());
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object obj = view.getTag();
                    if(obj instanceof StatusBarNotification){
                        try {
							Intent intent = new Intent("com.fentedex.battery.ACTION_DELETE_NOTIFICATION");
                            
                            StatusBarNotification notification = ((StatusBarNotification)obj);
                            
                            NotificationDeleteInfo info = new NotificationDeleteInfo(notification.getPackageName(),notification.getTag(),notification.getId());
                            
                            // getKey exists only from API 21, so older devices send the request
                            // without a key.
                            if (Build.VERSION.SDK_INT >= 21) {
                                info.key = notification.getKey();
                            }
                            
                            intent.putExtra("delete_notification", info);
                            // Any exception while building or sending the broadcast is printed and
                            // the click is dropped.
                            activity.sendBroadcast(intent);
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                    }
                }
            }); 
        }
        
    
        return v;
    }
    
    /**
     * Sends the item's pending intent; any exception from that call, such as a null or cancelled
     * intent, falls back to launching the app by package name.
     */
    public void startApp(NotificationItem item){  
        try {
            item.getPendingIntent().send();
        }catch(Exception e){
            AppUtils2.startAppWithPackageName(activity, item.getPackageName());
        }
   
    }
}
