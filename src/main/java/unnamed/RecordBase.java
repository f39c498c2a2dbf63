/*
 * Serializable base record whose label and summary start as empty strings.
 */
package unnamed;

import java.io.Serializable;

public abstract class RecordBase implements Serializable {

    public String label = "";
    public String summary = "";

    protected RecordBase() {
    }
}
