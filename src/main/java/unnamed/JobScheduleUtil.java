/*
 * Schedules and cancels a persisted periodic job that runs JobLocalService, but only on API level
 * O (26) and later; older versions do nothing. Both methods use the same job id, so cancel targets
 * the job that was scheduled. Any failure is swallowed and is logged only in debug mode.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quick.easyswipe.swipe.service.JobLocalService;

public final class JobScheduleUtil {
    public static void startScheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Scheduling again with an id already in use replaces the existing job. The period
                // of 15 × 60 × 1000 = 900,000 ms is 15 minutes, the shortest period JobScheduler
                // allows, and setPersisted keeps the job across reboots.
                scheduler.schedule(new JobInfo.Builder(12121,
                        new ComponentName(context.getPackageName(),
                                JobLocalService.class.getName())).setPeriodic(15 * 60 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build());
                if (DebugConfig.enabled)
                    Log.d("easy-swipe", "JobServiceUtil startScheduleJob!");
            } catch (Exception e) {
                if (DebugConfig.enabled)
                    Log.d("easy-swipe", "JobServiceUtil startScheduleJob fail");
                if (DebugConfig.enabled)
                    Log.e("easy-swipe", e.getMessage());
            }
        }
    }
    public static void stopScheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.cancel(12121);
                if (DebugConfig.enabled)
                    Log.d("easy-swipe", "JobServiceUtil stopScheduleJob!");
            } catch (Exception e) {
                if (DebugConfig.enabled)
                    Log.d("easy-swipe", "JobServiceUtil stopScheduleJob fail");
                if (DebugConfig.enabled)
                    Log.e("easy-swipe", e.getMessage());
            }
        }
    }
}
