/*
 * Receives an async outcome: a result value, or an error code and message.
 */
package unnamed;

public interface ResponseCallback<T> {
    void onSuccess(T result);
    void onFailure(int code, String message);
}
