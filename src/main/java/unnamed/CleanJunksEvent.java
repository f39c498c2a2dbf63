package unnamed;

/**
 * Bus event: clean every selected junk item.
 */
public final class CleanJunksEvent {
}
