/*
 * Forwards each rotation speed reported by the gyroscope view to the fragment's rotateSpeedHandler
 * as a boxed Float in Message.obj, so the rpm label is set on that handler's thread.
 */
package unnamed;

import android.os.Message;

import com.fentedex.battery.view.FingerGyroscopeView;

class RotationSpeedListener implements FingerGyroscopeView.SpeedChangeListener {

    private final QuickChargeFragment fragment;

    RotationSpeedListener(QuickChargeFragment quickChargeFragment) {

        this.fragment = quickChargeFragment;
    }

    @Override
    public void OnSpeedChange(float v) {
        Message message = new Message();
        message.obj = v;
        fragment.rotateSpeedHandler.sendMessage(message);
    }
}
