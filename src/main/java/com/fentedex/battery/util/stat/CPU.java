/*
 * Each execute call reads the total CPU ticks and, for every running app process, that process's
 * own ticks, summing them per uid. It divides each uid's growth since the previous call by the
 * growth of the total, then stores this call's values as the new baseline. The first call only
 * primes the baseline and returns an empty snapshot, so the shares depend on execute being called
 * repeatedly.
 */
package com.fentedex.battery.util.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.FileReader;

import unnamed.PowerData;
import unnamed.PowerModel;
import unnamed.PowerSnapshot;
import unnamed.PowerSource;

/**
 * The CPU as a power source: each sample gives every uid the share of the CPU time its running
 * processes used since the sample before (from /proc/stat and /proc/[pid]/stat).
 */
public class CPU extends PowerSource {

    public static class CpuPowerData extends PowerData {
        /** The uid's share of all CPU time in the interval, 0 to 1. */
        public double usage;
    }

    private final Context context;
    /**
     * -1 means no earlier sample exists.
     */
    private long lastTotal = -1;
    private final SparseArray<Long> lastUidTimes = new SparseArray<Long>();

    public CPU(PowerModel.Constants constants, Context context) {
        this.context = context;
    }

    @Override
    public PowerSnapshot execute(long iteration) {
        long total = readTotalTicks();
        if (total <= 0) {
            // Returning null keeps the old baseline, so the next interval spans both calls.
            return null;
        }
        SparseArray<Long> uidTimes = new SparseArray<Long>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                long ticks = readProcessTicks(process.pid);
                if (ticks >= 0) {
                    // Ticks from several processes of the same uid are added together.
                    uidTimes.put(process.uid, uidTimes.get(process.uid, 0L) + ticks);
                }
            }
        }
        PowerSnapshot snapshot = new PowerSnapshot();
        long totalDelta = total - lastTotal;
        if (lastTotal >= 0 && totalDelta > 0) {
            for (int i = 0; i < uidTimes.size(); i++) {
                int uid = uidTimes.keyAt(i);
                Long last = lastUidTimes.get(uid);
                // A uid first seen in this sample has no baseline, so it gets no entry until the
                // next call.
                if (last == null) {
                    continue;
                }
                CpuPowerData data = new CpuPowerData();
                // For example, a uid going from 500 to 560 ticks while the total goes from 10000
                // to 11000 gets 60 / 1000 = 0.06. The clamp to 0 covers a uid whose sum dropped
                // because a process ended.
                data.usage = Math.max(0, Math.min(1.0, (uidTimes.valueAt(i) - last) / (double) totalDelta));
                snapshot.getUidPowerData().put(uid, data);
            }
        }
        lastTotal = total;
        // The baseline is replaced outright, so uids that stopped running drop out of it.
        lastUidTimes.clear();
        for (int i = 0; i < uidTimes.size(); i++) {
            lastUidTimes.put(uidTimes.keyAt(i), uidTimes.valueAt(i));
        }
        return snapshot;
    }

    /** The sum of the first line of /proc/stat ("cpu  user nice system idle ..."). */
    private static long readTotalTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // Field 0 is the "cpu" label, so summing starts at index 1.
            String[] fields = reader.readLine().trim().split("\\s+");
            long sum = 0;
            for (int i = 1; i < fields.length; i++) {
                sum += Long.parseLong(fields[i]);
            }
            return sum;
        } catch (Exception e) {
            return -1;
        }
    }

    /** utime + stime of a process (fields 14 and 15 of /proc/[pid]/stat), -1 when unreadable. */
    private static long readProcessTicks(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            String line = reader.readLine();
            // The command name in parentheses may contain spaces, so splitting starts two
            // characters after the last ')'. fields[0] is then field 3, which makes indexes 11 and
            // 12 fields 14 and 15.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return -1;
        }
    }
}
