/*
 * Static pass-throughs that keep no state: the on/off flag goes to EasySwipeSettings, and each
 * service call goes to SwipeManager's singleton with true.
 */
package unnamed;

import com.quick.easyswipe.swipe.SwipeManager;

/**
 * What the remote service needs of the easy-swipe module: the on/off setting and the service that
 * draws the swipe panel.
 */
public final class SwipeApi {

    public static void toggleEasySwipe(boolean isOn) {
        EasySwipeSettings.toggleEasySwipe(isOn);
    }

    public static void tryStartService26() {
        SwipeManager.getInstance().tryStartService26(true);
    }

    public static void restartService26() {
        SwipeManager.getInstance().tryRestartService26(true);
    }

    public static void stopService() {
        SwipeManager.getInstance().stopService();
    }
}
