/*
 * Serializable holder of one boolean flag, false until set.
 */
package unnamed;

import java.io.Serializable;

public final class FlagHolder implements Serializable {
    public boolean enabled;


}
