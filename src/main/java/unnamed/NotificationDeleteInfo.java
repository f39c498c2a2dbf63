/*
 * Plain serializable holder; the constructor leaves key null for the sender to set when it has
 * one.
 */
package unnamed;

import java.io.Serializable;

/**
 * Which status-bar notification to remove: sent in the extra "delete_notification" of
 * ACTION_DELETE_NOTIFICATION to NotificationMonitorService. The key is set from API 21.
 */
public class NotificationDeleteInfo implements Serializable {
    public String packageName;
    public String tag;
    public int id;
    public String key;

    public NotificationDeleteInfo(String packageName, String tag, int id) {
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
    }
}
