/*
 * Stores an int code that getMessage returns unchanged.
 */
package unnamed;

public final class ResponseCode {
    int code;

    public ResponseCode(int i) {
        this.code = i;
    }

    public final int getMessage() {
        return this.code;
    }
}
