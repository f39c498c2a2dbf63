/*
 * Second setup step for the app lock, where the user draws a pattern (mode 0) or types a
 * four-digit PIN (mode 1) and then repeats it to confirm. The two input listeners hold the first
 * entry in firstPattern or firstPin and compare the second against it. On a match,
 * saveLockAndContinue commits the mode, the password and locker_enable to the guide settings. If
 * usage access is still missing on API 21 and above, it opens the usage permission page, sets
 * pendingPermission and starts a polling thread, and the next onResume moves on to
 * AppLockerActivity; otherwise it opens AppLockResultActivity.
 */
package com.fentedex.battery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.util.locker.view.PasswordDotText;
import com.fentedex.battery.util.locker.view.PasswordView;
import com.fentedex.battery.util.locker.view.PatternView;
import com.fentedex.battery.view.AppLockGuide2;

import unnamed.DeviceUtils2;
import unnamed.LockSettingEvent;
import unnamed.LockerPreferences;
import de.greenrobot.event.EventBus;

public class ApplockerGuideStep2Activity extends BaseActivity implements View.OnClickListener {
    private Button nextButton;
    private LinearLayout introLayout;
    private Button resetButton;
    private Button changeToPatternButton;
    private Button changeToPinButton;
    private View patternIntroView;
    private LinearLayout pinLayout;
    private LinearLayout patternLayout;
    private PatternView patternView;
    private PasswordDotText passwordDotText;
    private PasswordView passwordView;
    /**
     * Empty means no first entry yet; once set, the next complete entry is treated as a
     * confirmation. Only Reset clears these values.
     */
    private String firstPin = "";
    private String firstPattern = "";
    private AppLockGuide2 guide2;
    TextView introText;
    /**
     * Stop flag for the polling thread in checkBoostPermission; it is set by the unlock receiver,
     * by onResume when returning with pendingPermission, and by the thread itself.
     */
    private boolean permissionGranted = false;
    private boolean usageOpen = false;
    // 0 = pattern, 1 = PIN
    private int mode = 0;
    /**
     * ACTION_USER_PRESENT arrives after the user unlocks the device; here it only sets
     * permissionGranted, which ends any running poll without launching a page.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                permissionGranted = true;
            }
        }

    };
    private SharedPreferences guideSettings = null;
    /**
     * Set only after a lock was saved and the usage permission page was opened; the next onResume
     * then leaves this step.
     */
    private boolean pendingPermission = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reset_button:
            // Reset clears only the first entry of the current mode and restarts input in that
            // mode, which brings the mode switch button back.
            if (mode == 0) {
                firstPattern = "";
                patternView.clearPattern();
                showPatternInput();
            } else if (mode == 1) {
                firstPin = "";
                clearPinInput();
                showPinInput();
            }
            break;
        case R.id.change_to_pin_button:
            showPinInput();
            break;
        case R.id.change_to_pattern_button:
            showPatternInput();
            break;
        case R.id.introduce_text:

