/*
 * Builds the rows of a list of time-based schedules. Each row shows the start and end times
 * zero-padded as HH:MM, the weekdays from ScheduleFormatter, the mode that applies inside the
 * window and the mode that applies outside it, a selection radio, and an edit area. The modes are
 * fetched by id through the IBatteryService and named by getModeName. Before it reads strings,
 * getModeName reapplies the app language with setCurLocale, which changes the configuration of the
 * context's resources. Tapping the edit area opens AddScheduleByTimeActivity with the schedule's
 * id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.AddScheduleByTimeActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.List;
import java.util.Locale;

/**
 * 模式管理的listview的适配器
 * 
 */
public final class ScheduleTimeAdapter extends BaseAdapter {

    private List<ScheduleTimeMode> schedules;
    private Context context = null;
    boolean selectedFlag = false;
    boolean editableFlag = false;
    IBatteryService saverModeDao=null;
    /**
     * These four hold the padded time text of the row built most recently; each getView call
     * overwrites them.
     */
    private String startHourText=null;
    private String startMinuteText=null;
    private String endHourText=null;
    private String endMinuteText=null;
    /**
     * Set to the schedule of the row currently being built, the same object as scheduleTimeGetView
     * in getView.
     */
    ScheduleTimeMode currentSchedule;
    public ScheduleTimeAdapter(Context context, List<ScheduleTimeMode> schedules,IBatteryService dao) {
        this.context = context;
        this.schedules = schedules;
        this.saverModeDao=dao;
    }

    /**
     * Returns the display name of a saver mode, or "" for null. Built-in modes (type 0, ids
     * 1 to 4) map to localized strings. type 1 always maps to the default-mode string. Any
     * other mode shows its stored name.
     */
    private String getModeName(SaverModeBean modeBean)
    {
    	if(modeBean==null)
    	{
    		return "";
    	}
        // The locale is applied before any getString call, so the names below come from the app
        // language, and later lookups through the same resources get that language too.
        setCurLocale();
    	if(modeBean.type==1)
    	{
    		return context.getString(R.string.default_mode);
    	}
    	else if(modeBean.type==0)
    	{
    		// The ids are matched as long literals: 1, 2 and 3 map to prolong, general and sleep,
    		// and 4 maps to the default-mode string like type 1.
    		if(modeBean.id==1l)
    		{
    			return context.getString(R.string.prolong);
    		}
    		else if(modeBean.id==2l)
    		{
    			return context.getString(R.string.general);
    		}
    		else if(modeBean.id==3l)
    		{
    			return context.getString(R.string.sleep);
    		}
    		else if(modeBean.id==4l)
    		{
    			return context.getString(R.string.default_mode);
    		}
    		else
    		{
    			return modeBean.name;
    		}
    	}
    	else
    	{
    		return modeBean.name;
    	}
    }

