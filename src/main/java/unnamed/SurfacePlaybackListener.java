/*
 * Playback listener that also supplies a display view and its SurfaceHolder.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

public interface SurfacePlaybackListener extends PlaybackListener {
	View getDisplayView();
	SurfaceHolder getHolder();
}
