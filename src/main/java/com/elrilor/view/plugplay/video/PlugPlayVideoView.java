/*
 * Plays a VAST video ad in a VideoView that fills and centers in a RelativeLayout parent, and
 * reports playback milestones to the ad model, which acts as its listener. The constructor wires
 * three MediaPlayer callbacks. On the first preparation it reports creative-view and start events,
 * stops the black fill in onDraw, and starts a progress tracker sized to the clip duration. On
 * completion it suspends playback and reports completion, and on error it reports a media display
 * failure. The play head, set by the container before pausing, keeps a later preparation from
 * repeating the start events and recreating the tracker.
 */
package com.elrilor.view.plugplay.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import unnamed.AdException;
import unnamed.ErrorCode;
import unnamed.VideoAdModel;
import unnamed.VideoProgressTracker;
import unnamed.VideoTracking;
import unnamed.VideoViewListener;

/**
 * VideoView that renders a VAST ad and reports its playback events.
 */
public class PlugPlayVideoView extends VideoView implements
    SurfaceHolder.Callback {

  /**
   * While true, onDraw fills the view with black; the constructor sets it and the first onPrepared
   * clears it.
   */
  boolean canOverrideDraw = false;
  private VideoProgressTracker progressTracker;
  private VideoViewListener eventTracker;
  private Context context;
  private int duration;
  /**
   * Last paused position in milliseconds as passed to setCurrentAdPlayHead; it stays zero until
   * then, so onPrepared treats that preparation as the first.
   */
  private int currentAdPlayHead;

  /**
   * Creates a PlugPlayVideoview to render a VAST ad
   */
  public PlugPlayVideoView(final Context context,
      final VideoAdModel adModel) throws AdException {
    super(context);
    eventTracker = adModel;
    this.context = context;
    // Registers this view for the surface callbacks below, which only change the background color.
    getHolder().addCallback(this);
    setCanOverrideDraw(true);
    final RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    setLayoutParams(layoutParams);
    setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public final void onPrepared(final MediaPlayer mp) {
        // Only a play head of zero or less counts as a fresh start; after a pause saved at 4000
        // ms, a new preparation skips the start events and does not create another tracker.
        if (getCurrentAdPlayHead() <= 0) {
          if (eventTracker != null) {
            eventTracker.trackEvent(VideoTracking.EventType.AD_CREATIVEVIEW);
            eventTracker.trackEvent(VideoTracking.EventType.AD_START);
          }
          setCanOverrideDraw(false);
          duration = getDuration();
          try {
            // If the tracker constructor throws AdException, the exception is dropped and
            // progressTracker keeps its previous value, possibly null, which destroy checks for.
            progressTracker
                = new VideoProgressTracker(context
                .getApplicationContext(), eventTracker, duration);
            progressTracker.execute();
          } catch (AdException e) {
          }
        }
      }
    });

    setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Playback is suspended before the listener hears of completion.
        suspend();
        if (eventTracker != null) {
          eventTracker.videoViewCompletedDisplay();
        }
      }
    });

    setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, final int what, final int extra) {
        if (eventTracker != null) {
          eventTracker.videoViewFailed(
              new AdException("SDK internal error",
                  ErrorCode.MEDIA_DISPLAY_ERROR.toString()));
        }
        // Returning true marks the error handled, so VideoView does not run its completion handling.
        return true;
      }
    });
  }

  /**
   * Returns the time of advertisement when the user paused/resumed the video.
   *
   * @return current AdPlayTime
   */
  private int getCurrentAdPlayHead() {
    return currentAdPlayHead;
  }

  @SuppressLint("NewApi")
  public void destroy() {
    // The surface is released first, then the tracker is cancelled if one was ever created, and
    // only then is playback stopped and suspended.
    if (getHolder() != null) {
      Surface surface = getHolder().getSurface();
      if (surface != null) {
        surface.release();
      }
    }
    if (progressTracker != null) {
      progressTracker.cancel(true);
    }
    stopPlayback();
    suspend();
  }

  @Override
  public void onDraw(Canvas canvas) {
    // When the flag is off nothing is drawn here, since the superclass onDraw is not called; any
    // exception from the color lookup or the fill is ignored.
    if (canOverrideDraw) {
      try {
        canvas.drawColor(getResources().getColor(
            android.R.color.black));
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Sets whether onDraw fills the view with black.
   *
   * @param canOverrideDraw boolean - if onDraw can be overriden
   */
  public void setCanOverrideDraw(boolean canOverrideDraw) {
    this.canOverrideDraw = canOverrideDraw;
  }

  public void setCurrentAdPlayHead(int playHead) {
    this.currentAdPlayHead = playHead;
  }

  public void surfaceChanged(SurfaceHolder holder, int format,
                   int width, int height) {
    // Red is replaced by transparent straight away, so only the transparent background remains
    // after each surface change.
    setBackgroundColor(Color.RED);
    setBackgroundColor(Color.TRANSPARENT);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    setBackgroundColor(Color.MAGENTA);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    setBackgroundColor(Color.CYAN);
  }
}
