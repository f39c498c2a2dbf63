/*
 * Holds one public text string that starts empty rather than null.
 */
package unnamed;

public final class Note {
    public String text = "";
}
