package unnamed;

import java.io.Serializable;

/**
 * Root container for all remote config sections; each section may be null if not supplied.
 */
public final class AppSettings implements Serializable {
    public NotifyConfig launcherConfig;
    public BannerConfig bannerConfig;
    public SwipeSetting searchConfig;
    public RatingForProSetting ratingForProConfig;
    public TrialConfig trialConfig;
    public PermissionConfig permissionConfig;
    public ThemeConfig themeConfig;
    public ToolConfig toolConfig;
    public SlPageAdLooperSetting widgetConfig;
    public FeedbackConfig feedbackConfig;
    public CleanupConfig cleanConfig;
    public LanguageConfig languageConfig;
    public ReminderConfig reminderConfig;
    public PushConfig pushConfig;
    public ToggleStore boolMap;
    public EntryMapHolder entryMap;
    public ToggleState2 toggleState;
    public CounterHolder timedCount;
    public AutoSaveBatteryConfig autoSaveConfig;
    public AdConfig adConfig;
    public BatteryPromptConfig processConfig;
    public RateConfig rateConfig;
    public LockConfig lockConfig;
    public TipConfig tipConfig;
    public IntRange2 sizeRange;
    public NetConfig netConfig;
    public ShortcutConfig cacheConfig;
    public LevelHolder countHolder;
    public WhitelistConfig whitelistConfig;
    public InterstitialConfig interstitialConfig;
    public UpdateConfig updateConfig;
    public PageSettings pageConfig;
    public SwitchFlags switchFlags;
    public JsonHolder jsonHolder;
    public StringMapHolder stringMap;
    public DeviceConfig deviceConfig;
    public BoolHolder boolHolder;
    public FlagHolder autoSaveFlags;
    public PageConfig pageSettings;
    public TimedEntry recordInfo;
    public PresetStore presetStore;
    public BatteryConfig batteryConfig;
    public FlagState flagState;
    public ClockConfig clockConfig;
    public ScanSettings scanSettings;
    public StatsStore statsStore;
    public AdUserSetting alarmConfig;
    public ShareConfig shareConfig;
    public MiscConfig miscConfig;

    public AppSettings() {
    }
}
