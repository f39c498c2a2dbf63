package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fentedex.battery.service.PowerBatteryRemoteService;

/**
 * Set up by PBApplication in the ":base" process. However that process was brought up (by its
 * service, the boot receiver or the keep-alive daemon's receiver), it makes sure the process's
 * PowerBatteryRemoteService runs, and sets up the easy-swipe module, whose service runs there too.
 */
public class RemoteProcessManager
{
    private static RemoteProcessManager instance;

    public static synchronized RemoteProcessManager getInstance()
    {
        if (instance == null)
        {
            instance = new RemoteProcessManager();
        }
        return instance;
    }

    public void init(Context context)
    {
        SwipeMenuManager.getInstance().init((Application) context.getApplicationContext());
        try
        {
            Intent intent = new Intent(context, PowerBatteryRemoteService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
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
