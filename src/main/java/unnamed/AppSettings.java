/*
 * Groups many setting objects into one Serializable container whose public fields callers read and
 * assign directly. Default Java serialization writes each field in turn, so any non-null field
 * whose class is not Serializable makes writing throw NotSerializableException. Null fields are
 * written as null.
 */
package unnamed;

import java.io.Serializable;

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
    public CounterHolder alertWindowCounter;
    public AutoSaveBatteryConfig autoSaveBatteryConfig;
    public AdConfig adConfig;
    public BatteryPromptConfig batteryPromptConfig;
    public RateConfig rateConfig;
    public LockConfig lockConfig;
    public TipConfig tipConfig;
    /**
     * chargingSlowlyRange holds an IntRange2 of plain min and max values, with no check between
     * them.
     */
    public IntRange2 chargingSlowlyRange;
    public NetConfig netConfig;
    public ShortcutConfig cacheConfig;
    public LevelHolder countHolder;
    public WhitelistConfig whitelistConfig;
    public InterstitialConfig interstitialConfig;
    public UpdateConfig updateConfig;
    public PageSettings pageSettings;
    public SwitchFlags switchFlags;
    public JsonHolder jsonHolder;
    public StringMapHolder stringMap;
    public DeviceConfig deviceConfig;
    public BoolHolder boolHolder;
    public FlagHolder autoSaveFlags;
    public PageConfig chargeCompletePage;
    public TimedEntry recordInfo;
    public PresetStore presetStore;
    public BatteryConfig smartLockConfig;
    public FlagState flagState;
    public ClockConfig clockConfig;
    public ScanSettings scanSettings;
    public StatsStore statsStore;
    public AdUserSetting alarmConfig;
    public ShareConfig shareConfig;
    public MiscConfig miscConfig;

    /**
     * The constructor sets nothing, so every sub-setting stays null until a caller assigns it, and
     * readers must null-check each one before use.
     */
    public AppSettings() {
    }
}
