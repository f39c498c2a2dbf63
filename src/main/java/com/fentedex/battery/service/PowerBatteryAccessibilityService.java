package com.fentedex.battery.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * The saver's strong mode: while an app's details page is open, it presses "Force stop" and then
 * the "OK" of the confirm dialog, so the app stops even when killBackgroundProcesses can't do it.
 */
public class PowerBatteryAccessibilityService extends AccessibilityService {

    private static final String[] FORCE_STOP_TEXTS = {"Force stop", "FORCE STOP", "强行停止", "結束運作"};
    private static final String[] CONFIRM_TEXTS = {"OK", "确定", "確定"};

    /** True when the user has switched this service on in the accessibility settings. */
    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, PowerBatteryAccessibilityService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String service : splitter) {
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the accessibility settings; false when no screen could be opened. */
    public static boolean showAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (!click(root, FORCE_STOP_TEXTS)) {
            click(root, CONFIRM_TEXTS);
        }
    }

    // Clicks the first enabled node showing one of the texts, or its clickable parent.
    private boolean click(AccessibilityNodeInfo root, String[] texts) {
        for (String text : texts) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                AccessibilityNodeInfo target = node;
                while (target != null && !target.isClickable()) {
                    target = target.getParent();
                }
                if (target != null && target.isEnabled()) {
                    return target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}
