/*
 * Shows a policy web page in a WebView with a progress bar and keeps every link inside the view
 * except mailto links, which become a send intent. ProgressChromeClient feeds load progress into
 * the bar, and PolicyWebViewClient intercepts navigation. The back key walks the WebView history
 * before leaving the activity.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class PrivacyPolicyActivity extends BaseActivity {

    final class ProgressChromeClient extends WebChromeClient {
        private ProgressChromeClient() {
        }

        public final void onProgressChanged(WebView webview, int i) {
            progressBar.setProgress(i);

            // At 100 the bar is reset to zero, so a finished page shows an empty bar rather than a
            // full one.
            if (i == 100)
                progressBar.setProgress(0);

            super.onProgressChanged(webview, i);
        }
    }

    final class PolicyWebViewClient extends WebViewClient {
        private PolicyWebViewClient() {
        }

        public final void onPageFinished(WebView webview, String s) {
            super.onPageFinished(webview, s);
        }

        /**
         * Returning true stops the WebView from loading the URL by itself. Non-mail links are
         * loaded explicitly below, and mailto links are handed to another activity.
         */
        public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Clears the bar before any new navigation starts.
            progressBar.setProgress(0);

            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent inent = new Intent("android.intent.action.SEND");
                inent.setType("text/plain");
                // The recipient is wrapped in a one-element array because the EMAIL extra takes a
                // String array. Subject, CC and body are passed as plain strings taken from the
                // parsed link.
                inent.putExtra("android.intent.extra.EMAIL", new String[] {
                    mailTo.getTo()
                });
                inent.putExtra("android.intent.extra.SUBJECT", mailTo.getSubject());
                inent.putExtra("android.intent.extra.CC", mailTo.getCc());
                inent.putExtra("android.intent.extra.TEXT", mailTo.getBody());
                startActivity(inent);
                webview.reload();
            } else {
                webview.loadUrl(url);
            }
            return true;
        }

    }

    private TextView backIcon;
    private WebView webView;
    ProgressBar progressBar;

    public PrivacyPolicyActivity() {
        webView = null;
    }

    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(2);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setMax(100);
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // Any failure to enable JavaScript is swallowed, and the page still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception exception) {
        }

        ((TextView) findViewById(R.id.txt_title)).setText(getResources().getString(R.string.txt_announcement));
        webView.loadUrl("https://www.batteryapp.example/pb_privacypolicy.html");
        findViewById(R.id.tv_title_back).setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                finish();
            }
        });
        backIcon = (TextView) findViewById(R.id.img_back_icon);
        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24F);
    }
}
