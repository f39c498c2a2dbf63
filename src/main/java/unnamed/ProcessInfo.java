/*
 * Record for one process's app: category, power, names, version and path.
 */
package unnamed;

public final class ProcessInfo extends RecordBase {
    public String category;
    public double power;
    public String appName;
    public String packageName;
    public String versionName;
    public String path;
}
