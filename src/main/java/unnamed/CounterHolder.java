/*
 * Serializable holder of a single public integer count, zero by default.
 */
package unnamed;

import java.io.Serializable;

public final class CounterHolder implements Serializable {
    public int count;


}
