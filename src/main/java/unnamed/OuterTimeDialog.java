/*
 * Offers the saver modes as choices for a ScheduleTimeMode's outer mode and reports the pick with
 * a display title. onCreate reads timeMode.getOuter(), flags the matching bean and binds the list.
 * A tap stores the tapped bean's id with setOuter, refreshes the list, works out a title from the
 * bean's type and its list position, and passes that title with the stored value to
 * TimeChangeListener.changeOuter before dismissing. The beans and timeMode are the caller's
 * objects and are changed in place.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.List;

public final class OuterTimeDialog extends Dialog {
    private ListView listView = null;
    private SaverModeAdapter adapter = null;
    List<SaverModeBean> modes = null;
    private ScheduleTimeMode timeMode = null;
    private Context context = null;

    public OuterTimeDialog(Context context, ScheduleTimeMode timeMode, List<SaverModeBean> modes) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.timeMode = timeMode;
        this.modes = modes;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smartmodebytime);

        // outerValue holds the outer id as it was when the dialog was built; later taps update
        // timeMode but not this field.
        outerValue = timeMode.getOuter();

        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).id == outerValue) {
                modes.get(i).enabled = true;
            } else {
                modes.get(i).enabled = false;
            }
        }

        adapter = new SaverModeAdapter(context, modes);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private long outerValue = 0;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            // The bean comes from the adapter by the tapped position, the same index used below to
            // pick a built-in title.
            SaverModeBean mode = adapter.getItem(position);
            mode.enabled = true;

            // setOuter runs whether or not the id changed, so re-tapping the current mode still
            // reaches the listener when one is set.
            timeMode.setOuter(mode.id);

            for (SaverModeBean s : modes) {
                s.enabled = false;
            }

            // notifyDataSetChanged redraws the list from the flags just changed, before the dialog
            // closes.
            adapter.notifyDataSetChanged();

            if (listener != null) {
                String name;
                if (mode.type == 1) {
                    name = context.getString(R.string.default_mode);
                } else if (mode.type == 0) {
                    // The title depends on list position, so positions 0..3 of a type-0
                    // mode give the built-in names whatever the mode's own name is.
                    switch (position) {
                        case 0: {
                            name = context.getString(R.string.prolong);
                        }
                        break;
                        case 1: {
                            name = context.getString(R.string.general);
                        }
                        break;
                        case 2: {
                            name = context.getString(R.string.sleep);
                        }
                        break;
                        case 3: {
                            name = context.getString(R.string.default_mode);
                        }
                        break;
                        default:
                            name = mode.name;
                    }
                } else {
                    name = mode.name;
                }
                // The second argument is read back from timeMode after setOuter, so it is the id
                // just picked.
                listener.changeOuter(name, timeMode.getOuter());
            }
            dismiss();
        }
    };

    public interface TimeChangeListener {
        void changeOuter(String title, long time);
    }

    TimeChangeListener listener = null;

    public final void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }
}
