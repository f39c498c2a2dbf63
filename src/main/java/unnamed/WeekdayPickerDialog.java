/*
 * Lets the user switch days of the week on and off for a ScheduleTimeMode. onCreate parses the
 * schedule's weekday string, a comma list of numbers 1 to 7, into a seven-element boolean array
 * shared by the dialog and its adapter, so a toggle in the click listener shows in the list after
 * notifyDataSetChanged. Each accepted click writes the array back to the schedule as a new comma
 * string and reports the formatted text and the raw string to the optional ChoiceDialogListener. A
 * click that would clear the last selected day is refused with a toast.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.ArrayList;
import java.util.List;

public final class WeekdayPickerDialog extends Dialog {
    private Context context = null;
    /**
     * Replaced in onCreate by the parsed array; the adapter gets that same array object, not a
     * copy.
     */
    private boolean[] selectedDays = new boolean[7];
    private ScheduleTimeMode schedule = null;
    private WeekdayAdapter weekdayAdapter = null;

    public static final class WeekdayAdapter extends BaseAdapter {
        private Context context = null;
        private boolean[] selectedDays = null;

        public WeekdayAdapter(Context context2, boolean[] weekdays) {
            selectedDays = weekdays;
            context = context2;
        }

        @Override
        public final int getCount() {
            // Always 7 rows, one per element of the shared array.
            return selectedDays.length;
        }

        @Override
        public final Boolean getItem(int position) {
            return selectedDays[position];
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_multichoice_item, null);
            }
            TextView nameText = (TextView) convertView.findViewById(R.id.contact_name);
            ImageView selectedImage = (ImageView) convertView.findViewById(R.id.chk_selectone);
            BatteryUtils.setSvg(selectedImage, selectedDays[position] ? context : context, selectedDays[position] ? R.xml.radio_check_icon : R.xml.radio_uncheck_icon, 24.0f);
            // Position 0 is Monday and 6 is Sunday, matching joinWeekdays, which writes position i
            // as i+1, so 1 means Monday and 7 means Sunday.
            switch (position) {
                case 0:
                    nameText.setText(R.string.Monday);
                    break;
                case 1:
                    nameText.setText(R.string.Tuesday);
                    break;
                case 2:
                    nameText.setText(R.string.Wednesday);
                    break;
                case 3:
                    nameText.setText(R.string.Thursday);
                    break;
                case 4:
                    nameText.setText(R.string.Friday);
                    break;
                case 5:
                    nameText.setText(R.string.Saturday);
                    break;
                case 6:
                    nameText.setText(R.string.Sunday);
                    break;
            }
            return convertView;
        }
    }

    public interface ChoiceDialogListener {
        void changeChoiceDialog(String str, String str2);
    }

    /**
     * Days true at indices 0, 2 and 6 collect 1, 3 and 7, which are joined as "1,3,7" with no
     * trailing comma because the last element is appended bare; no selected day gives an empty
     * string.
     */
    private static String joinWeekdays(boolean[] days) {
        List<Integer> selDays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (days[i]) {
                selDays.add(Integer.valueOf(i + 1));
            }
        }
        StringBuilder sb = new StringBuilder();
        int i2 = 0;
        while (i2 < selDays.size()) {
            sb.append(i2 == selDays.size() + -1 ? selDays.get(i2) : new StringBuilder().append(selDays.get(i2)).append(",").toString());
            i2++;
        }
        return sb.toString();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
            // a selected day may only be cleared while another day stays selected
            if (selectedDays[position]) {
                // The loop looks for any other selected day: the first one found allows the toggle
                // and ends the method, and the toast is reached only if none is found.
                for (int i = 0; i < selectedDays.length; i++) {
                    if (i != position && selectedDays[i]) {
                        selectedDays[position] = !selectedDays[position];
                        schedule.setWeekdays(joinWeekdays(selectedDays));
                        weekdayAdapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.changeChoiceDialog(ScheduleFormatter.ScheduleTextWeek(context, schedule), schedule.getWeekdays());
                            return;
                        }
                        return;
                    }
                }
                Toast.makeText(WeekdayPickerDialog.this.getContext(), R.string.select_one_day, 1).show();
                return;
            }
            // An unselected day can always be switched on.
            selectedDays[position] = !selectedDays[position];
            schedule.setWeekdays(joinWeekdays(selectedDays));
            weekdayAdapter.notifyDataSetChanged();
            if (listener != null) {
                listener.changeChoiceDialog(ScheduleFormatter.ScheduleTextWeek(context, schedule), schedule.getWeekdays());
            }
        }
    };
    /**
     * Declared below the anonymous listener, which is fine because the listener reads it only when
     * a row is clicked.
     */
    ChoiceDialogListener listener = null;

    public WeekdayPickerDialog(Context context2, ScheduleTimeMode sched) {
        super(context2, R.style.ProcessCleanDialog);
        context = context2;
        schedule = sched;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smartweek);
        boolean[] days = {false, false, false, false, false, false, false};
        // Precondition: the string holds only numbers 1 to 7, so "1,3,7" sets indices 0, 2 and 6.
        // An empty string splits into one empty element and fails in valueOf, and a value outside
        // 1 to 7 fails on the array index.
        String[] daysString = schedule.getWeekdays().split(",");
        for (int i = 0; i < daysString.length; i++) {
            days[Integer.valueOf(daysString[i]).intValue() - 1] = true;
        }
        selectedDays = days;
        weekdayAdapter = new WeekdayAdapter(getContext(), selectedDays);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(weekdayAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public final void setListener(ChoiceDialogListener myListener) {
        listener = myListener;
    }
}
