package unnamed;

/**
 * Bus event: a permission asked for by a dialog was granted.
 */
public final class PermissionGrantedEvent {
}
