/*
 * init must run before totals is used; it replaces the map with a new one holding 0.0 under key
 * -1.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Sums the power of one sample per uid; key -1 holds the sum over all uids.
 */
public final class PowerAggregator {

    public static final class Accumulator {
        public Map<Integer, Double> totals;

        public final void init() {
            totals = new HashMap<Integer, Double>();
            totals.put(-1, 0.0);
        }
    }
}
