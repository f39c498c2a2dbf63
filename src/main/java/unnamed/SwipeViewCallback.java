package unnamed;

/**
 * Host hook of the easy-swipe module, kept by SwipeMenuManager; the panel calls nothing on it.
 */
public interface SwipeViewCallback {
}
