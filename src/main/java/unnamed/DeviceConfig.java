/*
 * Holds the splash delay in milliseconds, which is 3000 ms unless it is replaced.
 */
package unnamed;

import java.io.Serializable;

/**
 * Server configuration of the start screen: how long a returning user waits on the splash (ms).
 */
public final class DeviceConfig implements Serializable {
    public long splashDelay = 3000;
}
