/*
 * Serializable wrapper around a string-keyed map of NameListsBean entries.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public final class EntryMapHolder implements Serializable {
    public Map<String, NameListsBean> entries;

}
