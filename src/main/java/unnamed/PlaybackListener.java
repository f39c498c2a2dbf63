package unnamed;

/**
 * Callbacks for playback state changes of a session.
 */
public interface PlaybackListener {
	void onComplete(PlaybackSession session);
	void onPause(PlaybackSession session);
	void onStart(PlaybackSession session);
}
