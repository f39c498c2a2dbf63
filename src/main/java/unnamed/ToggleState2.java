/*
 * Serializable pair of a boolean flag and an integer count.
 */
package unnamed;

import java.io.Serializable;

public final class ToggleState2 implements Serializable {
    public boolean enabled = false;
    public int count = 0;

}
