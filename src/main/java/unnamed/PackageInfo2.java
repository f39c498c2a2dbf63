/*
 * Fixes a package name at construction and pairs it with a public counter that starts at zero.
 */
package unnamed;

public final class PackageInfo2 {
    public int count = 0;
    private String packageName = "";

    public PackageInfo2(String str) {
        this.packageName = str;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
