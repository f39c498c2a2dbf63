/*
 * Lets the user pick the saver mode stored as a schedule's within mode. onCreate flags the bean
 * matching schedule.within so the list opens with it marked. A tap on a different mode writes its
 * id into the shared SchedulePowerMode and tells ModeChangeListener, and the dialog then closes.
 * The beans and schedule are the caller's objects, so flag and id changes are visible outside.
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
import com.fentedex.battery.bean.SchedulePowerMode;

import java.util.List;

public final class StartModeDialog extends Dialog {
    private ListView listView = null;
    private SaverModeAdapter adapter = null;
    List<SaverModeBean> modes = null;
    SchedulePowerMode schedule = null;
    private Context context = null;

    public StartModeDialog(Context context, SchedulePowerMode schedule, List<SaverModeBean> modes) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.schedule = schedule;
        this.modes = modes;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smartmodebytime);

        // Exactly the beans whose id equals schedule.within end up enabled and all others are
        // reset, so flags left from an earlier showing don't linger.
        for (SaverModeBean mode : modes) {
            if (mode.id == schedule.within) {
                mode.enabled = true;
            } else {
                mode.enabled = false;
            }
        }

        adapter = new SaverModeAdapter(context, modes);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            SaverModeBean mode = modes.get(position);
            // Tapping the already-selected mode skips the listener; otherwise listener is used
            // without a null check, so it must be set first.
            if (mode.id != schedule.within) {
                schedule.within = mode.id;
                listener.changed(mode);
            }
            dismiss();
        }
    };

    public interface ModeChangeListener {
        void changed(SaverModeBean mode);
    }

    private ModeChangeListener listener = null;

    public final void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }
}
