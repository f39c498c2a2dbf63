/*
 * Shows a Facebook native ad in a translucent panel. onCreateView inflates the panel, inflates the
 * ad template into its container and fills it when the nativeAd field already holds an ad.
 * inflateAd binds the ad's text, icon and call-to-action, then sizes the media view from the cover
 * image and the screen. It adds one AdChoices icon and registers the view with the SDK.
 */
package com.fentedex.battery.activity.fragment;

import unnamed.BatteryUtils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fentedex.battery.R;

public class QuickChargingADFragment extends Fragment {
  private NativeAd nativeAd;
  private View adView;
  private RelativeLayout adContainer;

  private AdChoicesView adChoicesView;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_ad_quickcharging, container, false);
    adContainer = (RelativeLayout) rootView.findViewById(R.id.adRectangleViewContainer);
    // With a root and no attach flag, inflate attaches the template and returns adContainer
    // itself, so adView is the container.
    adView = inflater.inflate(R.layout.facebook_charge_native_ads, adContainer);
    if (nativeAd != null) {
      inflateAd(nativeAd, adView);
    }
    // Fades the panel to 80% opacity.
    rootView.animate().alpha(0.8f).start();
    return rootView;
  }

  /**
   * Needs the fragment attached, since it reads the activity for display metrics and dp
   * conversion.
   */
  public void inflateAd(final NativeAd nativeAd, final View v) {
    final ImageView adIcon = (ImageView) v.findViewById(R.id.nativeAdIcon);
    final TextView adTitle = (TextView) v.findViewById(R.id.nativeAdTitle);
    final TextView adBody = (TextView) v.findViewById(R.id.nativeAdBody);
    final MediaView adMedia = (MediaView) v.findViewById(R.id.nativeAdMedia);
    final Button nativeAdCallToAction = (Button) v.findViewById(R.id.nativeAdCallToAction);
    final FrameLayout adChoicesLayout = (FrameLayout) v.findViewById(R.id.layout_fb_image);

    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
    nativeAdCallToAction.setVisibility(View.VISIBLE);
    adTitle.setText(nativeAd.getAdTitle());
    adBody.setText(nativeAd.getAdBody());
    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
    final NativeAd.Image cover = nativeAd.getAdCoverImage();

    final int coverWidth = cover.getWidth();
    final int coverHeight = cover.getHeight();
    final WindowManager wm = (WindowManager) getActivity()
        .getSystemService(Context.WINDOW_SERVICE);
    final Display display = wm.getDefaultDisplay();
    final DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    final int screenWidth = metrics.widthPixels;// 屏幕宽
    final int screenHeight = metrics.heightPixels;// 屏幕高
    final int destWidth = screenWidth;
    // Width fills the screen and height keeps the cover's aspect, capped at a third of screen
    // height; e.g. a 1080x1920 screen and a 1200x628 cover give 1080/1200*628 = 565, under the 640
    // cap.
    int destHeight = (int) (destWidth / (double) coverWidth * coverHeight);
    destHeight = Math.min(destHeight, screenHeight / 3);
    adMedia.setLayoutParams(new FrameLayout.LayoutParams(destWidth, destHeight));
    adMedia.setNativeAd(nativeAd);

    // Created only on the first call for this fragment; later calls keep the existing icon.
    if (null == adChoicesView) {
      // Add adChoices icon
      adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
      // A 24dp square pinned to the top-right of the frame.
      final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          BatteryUtils.dpToPx(getActivity(), 24), BatteryUtils.dpToPx(getActivity(), 24));
      params.gravity = Gravity.RIGHT | Gravity.TOP;
      adChoicesLayout.addView(adChoicesView, params);
    }

    nativeAd.registerViewForInteraction(v);
  }
}