    // Applies the stored app language, or picks one from the system locale and stores it
    private void setCurLocale()
    {
        try {
            // A stored language takes priority and is applied without being written back; the
            // system locale is only consulted when no value is stored.
            if(SharedPrefsProvider.getLocalSettingShared(context).contains("lion_language"))
            {
                String language=SharedPrefsProvider.getLocalSettingShared(context).getString("lion_language", "DEFAULT");
                // The checks run in order and the first match wins; apart from these exact matches
                // they test with contains, so a stored "pt-BR" selects Portuguese. A stored "en",
                // or any value that matches none of the checks, falls through to English.
                if(language.equals("zh") || language.equals("zh-TW") || language.equals("TW"))
                {
                    applyLocale(Locale.TAIWAN);
                }
                else if(language.equals("CN"))
                {
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                }
                else if(language.contains("de"))
                {
                    applyLocale(Locale.GERMAN);
                }
                else if(language.contains("pt"))
                {
                    applyLocale(new Locale("pt"));
                }
                else if(language.contains("ja"))
                {
                    applyLocale(Locale.JAPANESE);
                }
                else if(language.contains("ru"))
                {
                    applyLocale(new Locale("ru"));
                }
                else if(language.contains("th"))
                {
                    applyLocale(new Locale("th"));
                }
                else if(language.contains("es"))
                {
                    applyLocale(new Locale("es"));
                }
                else if(language.contains("fr"))
                {
                    applyLocale(new Locale("fr"));
                }
                else if(language.contains("it"))
                {
                    applyLocale(new Locale("it"));
                }
                else if(language.contains("in"))
                {
                    applyLocale(new Locale("in"));
                }
                else if(language.contains("tr"))
                {
                    applyLocale(new Locale("tr"));
                }
                else if(language.contains("ko"))
                {
                    applyLocale(new Locale("ko"));
                }
                else if(language.contains("vi"))
                {
                    applyLocale(new Locale("vi"));
                }
                else if(language.contains("hi"))
                {
                    applyLocale(new Locale("hi"));
                }
                else if(language.contains("ar"))
                {
                    applyLocale(new Locale("ar"));
                }
                else
                {
                    applyLocale(Locale.ENGLISH);
                }
                // Returning here keeps the system-locale branch below from replacing the stored
                // choice.
                return;
            }
            // First run: the country TW or HK selects traditional Chinese and stores "TW", and CN
            // stores "CN". Otherwise the language code decides, so a German system stores "de".
            // Anything unmatched stores "en".
            Locale locale=Locale.getDefault();
            if(locale.getCountry().equals("TW") || locale.getCountry().equals("HK"))
            {
                // commit writes the value at once, so the next call takes the stored-value branch
                // above.
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "TW").commit();
                applyLocale(Locale.TAIWAN);
            }
            else if(locale.getCountry().equals("CN"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "CN").commit();
                applyLocale(Locale.SIMPLIFIED_CHINESE);
            }
            else if(locale.getLanguage().contains("de"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "de").commit();
                applyLocale(Locale.GERMAN);
            }
            else if(locale.getLanguage().contains("pt"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "pt").commit();
                applyLocale(new Locale("pt"));
            }
            else if(locale.getLanguage().contains("ja"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "ja").commit();
                applyLocale(Locale.JAPANESE);
            }
            else if(locale.getLanguage().contains("ru"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "ru").commit();
                applyLocale(new Locale("ru"));
            }
            else if(locale.getLanguage().contains("th"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "th").commit();
                applyLocale(new Locale("th"));
            }
            else if(locale.getLanguage().contains("es"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "es").commit();
                applyLocale(new Locale("es"));
            }
            else if(locale.getLanguage().contains("fr"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "fr").commit();
                applyLocale(new Locale("fr"));
            }
            else if(locale.getLanguage().contains("it"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "it").commit();
                applyLocale(new Locale("it"));
            }
            else if(locale.getLanguage().contains("in"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "in").commit();
                applyLocale(new Locale("in"));
            }
            else if(locale.getLanguage().contains("tr"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "tr").commit();
                applyLocale(new Locale("tr"));
            }
            else if(locale.getLanguage().contains("ko"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "ko").commit();
                applyLocale(new Locale("ko"));
            }
            else if(locale.getLanguage().contains("vi"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "vi").commit();
                applyLocale(new Locale("vi"));
            }
            else if(locale.getLanguage().contains("hi"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "hi").commit();
                applyLocale(new Locale("hi"));
            }
            else if(locale.getLanguage().contains("ar"))
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "ar").commit();
                applyLocale(new Locale("ar"));
            }
            else
            {
                SharedPrefsProvider.getLocalSettingShared(context).edit().putString("lion_language", "en").commit();
                applyLocale(Locale.ENGLISH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the locale on the resources' own Configuration object and pushes it back with
     * updateConfiguration, so every later string lookup through this context uses it.
     */
    private void applyLocale(Locale locale)
    {
        Configuration configuration=context.getResources().getConfiguration();
        Resources resources=context.getResources();
        DisplayMetrics displayMetrics=resources.getDisplayMetrics();
        configuration.locale=locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    public int getCount() {
        if (schedules == null) {
            return 0;
        }
        return schedules.size();

    }

    @Override
    public Object getItem(int position) {
        if (schedules == null) {
            return 0;
        }
        return schedules.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
	    // schedules must be non-null here; only getCount and getItem check for null.
	    currentSchedule=schedules.get(position);
	    ScheduleTimeMode scheduleTimeGetView=schedules.get(position);
	
	    // Values below 10 get a leading zero: a start of 7:05 and an end of 22:30 produce "07:05 -
	    // 22:30".
	    startHourText=currentSchedule.getStarthour() < 10 ? "0" + currentSchedule.getStarthour() : currentSchedule.getStarthour()+"";
	    startMinuteText=currentSchedule.getStartmin() < 10 ? "0" + currentSchedule.getStartmin() : currentSchedule.getStartmin()+"";
	    endHourText=currentSchedule.getEndhour() < 10 ? "0" + currentSchedule.getEndhour() : currentSchedule.getEndhour()+"";
	    endMinuteText=currentSchedule.getEndmin() < 10 ? "0" + currentSchedule.getEndmin() : currentSchedule.getEndmin()+"";
	   
	    if (view == null) {
	        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                .inflate(R.layout.scheduletimelist_item, null);
	    }
	
	    ((TextView) view.findViewById(R.id.time)).setText(startHourText + ":" + startMinuteText + " - "
	            + endHourText + ":" + endMinuteText);
	    ((TextView) view.findViewById(R.id.weeks)).setText(ScheduleFormatter.ScheduleTextWeek(context, scheduleTimeGetView));
	    View view2=view.findViewById(R.id.mode_start);
	    TextView modeStart=(TextView)view2;
		SaverModeBean outerMode;
		long outerId=scheduleTimeGetView.getOuter();
		long withInId=scheduleTimeGetView.getWithin();
		// A stored 0 means no mode was chosen: outside falls back to mode id 2, inside to id 3,
		// the ids that getModeName labels general and sleep when those modes are type 0.
		if(outerId==0)
		{
			outerId=2;
		}
		if(withInId==0)
		{
			withInId=3;
		}
		// An exception from either lookup is printed, and binding the rest of the row continues.
		try {
			outerMode=saverModeDao.findSaverModeById(outerId);
			// mode_start shows the mode used inside the window and mode_end the mode used outside
			// it.
			modeStart.setText(getModeName(saverModeDao.findSaverModeById(withInId)));
			TextView modeEnd=(TextView)view.findViewById(R.id.mode_end);
			modeEnd.setText(getModeName(outerMode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	    View view1=view.findViewById(R.id.isselected);
	    TextView isSelectedTextView=(TextView)view1;
	    // The radio icon reflects the schedule's selected flag, with no tint.
	    if(currentSchedule.isSelected())
	    {
	        BatteryUtils.setSvg(isSelectedTextView,context, R.xml.radio_check_icon,24);
	    }
	    else
	    {
	        BatteryUtils.setSvg(isSelectedTextView,context, R.xml.radio_uncheck_icon,24);
	    }
	    
	    RelativeLayout view4=(RelativeLayout)view.findViewById(R.id.relat_edit);
	    
	    // The position is stored in the tag and read back when clicked, so the id is looked up in
	    // the list as it stands at click time.
	    view4.setTag(position);
	    view4.setOnClickListener(new View.OnClickListener() {
	
	        @Override
	        public void onClick(View view) {
	            int position = (Integer) view.getTag();
	            long id=schedules.get(position).getId();
	
	            Intent i=new Intent();
	            i.setClass(context, AddScheduleByTimeActivity.class);
	            // The activity receives the schedule's id under the extra name "mid".
	            i.putExtra("mid", id);
	            context.startActivity(i);
	
	        }
	    });
	    
	    return view;
    }
}
