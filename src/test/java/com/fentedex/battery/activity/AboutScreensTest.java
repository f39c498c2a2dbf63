package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 60: about opens the privacy policy page, whose back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void aboutOpensThePrivacyPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.webview);
        assertEquals("https://www.batteryapp.example/pb_privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        policy.findViewById(R.id.tv_title_back).performClick();
        assertTrue(policy.isFinishing());
        assertFalse(about.isFinishing());
    }
}
