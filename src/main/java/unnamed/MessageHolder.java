package unnamed;

/**
 * The default instance is always replaced by the constructor argument.
 */
public final class MessageHolder {
    private CpuAppInfo message = new CpuAppInfo();

    public MessageHolder(CpuAppInfo cpuAppInfo) {
        this.message = cpuAppInfo;
    }

    public final CpuAppInfo getMessage() {
        return this.message;
    }
}
