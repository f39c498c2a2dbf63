/*
 * Callbacks for the start and end of a WheelView's scrolling.
 */
package unnamed;

import com.fentedex.battery.view.WheelView;

public interface WheelScrollListener {

    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);

}
