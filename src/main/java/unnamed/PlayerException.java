/*
 * Checked exception for player failures, carrying a message and optionally the underlying cause.
 */
package unnamed;

public final class PlayerException extends Exception{
	public PlayerException(String message) {
        super(message);
    }
	
    public PlayerException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
