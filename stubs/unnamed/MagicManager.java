// Stand-in for the out-of-app popup ("magic scene") SDK's manager: it has no server config (all values 0)
// and reports nothing when a feature is switched.
package unnamed;

public class MagicManager {
    public enum MagicType {
        M_AB, M_BS, M_CS, M_DW, M_NM, M_WS
    }

    public enum CloseType {
        M_CLOSE
    }

    public static class ServerConfig {
        public int closeDelay;
        public int closeRate;
        public int closeButtonDelay;
        public int closeButtonHideChance;
        public int randomDelay;
        public int biasPercent;
        public int closeHideRatio;
    }

    public interface MagicOccurCallback {
        void onFeatureDisabled(MagicType type, boolean enabled);
    }

    private static MagicManager instance;

    private final MagicOccurCallback callback = new MagicOccurCallback() {
        @Override
        public void onFeatureDisabled(MagicType type, boolean enabled) {
        }
    };

    public static synchronized MagicManager getInstance() {
        if (instance == null) {
            instance = new MagicManager();
        }
        return instance;
    }

    public ServerConfig getServerConfig(MagicType type) {
        return new ServerConfig();
    }

    public MagicOccurCallback getMagicOccurCallback() {
        return callback;
    }
}
