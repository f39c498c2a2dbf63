/*
 * Holds one public string value, which stays null until assigned.
 */
package unnamed;

public final class TextValue {
    public String value;
}
