/*
 * Holds two immutable DaemonConfiguration records that DaemonClient compares with the running
 * process name to find which partner to start. Each record keeps a process name, a service class
 * name used to build an explicit Intent, and a receiver name.
 */
package com.fentedex.marsdaemon;

/**
 * The two processes of the keep-alive pair: the persistent one (the app's ":base" process) and
 * its assistant (":daemon"). Each one names its process, the service that runs in it and the
 * receiver that wakes it.
 */
public class DaemonConfigurations
{
    public final DaemonConfiguration PERSISTENT_CONFIG;
    public final DaemonConfiguration DAEMON_ASSISTANT_CONFIG;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
            DaemonListener listener)
    {
        this.PERSISTENT_CONFIG = persistentConfig;
        this.DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
    }

    /**
     * A plain value holder: all three names are set once in the constructor and never change.
     */
    public static class DaemonConfiguration
    {
        public final String PROCESS_NAME;
        public final String SERVICE_NAME;
        public final String RECEIVER_NAME;

        public DaemonConfiguration(String processName, String serviceName, String receiverName)
        {
            this.PROCESS_NAME = processName;
            this.SERVICE_NAME = serviceName;
            this.RECEIVER_NAME = receiverName;
        }
    }

    /**
     * The third argument of the constructor; the app passes none.
     */
    public interface DaemonListener
    {
    }
}
