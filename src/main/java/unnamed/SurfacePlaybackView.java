/*
 * Adapts a SurfaceView to SurfacePlaybackListener by returning the view and its holder. The start,
 * pause and completion callbacks are empty, so playback events leave the view untouched.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public final class SurfacePlaybackView implements SurfacePlaybackListener {
	private SurfaceView surfaceView;

	public SurfacePlaybackView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public final View getDisplayView() {
		return surfaceView;
	}

	@Override
	public final SurfaceHolder getHolder() {
		// Asks the view for its holder on every call instead of storing it.
		return surfaceView.getHolder();
	}

	@Override
	public final void onComplete(VideoPlayer session) {

	}

	@Override
	public final void onPause(VideoPlayer session) {

	}

	@Override
	public final void onStart(VideoPlayer session) {

	}

}
