/*
 * Callers fill and read the same map, since the getter returns the field itself rather than a
 * copy.
 */
package unnamed;

import android.util.SparseArray;

/**
 * One sample of a power source: its data per uid.
 */
public final class PowerSnapshot {
    private final SparseArray<PowerData> uidPowerData = new SparseArray<PowerData>();

    public final SparseArray<PowerData> getUidPowerData() {
        return uidPowerData;
    }
}
