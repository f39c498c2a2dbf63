/*
 * Serializable wrapper around a string-to-string map, null until assigned.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public final class StringMapHolder implements Serializable {

    public Map<String, String> values;

}
