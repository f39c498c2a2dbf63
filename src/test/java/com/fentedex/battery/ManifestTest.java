/*
 * Resolves the launcher activity and the remote service through Robolectric's package manager and
 * reads the app name string, checking that the built manifest and resources are the ones the test
 * environment loads.
 */
package com.fentedex.battery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest and resource package that the build makes are what Robolectric reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestTest {

    @Before
    public void resetSharedState() {
        // Clears what TestState keeps across tests before each run.
        TestState.reset();
    }

    @Test
    public void launcherIsSplashAndRemoteServiceRunsInBaseProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to the app's own package, finds the activity
        // the home screen would start.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals("com.fentedex.battery.activity.SplashActivity", info.activityInfo.name);

        ServiceInfo service = context.getPackageManager().getServiceInfo(new ComponentName(context,
                "com.fentedex.battery.service.PowerBatteryRemoteService"), PackageManager.GET_META_DATA);
        // The service runs in the separate process named by the package plus the :base suffix.
        assertEquals("com.fentedex.battery:base", service.processName);
        assertEquals("Battery Saver", context.getString(R.string.app_name));
    }
}
