/*
 * Runs as a scheduled job that asks the swipe manager to start its service, letting each job
 * through only when it was flagged as a manual start or when at least ten seconds have passed
 * since the last accepted timed run. The shared static flag and timestamp carry state between job
 * runs; the flag is cleared when it is used, so it admits one job.
 */
package com.quick.easyswipe.swipe.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.quick.easyswipe.swipe.SwipeManager;

import unnamed.LogConfig;

@TargetApi(21)
public class JobLocalService extends JobService {
    /**
     * Set elsewhere before scheduling; lets the next job skip the time check once.
     */
    public static boolean manualStart;
    /**
     * Starts at 0, so the first timed job always passes; manual starts leave it unchanged.
     */
    private static long lastCheckTime;

    @Override
    public boolean onStartJob(final JobParameters params) {
        boolean isOk = false;
        if (manualStart) {
            isOk = true;
            manualStart = false;
            if (LogConfig.enabled) Log.d("easy-swipe", "onStartJob manualStartJob:" + isOk);
        } else {
            long currentTime = System.currentTimeMillis();
            // ignore jobs fired within 10 seconds of the last accepted one
            if (currentTime - lastCheckTime < 10000) {
                isOk = false;
                if (LogConfig.enabled) Log.d("easy-swipe", "onStartJob check:" + isOk);
            } else {
                isOk = true;
                // Example: accepted at t, then t+4000 ms is rejected, and t+12000 ms is accepted
                // and becomes the new base.
                lastCheckTime = currentTime;
                if (LogConfig.enabled) Log.d("easy-swipe", "onStartJob check:" + isOk);
            }
        }

        if (isOk) {
            if (LogConfig.enabled) Log.d("easy-swipe", "onStartJob...");
            // Failures are only logged, so the job still ends normally.
            try {
                SwipeManager.getInstance().startService26();
                if (LogConfig.enabled) Log.d("easy-swipe", "JobLocalService startService!");
            } catch (Exception e) {
                if (LogConfig.enabled) Log.e("easy-swipe", "onStartJob e:" + e.getMessage());
            }
        }
        // False tells the system the work is already done, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (LogConfig.enabled) Log.d("easy-swipe", "onStopJob...");
        return false;
    }
}
