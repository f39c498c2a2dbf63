/*
 * Exposes a static whitelist type shared by all callers. LEVEL_TWO is derived from LEVEL_ONE at
 * class load as 2.
 */
package unnamed;

public final class WhitelistConfig2 {
    public static int LEVEL_ONE = 1;
    public static int LEVEL_TWO = LEVEL_ONE + 1;
    private static int whitelistType;

    public static int getwhitelisttype() {
        return WhitelistConfig2.whitelistType;
    }
}