            break;
        case R.id.back:
            onBackPressed();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_step2);
        nextButton = (Button) findViewById(R.id.next_button);
        resetButton = (Button) findViewById(R.id.reset_button);
        changeToPatternButton = (Button) findViewById(R.id.change_to_pattern_button);
        changeToPinButton = (Button) findViewById(R.id.change_to_pin_button);
        pinLayout = (LinearLayout) findViewById(R.id.input_pwd_layout);
        patternLayout = (LinearLayout) findViewById(R.id.input_pattern_layout);
        introLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        patternIntroView = findViewById(R.id.pattern_introduce_animation_layout);
        introText = (TextView) findViewById(R.id.introduce_text);
        nextButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        changeToPinButton.setOnClickListener(this);
        changeToPatternButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The PIN keypad and the pattern grid are both inflated into their containers up front;
        // the show methods only toggle their visibility.
        LayoutInflater.from(this).inflate(R.layout.view_lock_number, pinLayout, true);
        this.passwordView = (PasswordView) pinLayout.findViewById(R.id.passwordView);
        this.passwordView.setButtonTextColors(R.color.text_level20);
        this.passwordView.setButtonBackgrounds(R.drawable.locker_number_background);
        this.passwordDotText = (PasswordDotText) pinLayout.findViewById(R.id.tv_password);
        this.passwordDotText.setPrefType(1);
        passwordDotText.setTextColor(this.getResources().getColor(R.color.text_level20));
        this.passwordView.setTactileFeedbackEnabled(true);
        this.passwordView.setSwitchButtons(true);
        this.passwordView.setBackSpaceButtonBackground(R.drawable.back);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.setListener(new PasswordListener());
        passwordView.setPassword("");
        passwordDotText.setText("");
        LayoutInflater.from(this).inflate(R.layout.view_lock_pattern_applock, patternLayout, true);
        patternView = (PatternView) patternLayout.findViewById(R.id.passwordPatternView);
        patternView.setPrefType(1);
        patternView.setTactileFeedbackEnabled(true);
        patternView.setSize(3);
        patternView.setVisibility(View.VISIBLE);
        patternView.setOnPatternListener(new PatternListener());
        // Pattern is the starting mode. This call must follow the setup of both input views,
        // because it uses patternView, introText and the buttons without null checks.
        showPatternInput();
        this.guideSettings = LockerPreferences.getGuideSettingShared(this);
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_USER_PRESENT);
        homeFilter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(userPresentReceiver, homeFilter);
    }

    @Override
    protected void onDestroy() {
        if (guide2 != null)
            guide2.stopAnime();
        try {
            // Wrapped because unregisterReceiver throws when the receiver is not registered.
            this.unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the usage permission page: marks the poll finished, opens
        // AppLockerActivity and closes this step.
        if (pendingPermission) {
            permissionGranted = true;
            Intent intent = new Intent(this, AppLockerActivity.class);
            intent.putExtra("click_from", "app_lock_guid_未授权");
            startActivity(intent);
            finish();
        }
        usageOpen = DeviceUtils2.isAppUsageOpen(this);
        // Step one is shown as done, with an icon instead of its number, and step two as current;
        // the third step, for usage access, appears only when it is still needed on API 21 and
        // above.
        if (!usageOpen && Build.VERSION.SDK_INT >= 21) {
            View rlStep = findViewById(R.id.v_step);

            rlStep.findViewById(R.id.v_line_one).setBackgroundColor(getResources().getColor(R.color.whitesmoke));

            rlStep.findViewById(R.id.v_line_two).setVisibility(View.VISIBLE);
            rlStep.findViewById(R.id.v_line_two).setBackgroundColor(getResources().getColor(R.color.button_white_bg_40));

            rlStep.findViewById(R.id.iv_step_one).setVisibility(View.VISIBLE);
            rlStep.findViewById(R.id.tv_progress_one).setVisibility(View.GONE);
            rlStep.findViewById(R.id.rl_progress_one).setBackgroundResource(R.drawable.step_layout_hollow_bg);

            ((TextView) rlStep.findViewById(R.id.tv_progress_two)).setTextColor(getResources().getColor(R.color.main_bg_color));
            rlStep.findViewById(R.id.rl_progress_two).setBackgroundResource(R.drawable.step_layout_hollow_bg);

            rlStep.findViewById(R.id.fl_three).setVisibility(View.VISIBLE);
            ((TextView) rlStep.findViewById(R.id.tv_progress_three)).setTextColor(getResources().getColor(R.color.whitesmoke));
            rlStep.findViewById(R.id.rl_progress_three).setBackgroundResource(R.drawable.step_layout_hollow_alpha_bg);
        } else {
            View rlStep = findViewById(R.id.v_step);
            rlStep.findViewById(R.id.v_line_one).setBackgroundColor(getResources().getColor(R.color.whitesmoke));

            rlStep.findViewById(R.id.v_line_two).setVisibility(View.GONE);

            rlStep.findViewById(R.id.iv_step_one).setVisibility(View.VISIBLE);
            rlStep.findViewById(R.id.tv_progress_one).setVisibility(View.GONE);
            rlStep.findViewById(R.id.rl_progress_one).setBackgroundResource(R.drawable.step_layout_hollow_bg);

            ((TextView) rlStep.findViewById(R.id.tv_progress_two)).setTextColor(getResources().getColor(R.color.main_bg_color));
            rlStep.findViewById(R.id.rl_progress_two).setBackgroundResource(R.drawable.step_layout_hollow_bg);
            rlStep.findViewById(R.id.fl_three).setVisibility(View.GONE);
        }

    }

    /**
     * Switches to PIN entry (mode 1): hides the pattern grid and its guide, empties the keypad and
     * leaves only the switch-to-pattern button.
     */
    private void showPinInput() {
        if (this.patternView != null) {
            this.patternView.setVisibility(View.GONE);
        }
        this.passwordDotText.setVisibility(View.VISIBLE);
        this.passwordView.setVisibility(View.VISIBLE);
        this.passwordView.clearPassword();
        this.introText.setText(R.string.set_unlock_pin);
        patternIntroView.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.VISIBLE);
        changeToPinButton.setVisibility(View.GONE);
        this.mode = 1;
    }

    /**
     * Switches to pattern entry (mode 0), clears the drawing and restarts the guide2 animation,
     * which onDestroy stops.
     */
    private void showPatternInput() {
        if (this.passwordDotText != null) {
            this.passwordDotText.setText("");
            this.passwordDotText.clearAnimation();
            this.passwordDotText.setVisibility(View.GONE);
        }
        if (this.passwordView != null) {
            this.passwordView.setVisibility(View.GONE);
        }
        this.patternView.setVisibility(View.VISIBLE);
        this.patternView.clearPattern();
        this.introText.setText(R.string.set_unlock_pattern);
        patternIntroView.setVisibility(View.VISIBLE);
        guide2 = (AppLockGuide2) findViewById(R.id.alg2);
        guide2.startAnima();
        showPatternConfirmState();
        this.mode = 0;

    }

    private void clearPinInput() {
        passwordView.clearPassword();
        passwordDotText.setText("");
    }

    /**
     * Used between the first entry and its confirmation: only Reset stays visible, so the mode
     * cannot change while a first entry is held.
     */
    private void showResetOnly() {
        resetButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.GONE);
        changeToPinButton.setVisibility(View.GONE);
    }

    private void showPatternConfirmState() {
        resetButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        changeToPatternButton.setVisibility(View.GONE);
        changeToPinButton.setVisibility(View.VISIBLE);
    }

    private void saveLockAndContinue(String passwordStr) {

        // mode is stored as the lock type next to the entered string; commit finishes the write
        // before any page is started.
        int lockMode = mode;
        guideSettings.edit().putInt("locker_setting_locker_mode", lockMode).putString("locker_password", passwordStr).putBoolean("locker_enable", true)
                .commit();

        // Usage access is missing on API 21 and above: the permission page opens,
        // pendingPermission makes the next onResume move on, and the poll runs until access is
        // granted or an unlock is seen. Only this branch posts LockSettingEvent.
        if (!usageOpen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(this, AppUsagePermissionActivity.class));
            pendingPermission = true;
            permissionGranted = false;
            this.checkBoostPermission();
            EventBus.getDefault().post(new LockSettingEvent());
        } else {
            Intent resultIntent = new Intent(this, AppLockResultActivity.class);
            resultIntent.putExtra("from", "lock_guide");
            startActivity(resultIntent);
        }
    }

    // Polls until usage access is granted, then brings the permission page back to the front
    public void checkBoostPermission() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Checks usage access repeatedly until permissionGranted is set; when access
                // appears it reopens the page with "to_page" set to "lock_result_page" and sets
                // the flag itself to end the loop.
                while (!permissionGranted) {
                    if (DeviceUtils2.isAppUsageOpen(getApplicationContext())) {
                        Intent intent = new Intent(ApplockerGuideStep2Activity.this, AppUsagePermissionActivity.class);
                        // NO_HISTORY keeps that page out of the back stack once it is left;
                        // CLEAR_TOP closes the activities above an existing instance in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        intent.putExtra("to_page", "lock_result_page");
                        startActivity(intent);
                        permissionGranted = true;
                        break;
                    }
                }
            }
        }).start();
    }

    final class PasswordListener implements PasswordView.OnPasswordInputListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onOkButton() {
        }

        @Override
        public void onOkButtonLong() {
        }

        @Override
        public void onBackButton() {
            String pattenStr = passwordView.getPassword();
            // The dots show at most four characters, e.g. "12345" shows as "1234"; both back
            // handlers refresh them after a deletion.
            String textStr = pattenStr.length() > 4 ? pattenStr.substring(0, 4) : pattenStr;
            passwordDotText.setText(textStr);
        }

        @Override
        public void onBackButtonLong() {
            String pattenStr = passwordView.getPassword();
            String textStr = pattenStr.length() > 4 ? pattenStr.substring(0, 4) : pattenStr;
            passwordDotText.setText(textStr);
        }

        @Override
        public void onNumberButton(String paramString) {
            if (paramString.length() > 0) {
                String pattenStr = passwordView.getPassword();
                String textStr = pattenStr.length() > 4 ? pattenStr.substring(0, 4) : pattenStr;
                passwordDotText.setText(textStr);
                passwordDotText.setTextColor(getResources().getColor(R.color.text_first_level_color));
            }
            // A length of four completes an entry; the value that is compared is read from
            // passwordView, not from paramString.
            if (paramString.length() == 4) {
                String pattenStr = passwordView.getPassword();
                // On the first complete PIN, the code stores it in firstPin, clears the keypad,
                // leaves only Reset and shows the confirm prompt.
                if (TextUtils.isEmpty(firstPin)) {
                    firstPin = pattenStr;
                    clearPinInput();
                    showResetOnly();
                    introText.setText(R.string.password_confirm);
                } else {
                    if (firstPin.equals(pattenStr)) {
                        saveLockAndContinue(pattenStr);
                    } else {
                        clearPinInput();
                        introText.setText(R.string.pin_not_match);
                    }
                }
            }
        }
    }

    final class PatternListener implements PatternView.OnPatternListener {

        @Override
        public void onPatternStart() {
            introText.setText(R.string.release_when_done);
        }

        @Override
        public void onPatternDetected() {
            String pattenStr = patternView.getPatternString();
            if (TextUtils.isEmpty(firstPattern)) {
                // A first pattern needs a pattern string of at least four characters. Shorter ones
                // show a hint for 1000 ms and then restore the normal prompt, with firstPattern
                // still empty.
                if (pattenStr.length() >= 4) {
                    firstPattern = pattenStr;
                    patternView.clearPattern();
                    showResetOnly();
                    introText.setText(R.string.pattern_confirm);
                } else {
                    introText.setText(R.string.connect_4dots);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            introText.setText(R.string.set_unlock_pattern);
                        }
                    }, 1000);
                }
            } else {
                if (firstPattern.equals(pattenStr)) {
                    saveLockAndContinue(pattenStr);
                } else {
                    patternView.clearPattern();
                    introText.setText(R.string.pattern_not_match);
                }
            }
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded() {
        }
    }

}
