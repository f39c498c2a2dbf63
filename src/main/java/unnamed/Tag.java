/*
 * Holds a label whose empty default is always replaced by the constructor argument.
 */
package unnamed;

public final class Tag {
    public String label = "";

    public Tag(String str) {
        this.label = str;
    }
}
