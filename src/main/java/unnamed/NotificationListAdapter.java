/*
 * Builds the rows of a notification list. A row whose item is a settings entry asks the user to
 * open the system notification-listener settings. Every other row shows a notification's icon,
 * title and text, opens it on tap and has a delete button when the notification is clearable.
 * Before opening anything, a tap tells whichever charging activity hosts the adapter to update its
 * unlock time. The settings page is started for result with requestCode, which closeSettingPage
 * uses to finish it, and scNotify keeps the settings row's icon for iconAnimation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeLightning.ChargeLightningActivity;
import com.fentedex.battery.activity.QuickChargingActivity;
import com.fentedex.battery.activity.chargeFingerGyroscope.ChargeFingerGyroscopeActivity;
import com.fentedex.battery.activity.chargeFullScGif.ChargeFullScGifActivity;
import com.fentedex.battery.view.SwitchView;

import java.util.List;

@SuppressLint("NewApi")
public final class NotificationListAdapter extends BaseAdapter {
  private List<NotificationItem> notifications;
  private Context                context;
  /**
   * One request code is shared by startActivityForResult in the settings click and finishActivity
   * in closeSettingPage, so both refer to the same launched page.
   */
  private int                    requestCode = 9;
  /**
   * Icon of the most recently inflated settings row; it stays null until such a row is drawn, and
   * iconAnimation does nothing before then.
   */
  private ImageView scNotify ;
  public NotificationListAdapter(Context context, List<NotificationItem> notifications) {
    this.notifications = notifications;
    this.context = context;
  }
    public final void closeSettingPage() {
        try {
            // The cast requires the context to be an Activity; any failure, a ClassCastException
            // included, is only logged.
            if(context != null) ((Activity)context).finishActivity(requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  public final int getCount() {
    if (notifications == null) return 0;
    return notifications.size();
  }


  /**
   * Rows read their data directly from the list in getView, so this returns null and getItemId
   * returns 0 for every position.
   */
  public final Object getItem(int position) {
    return null;
  }


  public final long getItemId(int position) {
    return 0;
  }

  @SuppressLint("NewApi")
  public final View getView(int position, View convertView, ViewGroup parent) {
    // No null check here: getCount returns 0 for a null list, so getView is only reached when the
    // list exists.
    final NotificationItem item = notifications.get(position);

    if (item.isSettings()) {
        
      LayoutInflater layoutInflater = (LayoutInflater)(context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      // convertView is ignored and a fresh view is inflated on each call, because the two row
      // kinds use different layouts and a recycled view could be of the wrong kind.
      convertView = layoutInflater.inflate(R.layout.adapter_notification_settings_item, null);
      SwitchView sv = (SwitchView) convertView.findViewById(R.id.img_settings_btn);
        // The row's switch is drawn off here, while the guide toast shows the same switch turned
        // on.
        sv.setOpened(false);
        View viewItem = convertView.findViewById(R.id.layout_notification_settings);
        scNotify = (ImageView) convertView.findViewById(R.id.notification_icon);
        viewItem.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                try {
                    // Only these four activity types get the unlock-time update; any other context
                    // skips it. An exception from the service call is logged and the settings page
                    // still opens.
                    if (context instanceof QuickChargingActivity) {
                        ((QuickChargingActivity) context).remoteService.updateUnLockTime(1);
                    } else if (context instanceof ChargeLightningActivity) {
                        ((ChargeLightningActivity) context).remoteService.updateUnLockTime(1);
                    } else if (context instanceof ChargeFingerGyroscopeActivity) {
                        ((ChargeFingerGyroscopeActivity) context).userService.updateUnLockTime(1);
                    } else if (context instanceof ChargeFullScGifActivity) {
                        ((ChargeFullScGifActivity) context).userService.updateUnLockTime(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent;

                // Started for result so closeSettingPage can later finish this page by
                // requestCode.
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                ((Activity) context).startActivityForResult(intent, requestCode);
                // The guide toast is shown right after the settings page is launched, so it
                // appears over that page.
                Toast toast = settingGuildmakeToast(context);
                toast.show();
            }
        });
        TextView tv2 = (TextView) convertView.findViewById(R.id.notification_text);
        String text = context.getString(R.string.get_notification_access_desc);
        // Html.fromHtml lets the string resource carry markup such as bold text.
        tv2.setText(Html.fromHtml(text));
    } else {
      LayoutInflater layoutInflater = (LayoutInflater)(context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      convertView = layoutInflater.inflate(R.layout.adapter_notification_item, null);

      ImageView icon = (ImageView)convertView.findViewById(R.id.notification_icon);
      TextView title = (TextView)convertView.findViewById(R.id.notification_title);
      TextView text = (TextView)convertView.findViewById(R.id.notification_text);
      View viewItem = convertView.findViewById(R.id.notification_item);
      View delBtn = convertView.findViewById(R.id.delete_btn);

      // The notification's own bitmap is preferred; without one, the app icon for its package is
      // used.
      Bitmap bitmap_Icon = item.getNotificationIcon();
      if (bitmap_Icon != null) {
        icon.setImageBitmap(bitmap_Icon);
      } else {
        icon.setImageDrawable(BatteryUtils.getPackageIcon(context, item.getPackageName()));
      }
      title.setText(item.getNotificationTitle());
      // Content is set only when it is non-null and not the literal word null in any letter case,
      // so "NULL" is skipped too and the text view keeps its layout default.
      if (item.getNotificationContent() != null && !"null".equals(item.getNotificationContent().toLowerCase()))
        text.setText(item.getNotificationContent());

      // The tag carries the item so the click handler reads it from the clicked view.
      viewItem.setTag(item);
      viewItem.setOnClickListener(new View.OnClickListener() {
        public final void onClick(final View v) {
          Object tag = v.getTag();
          if (tag instanceof NotificationItem) {
            NotificationItem n = (NotificationItem)tag;
              startApp(n);
          }
        }
      });
      if (item.isClearable()) {
        delBtn.setVisibility(View.VISIBLE);
      } else {
        delBtn.setVisibility(View.GONE);
      }

      // The tag is the StatusBarNotification; the instanceof check below skips the delete when the
      // tag is null or of another type.
      delBtn.setTag(item.getNotification());
      delBtn.setOnClickListener(new View.OnClickListener() {

        public final void onClick(View v) {
          Object tag = v.getTag();
          if (tag instanceof StatusBarNotification) {
            try {
              // The broadcast carries the package, tag and id that identify the notification; this
              // adapter does not cancel the notification itself.
              Intent intent = new Intent("com.fentedex.battery.ACTION_DELETE_NOTIFICATION");
              StatusBarNotification n = (StatusBarNotification)tag;
              NotificationDeleteInfo delInfo =
                  new NotificationDeleteInfo(n.getPackageName(), n.getTag(), n.getId());
              // StatusBarNotification.getKey exists only from API 21, so older devices send only
              // package, tag and id.
              if (Build.VERSION.SDK_INT >= 21) {
                delInfo.key = n.getKey();
              }
              intent.putExtra("delete_notification", delInfo);
              context.sendBroadcast(intent);
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        }
      });
    }
    return convertView;
  }

  /**
   * Waits 2000 ms, then turns the settings icon to a Y rotation of 360 degrees over 1700 ms. new
   * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
   */
  public final void iconAnimation() {
    if (scNotify != null)
      new Handler().postDelayed(new Runnable() {
        public void run() {
          scNotify.animate().rotationY(360).setDuration(1700).start();
        }
      }, 2000);
  }
  /**
   * Builds a long-duration toast with a custom layout, placed at the bottom at full width, whose
   * switch is shown switched on.
   */
  public final Toast settingGuildmakeToast(Context context){
      Toast toast = new Toast(context);
      LayoutInflater layoutInflater = (LayoutInflater)(context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      View inflate = layoutInflater.inflate(R.layout.setting_package_uasestate_authorize, null);
      SwitchView sv = (SwitchView) inflate.findViewById(R.id.switch_total);
      sv.setOpened(true);
      toast.setView(inflate);
      toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
      toast.setDuration(Toast.LENGTH_LONG);

      return toast;
  }

    /**
     * Any exception here, whether from the unlock-time update, a null PendingIntent or a cancelled
     * one, falls back to launching the app by package name. An exception from the update also
     * skips sending the PendingIntent.
     */
    public final void startApp(NotificationItem item) {
        try {
            if (context instanceof QuickChargingActivity) {
                ((QuickChargingActivity) context).remoteService.updateUnLockTime(1);
            } else if (context instanceof ChargeLightningActivity) {
                ((ChargeLightningActivity) context).remoteService.updateUnLockTime(1);
            } else if (context instanceof ChargeFingerGyroscopeActivity) {
                ((ChargeFingerGyroscopeActivity) context).userService.updateUnLockTime(1);
            } else if (context instanceof ChargeFullScGifActivity) {
                ((ChargeFullScGifActivity) context).userService.updateUnLockTime(1);
            }
            item.getPendingIntent().send();
        } catch (Exception e1) {
            startAppWithPackageName(context, item.getPackageName());
        }
    }

    /**
     * Scans every launcher activity and keeps the last one whose package matches. With no match
     * the class name stays null, ComponentName throws, and the exception is only logged, so
     * nothing launches.
     */
    public final void startAppWithPackageName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            String className = null;
            for (int i = 0; i < apps.size(); i++) {
                ResolveInfo ri = apps.get(i);
                if (ri.activityInfo.packageName.equals(packageName))
                    className = ri.activityInfo.name;
            }
            ComponentName cn = new ComponentName(packageName, className);

            Intent it = new Intent();
            it.setComponent(cn);
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context and opens the
            // other app in its own task.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
