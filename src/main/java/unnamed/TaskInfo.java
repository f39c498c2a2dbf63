/*
 * Describes a task either by pid or by a list, with type choosing which one. Lists not chosen by
 * the constructor stay null, so their getters return null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TaskInfo {
    public static final int TYPE_TASKLIST = 1;
    public static final int TYPE_STRING_TASKLIST = 3;
    public static final int TYPE_PID = 0;
    List<ProcessInfo2> tasklist;
    List<String> stringTasklist;
    private int pid = 0;
    private String packageName = "";
    private boolean clip = false;
    int type = TYPE_PID;

    /**
     * The lists stay null here, and type is stored without checking that it matches a pid.
     */
    public TaskInfo(int pid, int type) {
        this.pid = pid;
        this.type = type;

    }

    /**
     * Only type 1 and type 3 copy the raw list, into a new ArrayList. Any other type, for example
     * 0, copies nothing but still records the type, so both list getters return null.
     */
    public TaskInfo(List l, int type) {
        switch (type) {
            case TaskInfo.TYPE_TASKLIST:
                tasklist = new ArrayList<>(l);
                break;
            case TaskInfo.TYPE_STRING_TASKLIST:
                stringTasklist = new ArrayList<>(l);
                break;
            default:
                break;
        }
        this.type = type;
    }

    public final String getPackagename() {
        return this.packageName;
    }

    public final List<ProcessInfo2> getTasklist() {
        return this.tasklist;
    }

    public final int getType() {
        return this.type;
    }

    public final int getpid() {
        return this.pid;
    }

    public final List<String> getsTasklist() {
        return this.stringTasklist;
    }

    public final boolean isClip() {
        return this.clip;
    }
}
