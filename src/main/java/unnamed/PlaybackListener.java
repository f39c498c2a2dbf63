/*
 * Callbacks for playback start, pause and completion, each receiving the VideoPlayer session.
 */
package unnamed;

public interface PlaybackListener {
	void onComplete(VideoPlayer session);
	void onPause(VideoPlayer session);
	void onStart(VideoPlayer session);
}
