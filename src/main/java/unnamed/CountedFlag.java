/*
 * Serializable pair of an integer count and a boolean flag.
 */
package unnamed;

import java.io.Serializable;

public final class CountedFlag implements Serializable {
    public int count;
    public boolean enabled;

}
