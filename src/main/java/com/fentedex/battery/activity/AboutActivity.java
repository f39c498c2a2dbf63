/*
 * Shows the app's About screen and routes its taps to actions. onCreate inflates the layout, tints
 * the back icon from the theme, sets the version label and attaches click handlers. The activity
 * itself handles the email, share and privacy-policy rows through onClick, which switches on the
 * view id. The back, rate and Facebook rows get their own anonymous listeners. Several rows are
 * wired and then hidden, so only email, privacy policy, back and Facebook stay tappable.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.util.Locale;

import unnamed.AppInfo;
import unnamed.AppUtils2;
import unnamed.BatteryUtils;
import unnamed.DeviceInfo;
import com.androidquery.AQuery;
import unnamed.RateHelper;
import unnamed.SharedPrefsProvider;

public class AboutActivity extends BaseActivity implements OnClickListener {

    private TextView      versionText;
    private RelativeLayout emailLayout;
    private RelativeLayout shareApkLayout;
    private RelativeLayout shareBottomLayout;
    private LinearLayout   backLayout;
    private AQuery query                     = null;

    /**
     * Tries the Facebook app's own URI scheme first; startActivity throws when no installed app
     * handles it, and the catch then opens the same page in a browser.
     */
    public void goFaceBook() {
        try {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/PAGE_ID"));
            startActivity(intent1);
        } catch (Exception e1) {
            // Facebook app not available, fall back to the web page
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            startActivity(intent);
        }
    }

    public void gotoPolicy() {
        Intent intent = new Intent(AboutActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View clickView) {
        // Branches for share_apk and about_bottom_share are reachable only if onCreate stops
        // hiding those rows.
        switch (clickView.getId()) {
        case R.id.privacy_policy:
            gotoPolicy();
            break;
        case R.id.about_bottom_share:
            share();
            break;
        case R.id.share_apk:
            AppUtils2.sharePowerBatteryByURL(this);
            break;
        case R.id.Email_us:
            Intent email = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL is stored twice under the same key; the string array put below replaces
            // this plain string.
            email.putExtra(Intent.EXTRA_EMAIL, "support@mail.example");
            email.putExtra(Intent.EXTRA_SUBJECT, "");
            email.putExtra(Intent.EXTRA_CC, "support@mail.example");
            // Mail apps read recipients from this extra as a String array, so this form is the one
            // they get.
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
            // Stays empty if any device lookup throws, because the block is appended only after
            // every value has been read, so the mail carries either the full report or none.
            String data = "";
            try {
                String model = DeviceInfo.getDeviceModel();
                String brand = Build.MANUFACTURER;
                String openSource = Build.VERSION.RELEASE;
                String ram = DeviceInfo.getTotalMemory(this);
                String resolution = DeviceInfo.getScreenSize(this);
                String pb_version = String.valueOf(AppInfo.getApkVersion(this));
                String appLanguage = SharedPrefsProvider.getLocalSettingShared(this)
                        .getString("lion_language", "DEFAULT");
                // Leading blank lines and a dash rule leave room for the user's message above the
                // device report.
                data += "\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"
                        + "\nFor fixing problem, please keep info below:" + "\nManufacturer:  " + brand + "\nRAM:  " + ram
                        + "\nModel:  " + model + "\nResolution:  " + resolution + "\nSystem Language:  "
                        + Locale.getDefault().getLanguage() + "\nApp Language:  " + appLanguage
                        + "\nAndroid Version:  " + openSource + "\nPB Version:  " + pb_version;

            } catch (Exception e) {
                // device info is optional; send the mail without it
            }
            email.putExtra(Intent.EXTRA_TEXT, data);
            // This MIME type limits the chooser to apps that handle mail messages.
            email.setType("message/rfc822");
            this.startActivity(Intent.createChooser(email, getString(R.string.chose_the_software_to_send_email)));
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_about);
        query = new AQuery(this);
        ImageView img = (ImageView) findViewById(R.id.share_img_about);
        BatteryUtils.setSvg(img, this, R.xml.share_icon, 24f);
        // Reads the theme's icon_color so the back arrow matches the current theme.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[] { R.attr.icon_color });
        // Index 0 is the only entry in the one-attribute array requested above.
        int resid = 0;
        // Falls back to the green colour resource when the theme does not define icon_color.
        int textcolor = ta.getColor(resid, getResources().getColor(R.color.battery_green_light));
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        ta.recycle();
        FontIconDrawable fd2 = FontIconDrawable.inflate(this, R.xml.back_icon);
        fd2.setTextColor(textcolor);
        ((AQuery) query.id(R.id.about_back_imageview)).image(fd2);
        versionText = (TextView) findViewById(R.id.Version_number);
        // The label is a fixed string rather than a value read from the installed package.
        versionText.setText("2.0.2");
        emailLayout = (RelativeLayout) findViewById(R.id.Email_us);
        emailLayout.setOnClickListener(this);

        shareApkLayout = (RelativeLayout) findViewById(R.id.share_apk);
        shareApkLayout.setOnClickListener(this);

        shareBottomLayout = (RelativeLayout) findViewById(R.id.about_bottom_share);
        shareBottomLayout.setOnClickListener(this);

        // The listeners attached above stay set, but a GONE view takes no space and gets no taps.
        shareBottomLayout.setVisibility(View.GONE);

        shareApkLayout.setVisibility(View.GONE);

        findViewById(R.id.privacy_policy).setOnClickListener(this);

        backLayout = (LinearLayout) findViewById(R.id.about_back);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        findViewById(R.id.Relat_Google_Play).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FlurryAgent.logEvent("GoogleRate(AboutUs)");

                RateHelper.build().showRateDialog(AboutActivity.this);
            }
        });
        // Hides the rate row right after wiring it, so the rate dialog and its event log are not
        // reachable from this screen.
        findViewById(R.id.Relat_Google_Play).setVisibility(View.GONE);
        findViewById(R.id.facebook_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goFaceBook();
            }
        });
    }

    /**
     * Sends the share text from resources as plain text through a system chooser, so the user
     * picks the target app.
     */
    public void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_facebook_string));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share"));
    }

}
