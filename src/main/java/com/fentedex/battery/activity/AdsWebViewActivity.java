/*
 * Shows one ad landing page in a WebView whose address and ad details arrive as Intent extras,
 * keeping a loading layout in front until the first page finishes loading. onCreate starts the
 * load and hides the WebView, and LoadingWebViewClient.onPageFinished swaps the two back. On
 * destroy the WebView is torn down and, if this activity is the task root, a background cache
 * cleanup starts.
 */
package com.fentedex.battery.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adlib.AdTracker;
import com.adlib.cache.CacheCleaner;
import com.adlib.memory.MemoryCache;
import com.fentedex.battery.R;
import com.fentedex.battery.util.request.AdRequestManager;

public class AdsWebViewActivity extends BaseActivity {

    private WebView webView = null;
    AdRequestManager requestManager;

    private AdTracker tracker;

    int retryCount = 0;
    String adId, position, showType, index, adColumn;
    long startTime;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_application_list_webview);

	requestManager = new AdRequestManager(this);

	tracker = new AdTracker(this);

	// Extra keys match those put by AppWallActivity.startAdsWebView; a key that is absent yields
	// null.
	String url = getIntent().getStringExtra("web_url");
	position = getIntent().getStringExtra("position");
	adId = getIntent().getStringExtra("id");
	showType = getIntent().getStringExtra("showType");
	index = getIntent().getStringExtra("index");
	adColumn = getIntent().getStringExtra("adColumn");

	webView = (WebView) findViewById(R.id.webview);

	LoadingWebViewClient client = new LoadingWebViewClient();
	webView.setWebViewClient(client);

	WebSettings settings = webView.getSettings();
	settings.setJavaScriptEnabled(true);

	// The load begins before the WebView is hidden, but WebViewClient callbacks arrive on the main
	// thread, so onPageFinished cannot run until onCreate has returned and the loading layout is
	// showing.
	webView.loadUrl(url);

	webView.setVisibility(View.GONE);
	findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = false;
	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    // With history, back closes the activity outright; with none, the superclass decides.
		    if (webView != null && webView.canGoBack()) {
			this.finish();
			result = true;
		    } else {
			result = super.onKeyDown(keyCode, event);
		    }
		    break;
		default:
		    result = super.onKeyDown(keyCode, event);
		    break;
	    }
	return result;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onLowMemory() {
	MemoryCache.clearCache();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	destroyWebView();

	// isTaskRoot is true only for the first activity of its task, so the cleanup runs only when
	// the bottom activity of the task is destroyed.
	if (isTaskRoot()) {
	    CacheCleaner.cleanCacheAsync(this);
	}
    }

    public void destroyWebView() {

	if (webView != null) {
	    webView.clearHistory();
	    webView.clearCache(true);
	    // The page is swapped for a blank one and the view paused before destroy, and the field is
	    // nulled last so later back-key and onPageFinished checks see no WebView.
	    webView.loadUrl("about:blank");
	    webView.freeMemory();
	    // onPause pauses only this WebView, leaving JavaScript timers of other WebViews in the
	    // process running.
	    webView.onPause();

	    webView.removeAllViews();
	    webView.destroy();
	    webView = null;
	}
    }

    private class LoadingWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
        	String failingUrl) {

            }

        @Override
        public void onPageFinished(WebView view, String url) {

	findViewById(R.id.loading_layout).setVisibility(View.GONE);
	if (webView != null) {
	    webView.setVisibility(View.VISIBLE);
	}

        }

    }

}
