/*
 * The constructor only stores the three indices; it does not check them against the junk list, and
 * the fields stay public and mutable.
 */
package unnamed;

/**
 * Bus event: clean one junk item (group, child, sub item; -1 = all of the child).
 */
public final class CleanJunkEvent {
    public int group;
    public int child;
    public int sub;

    public CleanJunkEvent(int group, int child, int sub) {
        this.group = group;
        this.child = child;
        this.sub = sub;
    }
}
