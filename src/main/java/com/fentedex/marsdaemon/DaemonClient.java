/*
 * Chooses which service to start from the current process name: the persistent process starts the
 * assistant's service, and the assistant starts the persistent one, so whichever comes up first
 * brings up its partner. onAttachBaseContext is the only entry point. It reads the name from /proc
 * and builds an explicit Intent from the partner's SERVICE_NAME within this package.
 */
package com.fentedex.marsdaemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Two-process keep-alive: when one process of the pair comes up, it starts the service of the
 * other one, so that each process brings back the other. Called from Application.attachBaseContext.
 */
public class DaemonClient
{
    private final DaemonConfigurations mConfigurations;

    public DaemonClient(DaemonConfigurations configurations)
    {
        this.mConfigurations = configurations;
    }

    public void onAttachBaseContext(Context base)
    {
        // Without configurations nothing is started.
        if (mConfigurations == null)
        {
            return;
        }
        String processName = getProcessName();
        // Only the two processes of the pair take part; the main process starts nothing here.
        if (processName.equals(mConfigurations.PERSISTENT_CONFIG.PROCESS_NAME))
        {
            startService(base, mConfigurations.DAEMON_ASSISTANT_CONFIG);
        }
        else if (processName.equals(mConfigurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME))
        {
            startService(base, mConfigurations.PERSISTENT_CONFIG);
        }
    }

    private void startService(Context context, DaemonConfigurations.DaemonConfiguration other)
    {
        try
        {
            Intent intent = new Intent();
            // SERVICE_NAME must be a full class name, because ComponentName takes it as given.
            intent.setComponent(new ComponentName(context.getPackageName(), other.SERVICE_NAME));
            context.startService(intent);
        }
        catch (Exception e)
        {
            // Any failure to start the service is printed and ignored, so attaching never throws
            // from here.
            e.printStackTrace();
        }
    }

    /**
     * The application is not set up yet in attachBaseContext, so the name is read from /proc.
     */
    private static String getProcessName()
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = reader.readLine();
            // cmdline ends the process name with NUL bytes, which are stripped so equals() against
            // PROCESS_NAME can match.
            return line == null ? "" : line.trim().replace("\0", "");
        }
        catch (Exception e)
        {
            return "";
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
