/*
 * Exposes a package-private text field through a getter. The field stays null until same-package
 * code sets it.
 */
package unnamed;

public final class TextWrapper {
    String text;

    public final String getText() {
        return this.text;
    }
}
