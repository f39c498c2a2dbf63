/*
 * Base record carrying a single count that starts at zero.
 */
package unnamed;

public final class SimpleRecord extends RecordBase {
    public int count = 0;
}
