/*
 * The default "en" is always replaced by the constructor argument, even when that argument is
 * null.
 */
package unnamed;

public final class LocaleConfig {
    public String language = "en";

    public LocaleConfig(String str) {
        this.language = str;
    }
}
