/*
 * Gates entry to the app-lock screen behind the user's stored pattern or PIN. onCreate loads the
 * saved secret and lock mode, builds both a number pad and a pattern grid, and then shows only the
 * one that matches the mode. The two listener classes compare each finished entry with
 * savedPassword. A match opens AppLockerActivity through goApplockActivity, and a mismatch clears
 * the input and shows a toast. Back, whether from the key or the back image, starts Main2Activity
 * instead of returning to the previous screen.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentedex.battery.R;
import com.fentedex.battery.util.locker.view.PasswordDotText;
import com.fentedex.battery.util.locker.view.PasswordView;
import com.fentedex.battery.util.locker.view.PatternView;

import unnamed.LockerPreferences;

public class AppLockerPreActivity extends BaseActivity {
    private SharedPreferences localPrefs = null;
    private SharedPreferences guidePrefs = null;
    /**
     * Lock mode read in onCreate: 0 shows the pattern grid, and any other value shows the PIN pad.
     */
    private int mode = 0;
    private LinearLayout passwordLayout;
    private LinearLayout patternLayout;
    private PasswordView passwordView;
    private PatternView patternView;
    /**
     * Secret that entries are compared with. It starts empty and is replaced in onCreate, and both
     * getString calls default to an empty string, so it is never null.
     */
    private String savedPassword = "";
    private PasswordDotText pdt;

    /**
     * Opens the lock screen and copies the "click_from" and "package_name" extras this activity
     * was started with, so AppLockerActivity receives the same values. This method does not finish
     * the current activity.
     */
    private void goApplockActivity() {
        Intent intent = new Intent(this, AppLockerActivity.class);
        intent.putExtra("click_from", getIntent().getStringExtra("click_from"));
        intent.putExtra("package_name", getIntent().getStringExtra("package_name"));
        startActivity(intent);
    }

    /**
     * Overrides back without calling super, so this screen is not simply popped; Main2Activity is
     * started with an added intent flag instead. The back image goes through the same path.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.addFlags(67108864);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_pre);
        localPrefs = LockerPreferences.getLocalSettingShared(this);
        guidePrefs = LockerPreferences.getGuideSettingShared(this);
        // The local settings win when they hold a password. Only when that is empty are both the
        // password and the mode taken from the guide settings, so the two values always come from
        // the same store.
        savedPassword = this.localPrefs.getString("locker_password", "");
        if (TextUtils.isEmpty(savedPassword)) {
            savedPassword = this.guidePrefs.getString("locker_password", "");
            mode = this.guidePrefs.getInt("locker_setting_locker_mode", 0);
        } else {
            mode = this.localPrefs.getInt("locker_setting_locker_mode", 0);
        }
        passwordLayout = (LinearLayout) findViewById(R.id.input_pwd_layout);
        patternLayout = (LinearLayout) findViewById(R.id.input_pattern_layout);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both input views are built and wired up whatever the mode; the mode check below only
        // decides which one is visible.
        LayoutInflater.from(this).inflate(R.layout.view_lock_number, passwordLayout, true);
        passwordView = (PasswordView) passwordLayout.findViewById(R.id.passwordView);
        passwordView.setButtonTextColors(R.color.text_level20);
        passwordView.setButtonBackgrounds(R.drawable.locker_number_background);
        pdt = (PasswordDotText) passwordLayout.findViewById(R.id.tv_password);
        pdt.setPrefType(1);
        pdt.setTextColor(getResources().getColor(R.color.text_level20));
        passwordView.setTactileFeedbackEnabled(true);
        passwordView.setSwitchButtons(true);
        passwordView.setBackSpaceButtonBackground(R.drawable.back);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.setListener(new PwListener());
        passwordView.setPassword("");
        pdt.setText("");
        LayoutInflater.from(this).inflate(R.layout.view_lock_pattern_applock, patternLayout, true);
        patternView = (PatternView) patternLayout.findViewById(R.id.passwordPatternView);
        patternView.setPrefType(1);
        patternView.setTactileFeedbackEnabled(true);
        patternView.setSize(3);
        patternView.setVisibility(View.VISIBLE);
        patternView.setOnPatternListener(new PtListener());
        // Mode 0 hides the dot text and number pad, shows a cleared pattern grid, and returns
        // early so the PIN branch below does not run.
        if (mode == 0) {
            if (pdt != null) {
                pdt.setText("");
                pdt.clearAnimation();
                pdt.setVisibility(View.GONE);
            }
            if (passwordView != null) {
                passwordView.setVisibility(View.GONE);
            }
            patternView.setVisibility(View.VISIBLE);
            patternView.clearPattern();
            return;
        }
        // Any non-zero mode, for example 1, lands here and shows the PIN pad with its dot text,
        // emptied.
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        pdt.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.clearPassword();
    }

    /**
     * Checks the pattern once the grid reports it finished; the other callbacks do nothing here.
     */
    final class PtListener implements PatternView.OnPatternListener {
        private PtListener() {
        }

        @Override
        public void onPatternDetected() {
            // The whole pattern string must equal savedPassword exactly. On a mismatch the grid is
            // cleared for another try, and failed tries are not counted.
            String input = patternView.getPatternString();
            if (savedPassword.equals(input)) {
                goApplockActivity();
            } else {
                patternView.clearPattern();
                Toast.makeText(AppLockerPreActivity.this, R.string.locker_invalid_pattern, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPatternCellAdded() {
        }

        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }
    }

    /**
     * Mirrors the PIN pad into the dot text and checks the PIN when the callback reports four
     * characters.
     */
    final class PwListener implements com.fentedex.battery.util.locker.view.PasswordView.OnPasswordInputListener {
        private PwListener() {
        }

        @Override
        public void onNumberButton(String num) {
            String pwdText;
            int len;
            // The displayed text is capped at four characters, so a pad value of "12345" would
            // show as "1234". The color switches to the first-level text color once input starts.
            if (num.length() > 0) {
                pwdText = passwordView.getPassword();
                len = pwdText.length() > 4 ? 4 : pwdText.length();
                pwdText = pwdText.substring(0, len);
                pdt.setText(pwdText);
                pdt.setTextColor(AppLockerPreActivity.this.getResources().getColor(R.color.text_first_level_color));
            }
            // The check runs only when the string passed to the callback has length 4, and it then
            // compares the pad's full password with savedPassword. A wrong PIN clears both the pad
            // and the dot text before the toast.
            if (num.length() == 4) {
                pwdText = passwordView.getPassword();
                if (savedPassword.equals(pwdText)) {
                    goApplockActivity();
                } else {
                    passwordView.clearPassword();
                    pdt.setText("");
                    Toast.makeText(AppLockerPreActivity.this, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onBackButton() {
            // After a deletion the dot text is refreshed from the pad with the same four-character
            // cap, and no comparison is made.
            String pwdText = passwordView.getPassword();
            int len = pwdText.length() > 4 ? 4 : pwdText.length();
            pwdText = pwdText.substring(0, len);
            pdt.setText(pwdText);
        }

        @Override
        public void onOkButton() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onBackButtonLong() {
            // Same refresh as onBackButton, for a long press.
            String pwdText = passwordView.getPassword();
            int len = pwdText.length() > 4 ? 4 : pwdText.length();
            pwdText = pwdText.substring(0, len);
            pdt.setText(pwdText);
        }

        @Override
        public void onOkButtonLong() {
        }
    }
}
