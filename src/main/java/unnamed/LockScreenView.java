/*
 * Shows a full-screen overlay window over an app detected as locked, and removes it when the
 * stored numeric code or pattern is entered. One shared instance, from getInstance, is registered
 * with EventBus: an app-detected event calls show with the package name, and a hide event calls
 * hide. show picks the numeric pad or the pattern grid from the mode loaded by loadPasswordMode,
 * builds that view lazily into the cover, and adds the cover to the window manager. The input
 * callbacks compare what was entered with lockSecret; on a match they hide the cover and record
 * the unlock time for the package. A retrieve button uploads the secret to the saved email on a
 * background thread and reports the outcome back on the main thread through UploadResult.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.locker.view.PasswordDotText;
import com.fentedex.battery.util.locker.view.PasswordView;
import com.fentedex.battery.util.locker.view.PatternView;

/**
 * Application Lock LockScreenView 只有一个锁屏实例
 *
 * 加载类型{@link #lockMode}
 */
public final class LockScreenView implements View.OnClickListener, View.OnKeyListener {

    public static int lockCount;
    /**
     * Created on the first getInstance call and kept afterwards, so the arguments of later calls
     * are ignored.
     */
    private static LockScreenView instance;
    /**
     * Any value other than 0 or 1 makes show skip both input setups.
     */
    int lockMode = 0; // 1：数字，0：图形
    /**
     * Compared as is with the typed digits or the pattern string; only loadPasswordMode refreshes
     * it.
     */
    String lockSecret = "";
    PowerBatteryRemoteService service;
    SharedPreferences remoteSettings;
    private WindowManager.LayoutParams layoutParams;
    private View coverView;
    private LinearLayout lockContainer;
    private PasswordView passwordView;
    private PatternView patternView;
    private PasswordDotText passwordDotText;
    private AppLockMonitor lockAppManager;
    /**
     * Package the cover was last shown for; a correct entry records its unlock time.
     */
    private String lockedPackage = "";
    private int showCount = 0;
    private boolean dismissEnabled = false;
    private View emailLayout = null;
    private WindowManager windowManager;
    /**
     * Prevents the cover window from being added twice. It is set after addView succeeds in show
     * and cleared at the start of hide.
     */
    private boolean isShowing = false;
    private SharedPreferences remoteStats;
    private RelativeLayout adContainer = null;

    private LockScreenView(PowerBatteryRemoteService context, AppLockMonitor lockAppManager) {
        this.service = context;
        this.lockAppManager = lockAppManager;

        isShowing = false;

        remoteSettings = LockerPreferences.getRemoteSettingShared(service);
        remoteStats = LockerPreferences.getRemoteStatShared(service);

        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY, while older releases use
        // TYPE_PHONE; both branches pass the same flag value.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    394272, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    394272,-3);
        }
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        windowManager = (WindowManager) this.service.getSystemService("window");

