/*
 * The AppStats built in the field initializer is discarded by the constructor, so getMessage
 * returns the argument as passed.
 */
package unnamed;

public final class MessageHolder {
    private AppStats message = new AppStats();

    public MessageHolder(AppStats cpuAppInfo) {
        this.message = cpuAppInfo;
    }

    public final AppStats getMessage() {
        return this.message;
    }
}
