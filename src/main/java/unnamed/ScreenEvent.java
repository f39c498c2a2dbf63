package unnamed;

/**
 * Bus event: screens hide their ad containers.
 */
public final class ScreenEvent {
}
