/*
 * Wraps AudioManager in one shared instance that reads the ringer mode and maps it to a next mode,
 * an icon and a title. The AudioManager comes from the context passed on the first getInstance
 * call; contexts passed on later calls are ignored.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;

public class RingerState extends ToggleState {
    private static volatile RingerState instance;
    private AudioManager audioManager;
    /**
     * Volume of the system stream, read once at construction.
     */
    int savedVolume;

    private RingerState(Context paramContext) {
        this.audioManager = (AudioManager) paramContext.getSystemService("audio");
        this.savedVolume = this.audioManager
                .getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    public static RingerState getInstance(Context paramContext) {
        if (instance == null) {
            synchronized (RingerState.class) {
                if (instance == null)
                    instance = new RingerState(paramContext);
            }
        }
        return instance;
    }

    /**
     * Goes from silent to vibrate, from vibrate to normal and from normal back to vibrate, so
     * repeated taps never return to silent; any other mode is left as it is.
     */
    public void changeState() {
        switch (getState()) {
            default:
                return;
            case AudioManager.RINGER_MODE_SILENT:
                setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                return;
            case AudioManager.RINGER_MODE_VIBRATE:
                setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                return;
            case AudioManager.RINGER_MODE_NORMAL:
                setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                return;
        }

    }

    public BitmapDrawable getDrawableState(Context paramContext) {
        // Cases 0 and 1 are the values of RINGER_MODE_SILENT and RINGER_MODE_VIBRATE; normal and
        // any other mode show the normal icon.
        switch (getState()) {
            default:
                return (BitmapDrawable) paramContext.getResources().getDrawable(R.drawable.swipe_ic_ringer_normal);
            case 0:
                return (BitmapDrawable) paramContext.getResources().getDrawable(R.drawable.swipe_ic_ringer_silent);
            case 1:
                return (BitmapDrawable) paramContext.getResources().getDrawable(
                        R.drawable.swipe_ic_client_vibrate_setting);
        }
    }


    public int getState() {
        return this.audioManager.getRingerMode();
    }

    public String getTitleState(Context paramContext) {
        // Silent maps to scene mode 1 and vibrate to scene mode 0; any other mode gives an empty
        // title.
        switch (getState()) {
            case AudioManager.RINGER_MODE_SILENT:
                return paramContext.getResources().getString(
                        R.string.swipe_scene_mode_1);
            case AudioManager.RINGER_MODE_VIBRATE:
                return paramContext.getResources().getString(
                        R.string.swipe_scene_mode_0);
            case AudioManager.RINGER_MODE_NORMAL:
                return paramContext.getResources().getString(
                        R.string.swipe_scene_mode_2);
        }
        return "";
    }

    public void setRingerMode(int paramInt) {
        // setRingerMode can throw SecurityException when the change needs Do Not Disturb access;
        // the exception is printed and the mode stays unchanged.
        try {
            this.audioManager.setRingerMode(paramInt);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
