/*
 * Serializable wrapper around a string-keyed map of AutoClickSetting entries.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public final class PresetStore implements Serializable {
    public Map<String, AutoClickSetting> entries;


}
