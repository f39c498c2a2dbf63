/*
 * Holds the global configuration of the swipe menu in one shared instance: the Application, the
 * app-change receiver, the callbacks handed to other components, the ordered list of menu sections
 * and the custom function items. init must run first, because it stores the Application and
 * registers the receiver. getGlobalContext, getPkgName and the function list built by
 * customSwipeMenu all depend on that Application. getMenuItems lazily builds the default order of
 * tools, favorite and recent until customSwipeMenu replaces it. setLauncher attaches the service
 * to the receiver and registers the receiver first when needed.
 */
package unnamed;

import com.fentedex.battery.R;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.quick.easyswipe.swipe.AppChangeReceiver;
import com.quick.easyswipe.swipe.service.SwipeService;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenuManager {
    private static SwipeMenuManager instance = null;

    /**
     * Null until init, so until then getGlobalContext returns null and getPkgName returns "".
     */
    private Application application;

    /**
     * Receives package and configuration broadcasts; it is non-null only after a registration that
     * ran with an Application present.
     */
    private AppChangeReceiver receiver;

    /**
     * This class only stores the callbacks and hands them out through the getters; it never
     * invokes them itself.
     */
    private AddViewCallback floatingViewCallback;

    private SwipeViewCallback easySwipeViewCallback;

    private SwipeFunctionCallback easySwipeFunctionCallback;

    private ServerConfigCallback serverConfigCallback;

    private QuickSwitchCallback quickSwitchCallback;

    /**
     * Icon for the menu entry; it starts as swipe_ic_menu_function and each customSwipeMenu call
     * replaces it.
     */
    private int customMenuIconRes;

    /**
     * Built from the last non-null FunctionInfo list; it stays null until such a list is given.
     */
    private ArrayList<AppResourceItem> itemFunctions;

    /**
     * Public, and also written by customSwipeMenu and getMenuItems; it decides whether the extra
     * sections follow the first one.
     */
    public boolean singleMenu = false;
    private List<SwipeMenu.MenuType> menuItems;

    public SwipeMenuManager() {
        this.customMenuIconRes = R.drawable.swipe_ic_menu_function;
    }

    /**
     * Each call creates and registers a new receiver; setLauncher calls this only while receiver
     * is null.
     */
    private void registerReceivers() {
        if (this.application == null) {
            return;
        }

        this.receiver = new AppChangeReceiver(this.application);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // The package broadcasts carry a package: data URI and match only a filter that declares
        // that scheme.
        localIntentFilter.addDataScheme("package");
        this.application.registerReceiver(this.receiver, localIntentFilter);

        // These broadcasts have no data URI, and a filter with a data scheme would not match them,
        // so they get a second filter without one.
        IntentFilter localIntentFilter2 = new IntentFilter();
        localIntentFilter2.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
        localIntentFilter2.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
        localIntentFilter2.addAction("android.intent.action.LOCALE_CHANGED");
        localIntentFilter2.addAction("android.intent.action.CONFIGURATION_CHANGED");
        this.application.registerReceiver(this.receiver, localIntentFilter2);
    }

    public static SwipeMenuManager getInstance() {
        synchronized (SwipeMenuManager.class) {
            if (instance == null) {
                instance = new SwipeMenuManager();
            }
        }
        return instance;
    }

    /**
     * Always replaces the menu list. With functionInfos the function menu comes first and
     * singleMenu takes the given flag; with null the recent menu comes first and singleMenu keeps
     * its previous value. Tools and favorite (and, after the functions, recent) are appended only
     * when singleMenu is false, e.g. non-null infos with singleMenu true give just [MENU_FUNCTION].
     */
    public void customSwipeMenu(List<FunctionInfo> functionInfos, int iconRes, boolean singleMenu) {
        this.menuItems = new ArrayList<>();

        this.menuItems.clear();
        if (functionInfos != null) {
            this.menuItems.add(SwipeMenu.MenuType.MENU_FUNCTION);
            this.singleMenu = singleMenu;
        } else {
            this.menuItems.add(SwipeMenu.MenuType.MENU_RECENT);
        }

        if (!this.singleMenu) {
            this.menuItems.add(SwipeMenu.MenuType.MENU_TOOLS);
            this.menuItems.add(SwipeMenu.MenuType.MENU_FAVORITE);
            if (functionInfos != null) {
                // The functions take the first row; the recent apps keep a row after the others.
                this.menuItems.add(SwipeMenu.MenuType.MENU_RECENT);
            }
        }

        // When functionInfos is null, the previous function list is kept even though MENU_FUNCTION
        // is no longer in the menu.
        if (functionInfos != null) {
            this.itemFunctions = FunctionListBuilder.getFunctionList(this.getGlobalContext(), functionInfos);
        }
        this.customMenuIconRes = iconRes;
    }

    public int getCustomMenuIconRes() {
        return this.customMenuIconRes;
    }

    public SwipeFunctionCallback getEasySwipeFunctionCallback() {
        return this.easySwipeFunctionCallback;
    }

    public SwipeViewCallback getEasySwipeViewCallback() {
        return this.easySwipeViewCallback;
    }

    public AddViewCallback getFloatingViewCallback() {
        return this.floatingViewCallback;
    }

    public Context getGlobalContext() {
        if (this.application != null) {
            return this.application.getApplicationContext();
        }
        return null;
    }

    public ArrayList<AppResourceItem> getItemFunctions() {
        return this.itemFunctions;
    }

    /**
     * Synchronized so that two first calls cannot both build the default list. The list itself is
     * returned, not a copy, so every caller shares it and can change it.
     */
    public synchronized List<SwipeMenu.MenuType> getMenuItems() {
        if (this.menuItems == null) {
            this.menuItems = new ArrayList<>();
            this.menuItems.clear();
            this.menuItems.add(SwipeMenu.MenuType.MENU_TOOLS);
            this.menuItems.add(SwipeMenu.MenuType.MENU_FAVORITE);
            this.menuItems.add(SwipeMenu.MenuType.MENU_RECENT);
            this.singleMenu = false;
        }
        return menuItems;
    }

    public String getPkgName() {
        String selfPkgName = "";
        Context c = getGlobalContext();
        if (c == null) {
            selfPkgName = "";
        } else {
            selfPkgName = c.getPackageName();
        }
        if (DebugConfig.enabled) {
            Log.v("easy-swipe", "selfPkgName: " + selfPkgName);
        }
        return selfPkgName;
    }

    public QuickSwitchCallback getQuickSwitchCallback() {
        return this.quickSwitchCallback;
    }

    public ServerConfigCallback getServerConfigCallback() {
        return this.serverConfigCallback;
    }

    /**
     * True only after init with a non-null Application, because registerReceivers returns early
     * without one.
     */
    public boolean hasInitialized() {
        return this.receiver != null && this.application != null;
    }

    public void init(Application paramApplication) {
        this.application = paramApplication;
        registerReceivers();
    }

    public boolean isSingleMenu() {
        return this.singleMenu;
    }

    public void setEasySwipeFunctionCallback(SwipeFunctionCallback easySwipeFunctionCallback) {
        this.easySwipeFunctionCallback = easySwipeFunctionCallback;
    }

    public void setEasySwipeViewCallback(SwipeViewCallback easySwipeViewCallback) {
        this.easySwipeViewCallback = easySwipeViewCallback;
    }

    /**
     * Lets the service attach after init; returns null if no Application has been set, because
     * registration is skipped in that case.
     */
    public AppChangeReceiver setLauncher(SwipeService launcher) {
        if (this.receiver == null) {
            registerReceivers();
        }
        if (this.receiver != null) {
            this.receiver.initCallBack(launcher);
        }
        return this.receiver;
    }

    public void setQuickSwitchCallback(QuickSwitchCallback quickSwitchCallback) {
        this.quickSwitchCallback = quickSwitchCallback;
    }

    public void setServerConfigCallback(ServerConfigCallback serverConfigCallback) {
        this.serverConfigCallback = serverConfigCallback;
    }
}
