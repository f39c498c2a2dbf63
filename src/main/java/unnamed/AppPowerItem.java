package unnamed;

/**
 * Per-app power entry with its uid, share and foreground flag.
 */
public final class AppPowerItem extends IconItemBean {
    public int uid;
    public float percent = 0.0F;
    public boolean isForeground = false;
}
