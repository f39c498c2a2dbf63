/*
 * Holds the ad's video view and an optional call-to-action overlay, both filling the container.
 * The constructor takes a PlugPlayVideoView from the shared ViewPool for the VAST ad model and
 * adds it as a child. pause saves the last positive position and hands it to the video view, and
 * resume seeks back to that position before starting. A click on the overlay opens the ad's click
 * URL in AdBrowserActivity and reports the click to the model. destroy tears down the video view,
 * removes the overlay and clears the pool.
 */
package com.elrilor.view.plugplay.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilor.view.plugplay.views.browser.AdBrowserActivity;

import unnamed.AdConfiguration;
import unnamed.AdException;
import unnamed.AdManager;
import unnamed.CreativeModel;
import com.fentedex.battery.R;
import unnamed.Utils;
import unnamed.VideoAdModel;
import unnamed.VideoTracking;
import unnamed.ViewPool;

/**
 * container for VideoView and related logic/subviews
 */

public class VideoCreativeView extends CreativeView {
    private AdManager adManager;
    private String callToActionText = null;
    private PlugPlayVideoView videoView;
    private Context context;
    /**
     * Position in milliseconds to resume from; it keeps its old value when the player reports zero
     * or less, so a pause at 0 after a pause at 4000 still resumes at 4000.
     */
    private int playHead;
    private VideoAdModel adModel;
    private View callToActionView;

    public VideoCreativeView(final Context context,
                             final VideoAdModel adModel) throws AdException {
        super(context);
        this.context = context;
        this.adModel = adModel;
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adManager = AdManager.getInstance();
        // The cast requires the pool to return a PlugPlayVideoView for the VAST unit type; any
        // other view class throws ClassCastException here.
        videoView = (PlugPlayVideoView) ViewPool.getInstance()
            .getUnoccupiedView(this.context, this.adModel,
                AdConfiguration.AdUnitType.VAST);
        this.addView(videoView);
    }

    @Override
    public void destroy() {
        if (videoView != null) {
            videoView.destroy();
        }
        if (callToActionView != null) {
            removeView(callToActionView);
        }
        // Clears the whole shared pool, not only the view this container took from it.
        ViewPool.getInstance().clear();
    }

    public PlugPlayVideoView getPlugPlayVideoView() {
        return videoView;
    }

    @Override
    public void pause() {
        int videoViewPosition = videoView.getCurrentPosition();
        if (videoViewPosition > 0) {
            playHead = videoViewPosition;
        }
        // A positive play head handed to the video view stops its onPrepared from sending the
        // start events again.
        videoView.setCurrentAdPlayHead(playHead);
        videoView.pause();
    }

    @Override
    public void resume() {
        videoView.seekTo(playHead);
        videoView.start();
    }

    public void showCallToAction() {
        showCallToAction(null);
    }

    public void showCallToAction(final String callToActionText) {
        final Context ctx = this.context;
        final VideoAdModel model = adModel;
        // Each call inflates and adds a new overlay, and this field keeps only the latest one,
        // which is the only one destroy removes.
        callToActionView = inflate(ctx, R.layout.lyt_call_to_action,
            null);
        final LinearLayout callToActionLinearLayout = (LinearLayout) callToActionView
            .findViewById(R.id.lytCallToAction);
        callToActionLinearLayout
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The creative model and click URL are read when the click happens, not when
                    // the overlay is built.
                    final CreativeModel creativeModel = model.getCreativeModel();
                    String url = creativeModel.clickUrl;

                    Intent adBrowserIntent = new Intent(ctx, AdBrowserActivity.class);
                    adBrowserIntent.putExtra("EXTRA_URL", url);
                    adBrowserIntent.putExtra("densityScalingEnabled", false);
                    adBrowserIntent.putExtra("EXTRA_ALLOW_ORIENTATION_CHANGES", true);
                    ctx.startActivity(adBrowserIntent);
                    model.onCallToAction(url);
                    creativeModel.trackVideoEvent(VideoTracking.EventType.AD_CLICK);
                }
            });

        final TextView learnMoreTextView = (TextView) callToActionLinearLayout
            .findViewById(R.id.LearnMore);

        // When Utils.isNotBlank rejects the text, the default label Learn More is shown; the
        // no-argument overload passes null here.
        if (Utils.isNotBlank(callToActionText)) {
            learnMoreTextView.setText(callToActionText);
        } else {
            learnMoreTextView.setText("Learn More");
        }
        VideoCreativeView.LayoutParams layoutParams =
            new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(callToActionView, layoutParams);
    }

    @Override
    public void start() {
        if (videoView != null) {
            videoView.start();
        }
    }

}
