/*
 * Serializable wrapper around a map from string keys to boolean toggles.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public final class ToggleStore implements Serializable {
    public Map<String, Boolean> toggles;


}
