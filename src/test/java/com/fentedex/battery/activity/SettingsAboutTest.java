package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.fentedex.battery.TestState;
import com.fentedex.battery.view.preference.CustomerCheckPreference;
import android.webkit.WebView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.SharedPrefsProvider;

/** Job 60: a setting change reaches the remote service; about opens the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void aSettingChangeReachesTheRemoteService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PowerBatteryRemoteService> remote = Robolectric.buildService(PowerBatteryRemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerBatteryRemoteService.class), remote.create().get().onBind(new Intent()));
        Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CustomerCheckPreference autoSaver = (CustomerCheckPreference) settings.findPreference("auto_saver");
        boolean next = !autoSaver.isChecked();
        assertTrue(autoSaver.getOnPreferenceChangeListener().onPreferenceChange(autoSaver, next));
        for (int i = 0; i < 100 && SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("auto_saver", !next) != next; i++) {
            Thread.sleep(50);
        }
        assertEquals(next, SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("auto_saver", !next));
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
