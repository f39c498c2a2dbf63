// Stand-in for the out-of-app popup ("magic scene") SDK's manager: it fetches no server config (each
// feature's config starts at 0) and reports nothing when a feature is switched.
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

    private final java.util.Map<MagicType, ServerConfig> configs = new java.util.EnumMap<>(MagicType.class);

    /** This feature's config, the same object on each call (unset values 0). */
    public ServerConfig getServerConfig(MagicType type) {
        if (!configs.containsKey(type)) {
            configs.put(type, new ServerConfig());
        }
        return configs.get(type);
    }

    public MagicOccurCallback getMagicOccurCallback() {
        return callback;
    }
}
