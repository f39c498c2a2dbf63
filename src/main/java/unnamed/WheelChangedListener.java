/*
 * Callback receiving the WheelView with its old and new values.
 */
package unnamed;

import com.fentedex.battery.view.WheelView;

public interface WheelChangedListener {

    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
