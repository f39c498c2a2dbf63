/*
 * Serializable pair of int bounds, begin and end, without range checks.
 */
package unnamed;

import java.io.Serializable;

public final class IntRange implements Serializable {

    public int begin;
    public int end;
}
