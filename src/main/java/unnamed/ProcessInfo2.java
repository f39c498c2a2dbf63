/*
 * Mutable record of one process: pid, uid, name and package, memory figures, tick and traffic
 * counters, and UI flags such as checked, pinned and hidden. The constructor resets most fields to
 * zero, false or "0". clone gives a shallow copy, so the extras map and other references are
 * shared with the original.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class ProcessInfo2 implements Cloneable {
    boolean ignored;
    int state;
    private float cpuUsage;
    public String headers;
    private int textColor;
    public Map<String, List<String>> extras;
    public String title = "";
    public long startMem = 0L;
    public long peakMem = 0L;
    public long minMem = 0L;
    public long maxMem = 0L;
    public long avgMem = 0L;
    public long cacheMem = 0L;
    public long nativeMem = 0L;
    public long javaMem = 0L;
    public long swapMem = 0L;
    public int score = 0;
    public boolean pinned = false;
    public String summary = "";
    public int priority;
    public boolean system;
    boolean visible;
    public boolean hidden;
    public String name;
    public int threadCount;
    long diskBytes;
    public int processId;
    public int uid;
    long startTime;
    String systemTicks;
    long rxBytes;
    long mem;
    String memString;
    boolean locked;
    String userTicks;
    public String pkgName;
    public boolean checked;
    boolean autoStart;
    boolean foreground;
    long txBytes;
    boolean selectable;
    boolean removable;
    boolean protectedFlag;
    long endTime;
    public int sortIndex = 0;
    String totalTicks;

    /**
     * name, memString and the private cpuUsage and textColor are not set here, so name and
     * memString start null and the numbers start at 0.
     */
    public ProcessInfo2() {
        headers = null;
        extras = null;
        pkgName = "";
        checked = false;
        autoStart = false;
        locked = false;
        hidden = false;
        system = false;
        threadCount = 0;
        priority = 0;
        // The tick counts are kept as strings and start as "0".
        userTicks = "0";
        systemTicks = "0";
        totalTicks = "0";
        startTime = 0L;
        endTime = 0L;
        foreground = false;
        state = 0;
        rxBytes = 0L;
        txBytes = 0L;
        diskBytes = 0L;
        visible = false;
        selectable = false;
        removable = false;
        protectedFlag = false;
        ignored = false;
    }

    @Override
    public final ProcessInfo2 clone() {
        try {
            return (ProcessInfo2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getId returns processId; the getters and setters below read and write fields directly with
     * no checks.
     */
    public final int getId() {
        return this.processId;
    }

    public final long getMem() {
        return this.mem;
    }

    public final void setMem(long mem) {
        this.mem = mem;
    }

    public final String getMemString() {
        return this.memString;
    }

    public final void setMemString(String memString) {
        this.memString = memString;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPkgName() {
        return this.pkgName;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setCpuUsage(float cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Two int constants for sort direction; the static block copies them, ascending first, into
     * the private VALUES array.
     */
    public static final class SortOrder {
        public static final int ASCENDING = 1;
        public static final int DESCENDING = 2;
        private static final int[] VALUES;

        protected SortOrder() {
        }

        static {
            int[] values = new int[2];
            values[0] = ASCENDING;
            values[1] = DESCENDING;
            VALUES = values;
        }
    }
}
