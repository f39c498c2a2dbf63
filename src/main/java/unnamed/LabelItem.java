/*
 * Holds one public label string, which stays null until assigned.
 */
package unnamed;

public final class LabelItem {
    public String label;
}
