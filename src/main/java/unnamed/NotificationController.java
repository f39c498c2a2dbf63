/*
 * Contract for a notification component: attach and detach from a context, toggle, refresh, show,
 * and set language and color.
 */
package unnamed;

import android.content.Context;

public interface NotificationController {

    public void notificationRefresh();

    public void notificationSwitcher(boolean enabled);

    public void register(Context context);

    public void unregister();

    public void setLanguage(String lan);

    public void showNotification();

    public void updateColor(boolean isToolKitOpen);


}
