package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import java.io.Serializable;

/**
 * 通知实体类 - 封装单条通知的核心信息
 * 功能：存储通知的基本属性（包名、图标、标题、内容、是否可清除等）、设置类通知标记、PendingIntent
 * 作用：作为通知的数据载体，实现可序列化
 */
public final class NotificationItem implements Serializable {

    /** 通知所属应用的包名 */
    private String packageName;
    /** 通知原始对象 */
    private StatusBarNotification notification;
    /** 通知PendingIntent */
    private PendingIntent pendingIntent;
    /** 通知图标 */
    private Bitmap notificationIcon;
    /** 是否为设置类通知 */
    private boolean settings = false;
    /** 通知是否可清除 */
    private boolean clearable;
    /** 通知标题 */
    private String notificationTitle;
    /** 通知内容 */
    private String notificationContent;

    /**
     *读取通知对象
     * @return：StatusBarNotification通知原始对象
     */
    public final StatusBarNotification getNotification() {
        return notification;
    }

    /**
     *读取通知内容
     * @return：通知内容
     */
    public final String getNotificationContent() {
        return notificationContent;
    }

    /**
     *读取通知图标
     * @return：Bitmap通知图标
     */
    public final Bitmap getNotificationIcon() {
        return notificationIcon;
    }

    /**
     *读取通知标题
     * @return：通知标题
     */
    public final String getNotificationTitle() {
        return notificationTitle;
    }

    /**
     *读取包名
     * @return：应用包名
     */
    public final String getPackageName() {
        return packageName;
    }

    /**
     *读取PendingIntent
     * @return：通知关联的PendingIntent
     */
    public final PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /** @return 判断通知是否可清除 */
    public final boolean isClearable() {
        return clearable;
    }

    /** @return 判断是否为设置类通知 */
    public final boolean isSettings() {
        return settings;
    }

    /**
     *写入可清除标记
     * @param clearable 是否可清除
     */
    public final void setIsClearable(boolean clearable) {
        this.clearable = clearable;
    }

    /**
     *写入设置通知标记
     * @param settings 是否为设置通知
     */
    public final void setIsSettings(boolean settings) {
        this.settings = settings;
    }

    /**
     *写入通知对象
     * @param statusBarNotification 原始通知对象
     */
    public final void setNotification(StatusBarNotification statusBarNotification) {
        notification = statusBarNotification;
    }

    /**
     *写入通知内容
     * @param content 通知内容
     */
    public final void setNotificationContent(String content) {
        notificationContent = content;
    }

    /**
     *写入通知图标
     * @param bitmap 通知图标Bitmap
     */
    public final void setNotificationIcon(Bitmap bitmap) {
        notificationIcon = bitmap;
    }

    /**
     *写入通知标题
     * @param title 通知标题
     */
    public final void setNotificationTitle(String title) {
        notificationTitle = title;
    }

    /**
     *写入包名
     * @param packageName 应用包名
     */
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     *写入PendingIntent
     * @param pendingIntent 通知PendingIntent
     */
    public final void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
