/*
 * Groups the string keys, action names and activity or dialog names used by the schedule features,
 * exposed as static fields that need no instance.
 */
package unnamed;

public final class ScheduleKeys {
	/**
	 * These fields are static but not final, so any code can reassign them at runtime, and every
	 * later reader sees the new value.
	 */
	public static String scheduleTimeEnabledKey = "scheduletime_kai";
	public static String scheduleTimeDisabledKey = "scheduletime_guan";
	public static String schedulePowerEnabledKey = "schedulepower_kai";
	public static String schedulePowerDisabledKey = "schedulepower_guan";
	
	
	 public static String scheduleTimeAdapterKey = "scheduletime_adapter";
	  public static String onTimeActivityToggleAction = "OnTimeModelActivity_IS_OFF_ON";
	  public static String scheduleTimeNotificationKey = "schedule_time_notification";
	  public static String onTimeActivityName = "OnTimeModelActivity";
	  public static String smartModeDialogName ="SmartModeByTimeDialog";
	  public static String  powerScheduleToggleAction = "ScheduleByPowerActivity_IS_OFF_ON";
	  public static String  powerScheduleActivityName = "ScheduleByPowerActivity" ;
	  /**
	   * Holds the same text as smartModeDialogName, so the two compare equal by value.
	   */
	  public static String smartModeDialogTag = "SmartModeByTimeDialog";
	  public static String refreshAdapterAction = "REFRESHADAPTER";
	  public static String timeScopeCheckAction = "isCurrentInTimeScope";
}
