/*
 * Serializable set of three independent boolean switches, all false by default.
 */
package unnamed;

import java.io.Serializable;

public final class SwitchFlags implements Serializable {
    public boolean showNotification;
    public boolean autoClean;
    public boolean showSettings;
}
