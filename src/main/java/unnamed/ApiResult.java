/*
 * Generic holder for one portal call's status code, message, redirect URL and typed data.
 */
package unnamed;

/**
 * Outcome of a portal call: the "status" block (code, msg, redirect_url) and the call's data.
 */
public final class ApiResult<T> {
    public int code;
    public String msg;
    public String redirectUrl;
    public T data;
}
