/*
 * Holds a type string that defaults to "0" rather than null.
 */
package unnamed;

public final class TypeHolder {
    String type;

    public TypeHolder() {
        this.type = "0";
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String str) {
        this.type = str;
    }
}
