/*
 * Formats schedule and saver-mode data for display. ScheduleTextWeek turns a mode's weekday list
 * into localized day labels, the comparator orders schedules by start time, and getModeName picks
 * a display label for a saver mode from its type and id.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.Comparator;

public final class ScheduleFormatter {
    public static String ScheduleTextWeek(Context context, ScheduleTimeMode mode) {
        StringBuilder sb = new StringBuilder();
        // Weekdays are a comma-separated list of day numbers, 1 for Monday to 7 for Sunday; each
        // piece must parse as an integer with no spaces, or Integer.valueOf throws
        // NumberFormatException.
        String[] weeks = mode.getWeekdays().split(",");
        for (int i = 0; i < weeks.length; i++) {
            switch (Integer.valueOf(weeks[i])){
                case 1:
                    sb.append(context.getString(R.string.Mon));
                    break;
                case 2:
                    sb.append(context.getString(R.string.Tue));
                    break;
                case 3:
                    sb.append(context.getString(R.string.Wed));
                    break;
                case 4:
                    sb.append(context.getString(R.string.Thu));
                    break;
                case 5:
                    sb.append(context.getString(R.string.Fri));
                    break;
                case 6:
                    sb.append(context.getString(R.string.Sat));
                    break;
                case 7:
                    sb.append(context.getString(R.string.Sun));
                    break;
            }
            // The separator is added after every piece but the last, even one outside 1 to 7 that
            // appended no label, so "1,9,3" yields the Mon label, two spaces, then the Wed label.
            if (i < weeks.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public static Comparator<ScheduleTimeMode> ScheduleTimeModeCompare() {
        return new Comparator<ScheduleTimeMode>() {
            @Override
            public int compare(ScheduleTimeMode scheduleTimeMode1, ScheduleTimeMode scheduleTimeMode2) {
                // Compares start times as minutes since midnight; 8:30 is 510 and 9:00 is 540, so
                // the 8:30 schedule sorts first, and schedules starting at the same minute compare
                // equal whatever their other fields.
                if (scheduleTimeMode1.getStarthour() * 60 + scheduleTimeMode1.getStartmin() > scheduleTimeMode2.getStarthour() * 60 + scheduleTimeMode2.getStartmin()) {
                    return 1;
                }
                if (scheduleTimeMode1.getStarthour() * 60 + scheduleTimeMode1.getStartmin() < scheduleTimeMode2.getStarthour() * 60 + scheduleTimeMode2.getStartmin()) {
                    return -1;
                }
                return 0;
            }
        };
    }

    public static String getModeName(Context context, SaverModeBean mode){
        String modeName=mode.name;
        // type 1 always shows the default-mode label. With flag 0, ids 1 to 4 get built-in
        // labels; any other id or flag keeps the stored modeName.
        if(mode.type==1){
            modeName=context.getString(R.string.default_mode);
        }else if(mode.type==0){
            if(mode.id==1){
                modeName=context.getString(R.string.prolong);
            }else if(mode.id==2){
                modeName=context.getString(R.string.general);
            }else if(mode.id==3){
                modeName=context.getString(R.string.sleep);
            }else if(mode.id==4){
                modeName=context.getString(R.string.default_mode);
            }
        }
        return modeName;
    }
}
