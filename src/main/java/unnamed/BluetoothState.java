/*
 * Wraps the default Bluetooth adapter in one shared instance that toggles it and reports its
 * state, either as a boolean or as an icon. The adapter is fetched once in the constructor. When
 * it is null, every method falls back to "off" and changeState does nothing.
 */
package unnamed;

import com.fentedex.battery.R;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

public class BluetoothState extends ToggleState {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BluetoothState instance;
    BluetoothAdapter adapter = null;

    private BluetoothState() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which is what available()
        // checks.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothState getInstance() {
        if (instance == null) {
            synchronized (BluetoothState.class) {
                if (instance == null)
                    instance = new BluetoothState();
            }
        }
        return instance;
    }

    public boolean available() {
        return this.adapter != null;
    }

    public void changeState() {
        if (!available())
            return;
        // Only the settled off and on states trigger a change; while the adapter is turning on or
        // off, a tap is ignored.
        if (this.adapter.getState() == BluetoothAdapter.STATE_OFF) {
            this.adapter.enable();
        } else if (this.adapter.getState() == BluetoothAdapter.STATE_ON) {
            this.adapter.disable();
        }
    }

    public BitmapDrawable getDrawableState(Context context) {
        if (available()) {
            // Only STATE_ON gets the on icon; the turning-on and turning-off states fall to
            // default and show off.
            switch (this.adapter.getState()) {
                default:
                    return (BitmapDrawable) context.getResources().getDrawable(
                            R.drawable.swipe_ic_bluetooth_off);
                case BluetoothAdapter.STATE_OFF:
                    return (BitmapDrawable) context.getResources().getDrawable(
                            R.drawable.swipe_ic_bluetooth_off);
                case BluetoothAdapter.STATE_ON:
                    return (BitmapDrawable) context.getResources().getDrawable(R.drawable.swipe_ic_bluetooth_on);
            }
        } else {
            return (BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.swipe_ic_bluetooth_off);
        }
    }

    public boolean getState() {
        if (available()) {
            return this.adapter.isEnabled();
        }
        return false;
    }
}
