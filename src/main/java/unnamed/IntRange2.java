/*
 * Serializable pair of integer bounds, both zero until set.
 */
package unnamed;

import java.io.Serializable;

public final class IntRange2 implements Serializable {
    public int maxValue;
    public int minValue;
}
