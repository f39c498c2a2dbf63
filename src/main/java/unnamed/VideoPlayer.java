/*
 * Joins a MediaPlayer to the surface of a SurfacePlaybackListener and keeps two flags.
 * surfaceReady follows the surface callbacks, and playWhenReady remembers the request to play. A
 * play() that comes before the surface exists, or playback cut off when the surface is lost,
 * therefore starts once surfaceCreated arrives. setDisplay must come first, because play, pause
 * and the surface callbacks all use the display.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Plays a charge show's video in a loop on the display's surface. The source is prepared when
 * set; play waits for the surface if it is not there yet. Volume is off or full.
 */
public class VideoPlayer implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private SurfacePlaybackListener display;
    private boolean surfaceReady = false;
    private boolean playWhenReady = false;
    private boolean muted = true;

    public void setDisplay(SurfacePlaybackListener display) {
        this.display = display;
        display.getHolder().addCallback(this);
    }

    public void setSource(String path) throws Exception {
        // Releasing first means each setSource replaces the old player and never leaves two
        // players alive.
        release();
        player = new MediaPlayer();
        player.setDataSource(path);
        player.setLooping(true);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                display.onComplete(VideoPlayer.this);
            }
        });
        applyVolume();
        // If there is no surface yet, the display is attached later in surfaceCreated.
        if (surfaceReady) {
            player.setDisplay(display.getHolder());
        }
        // prepare() is synchronous: it blocks the caller until the source is ready, and it throws
        // if the source cannot be read.
        player.prepare();
    }

    public void play() {
        playWhenReady = true;
        if (player != null && surfaceReady && !player.isPlaying()) {
            player.start();
            display.onStart(this);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (player != null && player.isPlaying()) {
            player.pause();
            display.onPause(this);
        }
    }

    public void onResume() {
        if (playWhenReady) {
            play();
        }
    }

    public void onDestroy() {
        playWhenReady = false;
        release();
        if (display != null) {
            display.getHolder().removeCallback(this);
        }
    }

    public void OpenVolume() {
        muted = false;
        applyVolume();
    }

    public void CloseVolume() {
        muted = true;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
            onResume();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // playWhenReady is left as it is, so the next surfaceCreated resumes playback; this pause
        // does not call display.onPause.
        surfaceReady = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.setDisplay(null);
        }
    }
}
