/*
 * Carries one white-list request. Its type is one of the three constants, given with patch,
 * package name and note, all fixed at construction.
 */
package unnamed;

/**
 * Bus event: add a junk item (an APK, an app cache or a residual folder) to the white list.
 */
public final class JunkEvent {
    /**
     * The constants are 0, 1 and 2. Nothing checks that type is one of them.
     */
    public static final int TYPE_APK = 0;
    public static final int TYPE_CACHE = 1;
    public static final int TYPE_RESIDUAL = 2;

    private final int type;
    private final String patch;
    private final String pkgName;
    private final String note;

    public JunkEvent(int type, String patch, String pkgName, String note) {
        this.type = type;
        this.patch = patch;
        this.pkgName = pkgName;
        this.note = note;
    }

    public final int getType() {
        return type;
    }

    /**
     * The getter's name keeps the field's lowercase spelling, so callers must use getpatch.
     */
    public final String getpatch() {
        return patch;
    }

    public final String getPkgName() {
        return pkgName;
    }

    public final String getNote() {
        return note;
    }
}
