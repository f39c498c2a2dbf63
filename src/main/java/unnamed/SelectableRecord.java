/*
 * Base record with a selected flag that starts false.
 */
package unnamed;

public abstract class SelectableRecord extends RecordBase {

    public boolean selected = false;
}
