/*
 * Serializable per-app usage record with pid, package, label, time, share, traffic bytes, memory
 * size and flags; pid starts at -1 and the strings start empty.
 */
package unnamed;

import java.io.Serializable;

public final class AppStats implements Serializable {
    public int pid = -1;
    public String packageName = "";
    public String label = "";
    public long timeMs = 0;
    public float percent = 0.0F;
    public boolean isSystem = false;
    public boolean isEnabled = false;
    public long rxBytes = 0;
    public long txBytes = 0;
    public boolean isHighPower = false;
    public long memorySize = 0;
    public boolean ignoredSystem = false;
    public boolean inWhiteList = false;
}
