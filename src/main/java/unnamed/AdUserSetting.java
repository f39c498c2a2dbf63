package unnamed;

import java.io.Serializable;

/**
 * Server configuration of who is shown the smart-lock (charging screen) offer.
 */
public final class AdUserSetting implements Serializable {
    /** The user is one the server counts as an ad user. */
    public boolean adUser = false;
    /** Normal users are offered the smart lock too. */
    public boolean normalUserShowSmartLock = false;
}
