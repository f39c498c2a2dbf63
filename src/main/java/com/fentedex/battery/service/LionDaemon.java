package com.fentedex.battery.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service of the keep-alive pair's ":daemon" process. It holds no work of its own: while it
 * runs, its process stays up, and that process's DaemonClient (in PBApplication.attachBaseContext)
 * starts PowerBatteryRemoteService again in ":base".
 */
public class LionDaemon extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }
}
