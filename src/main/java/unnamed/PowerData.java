package unnamed;

/**
 * What a power source measured for one uid in one sample; each source has its own kind.
 */
public abstract class PowerData {
}
