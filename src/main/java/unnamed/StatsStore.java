/*
 * Serializable string-keyed map of RangePairBean entries, plus an integer version.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public final class StatsStore implements Serializable {
    public Map<String, RangePairBean> entries;
    public int version;


}
