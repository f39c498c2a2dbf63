package unnamed;

import java.io.Serializable;

/**
 * A section of the server configuration (AppSettings); the app reads none of its values.
 */
public final class TrialConfig implements Serializable {
}
