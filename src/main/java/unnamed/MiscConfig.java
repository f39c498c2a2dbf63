package unnamed;

import java.io.Serializable;

/**
 * Server configuration of small ad switches.
 */
public final class MiscConfig implements Serializable {
    /** The call-to-action buttons of native ads flash. */
    public boolean adButtonFlash = false;
    /** A house ad is offered when the user turns the charging lock screen off. */
    public boolean lockScreenAd = false;
}
