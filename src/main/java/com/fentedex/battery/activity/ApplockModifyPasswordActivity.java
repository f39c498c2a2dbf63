/*
 * Sets a new app-lock secret, either a pattern (mode 0) or a PIN (mode 1), by asking for it twice.
 * onCreate builds both inputs, binds PowerBatteryRemoteService and starts in pattern mode. The
 * change buttons switch between setPatternMode and setPinMode, which swap the visible input, the
 * prompt and the buttons and set mode. The first valid entry is held in firstPattern or
 * firstPassword, and the second entry must match it. savePassword then sends mode and secret to
 * the service and writes both to the local locker preferences, which AppLockerPreActivity reads
 * before the guide settings.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.locker.view.PasswordDotText;
import com.fentedex.battery.util.locker.view.PasswordView;
import com.fentedex.battery.util.locker.view.PatternView;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.LockerPreferences;

public class ApplockModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button nextBtn;
    private Button resetBtn;
    private Button changeToPatternBtn;
    private Button changeToPinBtn;
    /**
     * Mode is 0 while the pattern grid is shown and 1 while the PIN pad is shown. It is set at the
     * end of setPatternMode and setPinMode, and savePassword passes it to the service.
     */
    private int mode = 0;
    private LinearLayout passwordLayout;
    private LinearLayout patternLayout;
    private LinearLayout introduceLayout;
    private ImageView gou;
    private PasswordView passwordView;
    PatternView patternView;
    private PasswordDotText pdt;
    /**
     * First entries waiting for confirmation; an empty string means the next entry is the first
     * one. Only the reset button clears them again.
     */
    private String firstPassword = "";
    private String firstPattern = "";
    TextView introduceText;
    private View resultView;
    private View resultBtn;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            applockService = IBatteryService.BatteryServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    private SharedPreferences prefs = null;
    /**
     * Null until serviceConnection reports the binding. While it is null, the call in savePassword
     * throws and is caught, so nothing is stored.
     */
    private IBatteryService applockService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_modify_password);
        // Binding is asynchronous, so applockService is set only when serviceConnection's callback
        // runs.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        prefs = LockerPreferences.getLocalSettingShared(this);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.nextBtn = (Button) findViewById(R.id.next_button);
        this.resetBtn = (Button) findViewById(R.id.reset_button);
        this.changeToPatternBtn = (Button) findViewById(R.id.change_to_pattern_button);
        this.changeToPinBtn = (Button) findViewById(R.id.change_to_pin_button);
        this.passwordLayout = (LinearLayout) findViewById(R.id.input_pwd_layout);
        this.patternLayout = (LinearLayout) findViewById(R.id.input_pattern_layout);
        this.introduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        this.introduceText = (TextView) findViewById(R.id.introduce_text);
        this.gou = (ImageView) findViewById(R.id.locker_result_gou);
        BatteryUtils.setSvg(gou, this, R.xml.complete_icon, 36.0f);
        this.resultView = findViewById(R.id.locker_result_view);
        resultView.setVisibility(View.GONE);
        this.resultBtn = findViewById(R.id.btn_result);
        nextBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        changeToPinBtn.setOnClickListener(this);
        changeToPatternBtn.setOnClickListener(this);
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
        // Pattern is the starting mode. This call also hides the PIN pad and dot text that were
        // just made visible.
        setPatternMode();
    }

    @Override
    protected void onDestroy() {
        // Unbind failures, for example when no binding was registered, are swallowed;
        // super.onDestroy has already run.
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                return;
            // Reset discards the held first entry of the current mode and shows that mode's
            // first-entry screen again, so the user starts over.
            case R.id.reset_button:
                if (mode == 0) {
                    firstPattern = "";
                    patternView.clearPattern();
                    setPatternMode();
                } else if (mode == 1) {
                    firstPassword = "";
                    clearPinInput();
                    setPinMode();
                }
                return;
            // Switching modes does not clear firstPattern or firstPassword. These buttons are only
            // visible while no first entry is held, because showResetButton hides both and only
            // reset brings them back after clearing that entry.
            case R.id.change_to_pin_button:
                setPinMode();
                return;
            case R.id.change_to_pattern_button:
                setPatternMode();
                return;
            default:
                return;
        }
    }

    /**
     * The service update must succeed before anything is stored. On an exception, including one
     * from a null applockService, the preferences are not written and the result view stays
     * hidden. On success the mode and secret are committed together, and the result button closes
     * the activity.
     */
    private void savePassword(String password) {
        try {
            applockService.updateApplockMode(mode, password);
            prefs.edit().putInt("locker_setting_locker_mode", mode).putString("locker_password", password)
                    .commit();
            resultView.setVisibility(View.VISIBLE);
            resultBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pattern grid with the pattern prompt and only the change-to-PIN button; mode is
     * set last, to 0.
     */
    private void setPatternMode() {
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
        introduceText.setText(R.string.set_unlock_pattern);
        showNextButton();
        mode = 0;
    }

    final class PtListener implements PatternView.OnPatternListener {
        private PtListener() {
        }

        @Override
        public void onPatternDetected() {
            // On the first pass, a pattern string of at least four characters is held and the grid
            // is cleared for confirmation. A shorter one shows the connect-four-dots prompt, and
            // one second later the first prompt and an empty grid come back.
            String input = ApplockModifyPasswordActivity.this.patternView.getPatternString();
            if (TextUtils.isEmpty(ApplockModifyPasswordActivity.this.firstPattern)) {
                if (input.length() >= 4) {
                    ApplockModifyPasswordActivity.this.firstPattern = input;
                    ApplockModifyPasswordActivity.this.patternView.clearPattern();
                    ApplockModifyPasswordActivity.this.showResetButton();
                    introduceText.setText(R.string.pattern_confirm);
                    return;
                }
                introduceText.setText(R.string.connect_4dots);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
						introduceText.setText(R.string.set_unlock_pattern);
						patternView.clearPattern();
                    }
                }, 1000);
            } else if (ApplockModifyPasswordActivity.this.firstPattern.equals(input)) {
                ApplockModifyPasswordActivity.this.savePassword(input);
            } else {
                ApplockModifyPasswordActivity.this.patternView.clearPattern();
                introduceText.setText(R.string.pattern_not_match);
            }
        }

        @Override
        public void onPatternCellAdded() {
        }

        @Override
        public void onPatternStart() {
            // Prompt shown while a pattern is being drawn.
            introduceText.setText(R.string.release_when_done);
        }

        @Override
        public void onPatternCleared() {
        }
    }

    final class PwListener implements com.fentedex.battery.util.locker.view.PasswordView.OnPasswordInputListener {
        private PwListener() {
        }

        @Override
        public void onNumberButton(String num) {
            String pwdText;
            int len;
            // The dot text mirrors the pad, capped at four characters, so a pad value of "12345"
            // shows "1234".
            if (num.length() > 0) {
                pwdText = ApplockModifyPasswordActivity.this.passwordView.getPassword();
                len = pwdText.length() > 4 ? 4 : pwdText.length();
                pwdText = pwdText.substring(0, len);
                ApplockModifyPasswordActivity.this.pdt.setText(pwdText);
                ApplockModifyPasswordActivity.this.pdt.setTextColor(ApplockModifyPasswordActivity.this
                        .getResources().getColor(R.color.text_first_level_color));
            }
            // Entries are handled when the string passed to the callback has length 4. The first
            // entry is held as firstPassword and the pad is cleared. The second is saved if it
            // equals firstPassword; otherwise the pad is cleared and the mismatch prompt is shown,
            // and firstPassword is kept.
            if (num.length() == 4) {
                pwdText = ApplockModifyPasswordActivity.this.passwordView.getPassword();
                if (TextUtils.isEmpty(ApplockModifyPasswordActivity.this.firstPassword)) {
                    ApplockModifyPasswordActivity.this.firstPassword = pwdText;
                    clearPinInput();
                    showResetButton();
                    introduceText.setText(R.string.password_confirm);
                } else if (ApplockModifyPasswordActivity.this.firstPassword.equals(pwdText)) {
                    ApplockModifyPasswordActivity.this.savePassword(pwdText);
                } else {
                    clearPinInput();
                    introduceText.setText(R.string.pin_not_match);
                }
            }
        }

        @Override
        public void onBackButton() {
            // Deletions refresh the dot text with the same four-character cap and never trigger a
            // check.
            String pwdText = ApplockModifyPasswordActivity.this.passwordView.getPassword();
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
            String pwdText = ApplockModifyPasswordActivity.this.passwordView.getPassword();
            int len = pwdText.length() > 4 ? 4 : pwdText.length();
            pwdText = pwdText.substring(0, len);
            pdt.setText(pwdText);
        }

        @Override
        public void onOkButtonLong() {
        }
    }

    /**
     * Buttons for the first-entry pattern screen: only change-to-PIN is visible.
     */
    private void showNextButton() {
        resetBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        changeToPatternBtn.setVisibility(View.GONE);
        changeToPinBtn.setVisibility(View.VISIBLE);
    }

    /**
     * After a first entry only the reset button stays visible, which keeps the mode from being
     * switched while a confirmation is pending.
     */
    private void showResetButton() {
        resetBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.GONE);
        changeToPatternBtn.setVisibility(View.GONE);
        changeToPinBtn.setVisibility(View.GONE);
    }

    /**
     * Empties both the pad's value and the dot text, since each holds its own copy of the entry.
     */
    private void clearPinInput() {
        passwordView.clearPassword();
        pdt.setText("");
    }

    /**
     * Shows the PIN pad and dot text with the PIN prompt and only the change-to-pattern button;
     * mode is set last, to 1.
     */
    private void setPinMode() {
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        pdt.setVisibility(View.VISIBLE);
        passwordView.setVisibility(View.VISIBLE);
        passwordView.clearPassword();
        introduceText.setText(R.string.set_unlock_pin);
        resetBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        changeToPatternBtn.setVisibility(View.VISIBLE);
        changeToPinBtn.setVisibility(View.GONE);
        mode = 1;
    }
}
