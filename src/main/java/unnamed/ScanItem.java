/*
 * Both fields are public and mutable, so a holder can update the text or mark the check finished
 * in place.
 */
package unnamed;

/** One check of the Wi-Fi security popup: its text and whether it has finished. */
public class ScanItem {
    public String text;
    public boolean finished;

    public ScanItem(String text, boolean finished) {
        this.text = text;
        this.finished = finished;
    }
}
