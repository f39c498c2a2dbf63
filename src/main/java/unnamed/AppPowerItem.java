package unnamed;

/**
 * Per-app power entry with its uid, share and foreground flag. It is also the running-app entry
 * the scans list (package, app name, process and pid); several scans keep the pid in uid.
 */
public final class AppPowerItem extends IconItemBean {
    public String packageName;
    public String appName;
    public String processName;
    public int pid;
    public boolean selected = false;
    public int uid;
    public float percent = 0.0F;
    public boolean isForeground = false;
}
