/*
 * Wires the swipe panel and starts the remote service, both in one call to init. init first hands
 * the application context to SwipeMenuManager. It then builds one FunctionInfo per route, using
 * the route's array index as its id, so the click callback can map that id back to routes[id] and
 * open SplashActivity with that route. Only after the panel is set up does it start the service. A
 * failing start is printed and swallowed, so init never throws from that step.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Set up by PBApplication in the ":base" process. However that process was brought up (by its
 * service, the boot receiver or the keep-alive daemon's receiver), it makes sure the process's
 * PowerBatteryRemoteService runs, and sets up the easy-swipe module, whose service runs there too,
 * with the app's functions on its panel.
 */
public class RemoteProcessManager
{
    /**
     * Created lazily by the synchronized getInstance, so each process has one manager.
     */
    private static RemoteProcessManager instance;

    public static synchronized RemoteProcessManager getInstance()
    {
        if (instance == null)
        {
            instance = new RemoteProcessManager();
        }
        return instance;
    }

    /**
     * The application context must be an Application, or the cast throws ClassCastException before
     * the service is started.
     */
    public void init(Context context)
    {
        final Context app = context.getApplicationContext();
        SwipeMenuManager.getInstance().init((Application) app);
        // The app's functions on the swipe panel, each opened through SplashActivity's "swipe" routes.
        final String[] routes = {"charge_show", "applock", "memory_boost", "battery_cooler", "junk_clean", "battery_saver"};
        // routes, icons and titles are parallel arrays: entry i of each describes the same
        // function, so all three must keep the same length and order. For example, id 2 is
        // memory_boost with ico_speed_test and its memory-boost title.
        int[] icons = {R.drawable.ic_charge_show_placeholder, R.drawable.app_locked, R.drawable.ico_speed_test,
                R.drawable.temperature_value_first, R.drawable.junk_clean, R.drawable.notification_saver_icon};
        int[] titles = {R.string.swipe_function_charge_show, R.string.swipe_function_applock, R.string.swipe_function_memory_boost,
                R.string.swipe_function_battery_cooler, R.string.swipe_function_junk_clean, R.string.swipe_function_battery_saver};
        List<FunctionInfo> functions = new ArrayList<>();
        for (int i = 0; i < routes.length; i++)
        {
            // The id is the index i, and onFunctionClick uses that id to index routes.
            functions.add(new FunctionInfo(i, icons[i], titles[i], R.drawable.swipe_angle_item_bg));
        }
        SwipeMenuManager.getInstance().customSwipeMenu(functions, R.drawable.swipe_ic_menu_function, false);
        SwipeMenuManager.getInstance().setEasySwipeFunctionCallback(new SwipeFunctionCallback()
        {
            @Override
            public void onFunctionClick(int id)
            {
                // An application context has no activity task, so FLAG_ACTIVITY_NEW_TASK is
                // required for startActivity to succeed.
                app.startActivity(new Intent(app, SplashActivity.class).putExtra("from", "swipe")
                        .putExtra("to", routes[id]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        try
        {
            Intent intent = new Intent(context, PowerBatteryRemoteService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // From Android O on, startService from the background is refused, so
                // startForegroundService is used there instead.
                context.startForegroundService(intent);
            }
            else
            {
                context.startService(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