        // Registration is what lets the onEventMainThread methods receive app-detected, hide and
        // upload-result events.
        EventBus.getDefault().register(this);
        // Inflates the cover once and loads the lock mode and secret before the first show.
        initView();
    }

    public static LockScreenView getInstance(PowerBatteryRemoteService context, AppLockMonitor lockAppManager) {
        if (instance == null) {
            instance = new LockScreenView(context, lockAppManager);
        }
        return instance;
    }

    /**
     * 隐藏锁屏界面
     *
     * @param noHome 不再自动回到桌面
     */
    public final void hide(boolean noHome) {
        // Cleared first, so a later app-detected event can show the cover again even if the
        // removal below fails.
        isShowing = false;

        // 自动回到Home
        if (!noHome) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is required because this start comes from a service rather
            // than an activity.
            service.startActivity(intent);
        }

        if (windowManager != null) {
            try {
                // Errors such as the cover not being attached are ignored.
                windowManager.removeViewImmediate(coverView);
            } catch (Exception e) {}
        }

        // Entered input is wiped so the next show starts empty.
        if (passwordView != null) {
            passwordView.clearPassword();
        }
        if (patternView != null) {
            patternView.clearPattern();
        }
        try {
            coverView.findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    /**
     * The cover is inflated only once. Later calls only reload the mode and secret, so call this
     * or loadPasswordMode after those settings change.
     */
    public final void initView() {
        if (coverView == null) {
            coverView = LayoutInflater.from(service).inflate(R.layout.layout_app_lock_cover_view, null);
            coverView.setFocusableInTouchMode(true);
            adContainer = (RelativeLayout) coverView.findViewById(R.id.layout_ad_container);

            lockContainer = (LinearLayout) coverView.findViewById(R.id.lock_lionlockview);
            // 找回密码布局按钮
            coverView.findViewById(R.id.layout_app_lock_cover_more).setOnClickListener(this);
            // 找回密码按钮
            coverView.findViewById(R.id.layout_retrieve).setOnClickListener(this);
            // Taps elsewhere on the cover fall to the default case in onClick and close the
            // retrieve popup.
            coverView.setOnClickListener(this);

            // 邮件发送中
            emailLayout = coverView.findViewById(R.id.send_email_layout);
        }

        loadPasswordMode();
    }

    /**
     * 加载锁屏方式，确定为数字密码还是图形密码
     */
    public final void loadPasswordMode() {
        // With nothing stored, the mode defaults to pattern and the secret to an empty string.
        lockMode = remoteSettings.getInt("locker_setting_locker_mode", 0);
        lockSecret = remoteSettings.getString("locker_password", "");
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_retrieve:
                // 点击找回密码按钮
                coverView.findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
                // The upload runs only when an email is saved; otherwise a LockToast is shown
                // instead.
                if (!TextUtils.isEmpty(remoteSettings.getString("locker_email", ""))) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailLayout.findViewById(R.id.result_email_image1).setVisibility(View.GONE);
                    emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.GONE);
                    // The network call runs off the main thread. Its result is posted as an
                    // UploadResult, and onEventMainThread(UploadResult) updates the views on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String uploadEmail = remoteSettings.getString("locker_email", "");
                            boolean res = LockerServerApi.uploadLockEmail(service, uploadEmail,
                                    lockSecret, lockMode);
                            // 0 means the upload succeeded and 1 that it failed; these match the
                            // cases in the UploadResult handler.
                            int resultCode = 0;
                            if (res) {
                                resultCode = 0;
                            } else {
                                resultCode = 1;
                            }
                            UploadResult event = new UploadResult();
                            event.resultCode = resultCode;
                            EventBus.getDefault().post(event);
                        }
                    }).start();
                } else {
                    new LockToast(service, 3500).show();
                }

                coverView.findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
                break;
            case R.id.layout_app_lock_cover_more:
                // 点击找回密码布局按钮
                if (coverView.findViewById(R.id.layout_retrieve).getVisibility() == View.GONE) {
                    coverView.findViewById(R.id.layout_retrieve).setVisibility(View.VISIBLE);
                }
                break;
            default:
                coverView.findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
                break;
        }
    }

    public void onEventMainThread(AppLockMonitor.HideEvent hideEvent) {
        if (isShowing) {
            // Passes true, so dismissal requested by the monitor does not launch the home screen.
            hide(true);
        }
    }

    public void onEventMainThread(AppLockMonitor.AppDetectedEvent appDetectedEvent) {
        // Ignored while the cover is up, so a second locked app detected meanwhile does not
        // replace the first.
        if (!isShowing) {
            show(appDetectedEvent.packageName);
        }
    }

    public void onEventMainThread(UploadResult uploadResult) {
        int resultCode = uploadResult.resultCode;

        TextView infoText = (TextView) emailLayout.findViewById(R.id.tv_send_email_status);
        String uploadEmail = remoteSettings.getString("locker_email", "");
        try {
            // The progress bar is hidden first, then the success or failure image is shown.
            emailLayout.findViewById(R.id.send_email_pb).setVisibility(View.GONE);
            switch (resultCode) {
                // 发送成功
                case 0:
                    emailLayout.findViewById(R.id.result_email_image1).setVisibility(View.VISIBLE);
                    
                    if (uploadEmail != null && !TextUtils.isEmpty(uploadEmail)) {
                        String[] emails = uploadEmail.split("@");
                        if (emails[0].length() > 2) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(uploadEmail.substring(0, 2)).append("******").append(emails[1]);
                            String result = String.format(service.getResources().getString(R.string.lock_send_email_ok),
                                    sb.toString());
                            // The formatted resource string is parsed as HTML before display.
                            infoText.setText(Html.fromHtml(result));
                        } else {
                            String result = String.format(service.getResources().getString(R.string.lock_send_email_ok),
                                    uploadEmail);
                            infoText.setText(Html.fromHtml(result));
                        }
                    }

                    // The first tap on the result panel hides it and removes this listener.
                    emailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getVisibility() == View.VISIBLE) {
                                v.setVisibility(View.GONE);
                                v.setOnClickListener(null);
                            }
                        }
                    });
                    break;
                // 发送失败
                case 1:
                    emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.VISIBLE);
                    infoText.setText(R.string.lock_send_email_fail);
                    emailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getVisibility() == View.VISIBLE) {
                                v.setVisibility(View.GONE);
                                v.setOnClickListener(null);
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Any exception while showing the result falls back to the failure image and message.
            emailLayout.findViewById(R.id.result_email_image2).setVisibility(View.VISIBLE);
            infoText.setText(R.string.lock_send_email_fail);
        }
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back closes the innermost open layer first: the email panel, then the retrieve popup,
        // and only then the cover itself, which also returns to the home screen. Returning false
        // leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emailLayout != null && emailLayout.getVisibility() == View.VISIBLE) {
                emailLayout.setVisibility(View.GONE);
            } else if (coverView.findViewById(R.id.layout_retrieve).getVisibility() == View.VISIBLE) {
                coverView.findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
            } else {
                hide(false);
            }
        }

        return false;
    }

    public final void show(String pkg) {
        // The ad area's visibility is updated on every call, even when the cover is already
        // showing.
        if (AppUtils2.isVipRemote(service)) {
            if (coverView.findViewById(R.id.layout_ad_container) != null) {
                coverView.findViewById(R.id.layout_ad_container).setVisibility(View.INVISIBLE);
            }
        } else {
            if (coverView.findViewById(R.id.layout_ad_container) != null) {
                coverView.findViewById(R.id.layout_ad_container).setVisibility(View.VISIBLE);
            }
        }

        if (isShowing) {
            return;
        } else {
            // lockAppManager receives the package with true before the cover is added.
            lockAppManager.updateLockAppDislockStatusData(pkg, true);
        }

        lockedPackage = pkg;

        if (1 == lockMode) {
            // 数字锁屏显示
            if (patternView != null) {
                patternView.setVisibility(View.GONE);
            }

            if (passwordView != null) {
                passwordView.setVisibility(View.VISIBLE);
            } else {
                // The first numeric show inflates the pad into lockContainer and attaches
                // PasswordCallback; later shows only make it visible again.
                LayoutInflater.from(service).inflate(R.layout.view_lock_number, lockContainer,
                        true);
                passwordView = (PasswordView) lockContainer.findViewById(R.id.passwordView);
                passwordView.setButtonTextColors(R.color.text_level20);
                passwordView.setButtonBackgrounds(R.drawable.locker_number_background);
                passwordDotText = (PasswordDotText) lockContainer.findViewById(R.id.tv_password);
                passwordDotText.setPrefType(1);
                passwordDotText.setTextColor(service.getResources().getColor(R.color.text_level20));
                passwordView.setTactileFeedbackEnabled(true);
                passwordView.setSwitchButtons(true);
                passwordView.setBackSpaceButtonBackground(R.drawable.back);
                passwordView.setVisibility(View.VISIBLE);
                passwordView.setListener(new PasswordCallback());
            }

            // Both the entered code and the dot text are cleared on every show, so earlier digits
            // do not carry over.
            passwordView.setPassword("");
            passwordDotText.setText("");
            passwordDotText.setVisibility(View.VISIBLE);
            passwordView.clearPassword();
            // In numeric mode the key listener is set on every show; in pattern mode it is set
            // only when the grid is first built.
            coverView.setOnKeyListener(this);
            // 手势锁屏显示
        } else if (lockMode == 0) {
            // cover wrong password text
            if (passwordDotText != null) {
                passwordDotText.setText("");
                passwordDotText.clearAnimation();
                passwordDotText.setVisibility(View.GONE);
            }

            if (passwordView != null) {
                passwordView.setVisibility(View.GONE);
            }

            if (patternView != null) {
                // The stealth setting may have changed since the grid was built.
                patternView.setPrefType(1);
                patternView.setVisibility(View.VISIBLE);
                patternView.clearPattern();
            } else {
                LayoutInflater.from(service).inflate(R.layout.view_lock_pattern_applock, lockContainer,
                        true);
                patternView = (PatternView) lockContainer.findViewById(R.id.passwordPatternView);
                patternView.setPrefType(1);
                patternView.setTactileFeedbackEnabled(true);
                // The pattern grid is 3 by 3.
                patternView.setSize(3);
                patternView.setVisibility(View.VISIBLE);
                patternView.setOnPatternListener(new PatternCallback());
                patternView.clearPattern();
                coverView.setOnKeyListener(this);
            }
        }

        Drawable appIcon = BatteryUtils.getPackageIcon(service, pkg);
        String appName = BatteryUtils.getNameByPackage(service, pkg);

        // A missing icon falls back to the system default app icon, and an empty name falls back
        // to the raw package name.
        if (appIcon != null) {
            ((ImageView) coverView.findViewById(R.id.iv_app_icon_bottom)).setImageDrawable(appIcon);
        } else {
            ((ImageView) coverView.findViewById(R.id.iv_app_icon_bottom)).setImageResource(android.R.drawable.sym_def_app_icon);
        }

        if (!TextUtils.isEmpty(appName)) {
            ((TextView) coverView.findViewById(R.id.tv_app_name_bottom)).setText(appName);
        } else {
            ((TextView) coverView.findViewById(R.id.tv_app_name_bottom)).setText(pkg);
        }


        // If addView throws, showCount and isShowing stay unchanged, so the next app-detected
        // event tries again.
        windowManager.addView(coverView, layoutParams);
        showCount++;
        isShowing = true;
        try {
            // Heartbeat failures are ignored and do not affect the cover already shown.
            service.getHeartBeatManager().sendBaseData() ;
        } catch (Exception e) {
        }
    }

    /**
     * Handles input from the numeric pad; only the number and back buttons do anything.
     */
    final class PasswordCallback implements PasswordView.OnPasswordInputListener {

        public final void onStart() {}

        /**
         * 密码确定键点击事件
         */
        public final void onOkButton() {}

        /**
         * 密码确定键长按事件
         */
        public final void onOkButtonLong() {}

        /**
         * 数字按键点击事件
         * 
         * @param password
         *            已输入的数字密码
         */
        public final void onNumberButton(String password) {

            // The dot text shows at most the first four digits, so "12345" is shown as "1234".
            if (password.length() > 0) {
                String pwd = passwordView.getPassword();
                if (pwd.length() > 4) {
                    pwd = pwd.substring(0, 4);
                }
                passwordDotText.setText(pwd);
                // 设置提示显示
                passwordDotText.setTextColor(service.getResources().getColor(R.color.text_first_level_color));
            }

            // 如果密码输入正确，则解锁本次请求
            if (password.length() == 4) {
                // The check runs only when the digit string passed in has exactly four characters;
                // a match unlocks the cover without returning to the home screen.
                if (passwordView.getPassword().equals(lockSecret)) {
                    // 解锁
                    hide(true);
                    // 保存解锁状态
                    lockAppManager.updateLockAppStatusData(lockedPackage, System.currentTimeMillis());
                } else {
                    new LockToast(service, R.string.locker_invalid_password, 2000).show();
                    // A wrong code is cleared so the next digit starts a new attempt.
                    passwordView.clearPassword();
                }
            }

            // The dot text is refreshed after the check, so after a wrong code it shows the
            // cleared input.
            String pwd = passwordView.getPassword();
            if (pwd.length() > 4) {
                pwd = pwd.substring(0, 4);
            }
            passwordDotText.setText(pwd);

        }

        public final void onBackButton() {
            // Backspace only resyncs the dot text with the pad's current input, capped at four
            // digits.
            String pwd = passwordView.getPassword();
            if (pwd.length() > 4) {
                pwd = pwd.substring(0, 4);
            }
            passwordDotText.setText(pwd);
        }

        public final void onBackButtonLong() {
            String pwd = passwordView.getPassword();
            if (pwd.length() > 4) {
                pwd = pwd.substring(0, 4);
            }
            passwordDotText.setText(pwd);
        }
    }

    /**
     * Posted from the upload thread with 0 for success and 1 for failure.
     */
    static final class UploadResult {
        public int resultCode = 0;
    }

    /**
     * Handles pattern input; only a completed pattern triggers the comparison.
     */
    final class PatternCallback implements PatternView.OnPatternListener {

        public final void onPatternStart() {}

        public final void onPatternCleared() {}

        public final void onPatternDetected() {
            String pattern = patternView.getPatternString();

            // 如果密码输入正确，则解锁本次请求
            if (pattern != null && pattern.equals(lockSecret)) {
                // 解锁
                hide(true);
                // 保存解锁状态
                lockAppManager.updateLockAppStatusData(lockedPackage, System.currentTimeMillis());
            } else {
                new LockToast(service, R.string.locker_invalid_pattern, 2000).show();
                // The grid is cleared so the user can try again at once.
                patternView.clearPattern();
            }
        }

        public final void onPatternCellAdded() {}
    }
}
