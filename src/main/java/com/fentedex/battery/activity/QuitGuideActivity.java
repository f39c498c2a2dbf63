/*
 * Shows a prompt over the screen when the user leaves the main screen. It inflates whichever
 * dialog layout the caller passes in the "layout_id" extra into the fl_contain frame, then wires
 * that layout's ok, quit and cancel buttons. Most layouts record when they were shown in the local
 * stat prefs and may fill their message from an "int_data" or "long_data" extra. Ok usually logs
 * analytics, sets a result and opens a feature screen. Quit sets result 1 and cancel sets none;
 * both, like tapping the backdrop, close through a shrink animation. Back presses only shake the
 * dialog, and an EventBus subscription hides the ad area on screen events.
 */
package com.fentedex.battery.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import unnamed.Analytics;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import de.greenrobot.event.EventBus;
import unnamed.ScreenEvent;
import unnamed.SharedPrefsProvider;

public class QuitGuideActivity extends BaseQuitGuideActivity implements View.OnClickListener {
    /**
     * Resource id taken from the "layout_id" extra; besides being inflated, it picks which branch
     * of onCreate wires the buttons.
     */
    private int        layoutId        = 0;
    /**
     * Built on first use and reused afterwards, so every dismissal path shares one animation and
     * one listener.
     */
    private ScaleAnimation exitScaleAnimation;
    /**
     * Set whenever the launching intent carries an "isClickHome" extra, whatever its value; it
     * changes only what the junk clean ok button does.
     */
    boolean            fromHomeClick;
    private View       adLayout;
    /**
     * X of fl_contain captured on the first focus gain; zero means not yet captured, so a
     * container that really sits at x 0 is re-read on each focus gain.
     */
    private float      containerX      = 0;
    /**
     * Created only once the window first gains focus, so a back press before that does nothing.
     */
    private ObjectAnimator shakeAnimator;
    /**
     * Set by the animation listener when the shrink begins, so later dismiss requests during the
     * 300 ms run are ignored.
     */
    private boolean    exitStarted;

    final void playExitAnimation() {
        if (exitScaleAnimation == null) {
            // Scales from full size to zero on both axes with the pivot at the view's center;
            // setFillAfter keeps the frame shrunk until finish takes effect.
            exitScaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            exitScaleAnimation.setDuration(300);
            exitScaleAnimation.setFillAfter(true);
            exitScaleAnimation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(final Animation arg0) {
                    QuitGuideActivity.this.finish();
                    // Zero enter and exit animations suppress the system transition, so the shrink
                    // is the only visible close.
                    QuitGuideActivity.this.overridePendingTransition(0, 0);
                }

                @Override
                public final void onAnimationRepeat(final Animation arg0) {
                }

                @Override
                public final void onAnimationStart(final Animation arg0) {
                    exitStarted = true;
                }
            });
        }
        // Once the shrink has begun, further calls return here and the activity is finished only
        // by the first run's end callback.
        if (exitStarted) return;
        findViewById(R.id.fl_contain).startAnimation(exitScaleAnimation);
    }

    /**
     * Back never closes this screen; a shake is started only when none is running, so repeated
     * presses don't restart one midway.
     */
    @Override
    public void onBackPressed() {
        // Back press shakes the dialog instead of closing it
        if (shakeAnimator!=null&&!shakeAnimator.isRunning())
            shakeAnimator.start();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // rl_parent is the backdrop around the dialog; tapping it dismisses like cancel and
            // sets no result.
            case R.id.rl_parent:
                playExitAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_guide);

        // Registered before the layout check, so the early finish below still reaches onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);
        // Without a layout there is nothing to show, so the activity closes at once and no button
        // is wired.
        if (getIntent().hasExtra("layout_id")) {
            layoutId = getIntent().getIntExtra("layout_id", 0);
        } else {
            finish();
            return;
        }
        if (getIntent().hasExtra("isClickHome")) {
            fromHomeClick = true;
        }
        adLayout = findViewById(R.id.quit_ad_layout);

        final View convertView = getLayoutInflater().inflate(layoutId, null);
        final ViewGroup vg = (ViewGroup) this.findViewById(R.id.fl_contain);
        // Index 0 puts the dialog beneath any other children fl_contain already holds.
        vg.addView(convertView, 0);
        findViewById(R.id.rl_parent).setOnClickListener(this);
        // Consume clicks on the dialog so they don't reach the parent's dismiss handler
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(final View v) {
            }
        });
        // Each branch except charge show stores the current time under its own key in the local
        // stat prefs before wiring buttons.
        if (layoutId == R.layout.dialog_quit_clear_prompt) {
            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("junk_clean_quit_dialog_time", System.currentTimeMillis()).commit();
            if (getIntent().hasExtra("long_data")) {
                final long totalJunk = getIntent().getLongExtra("long_data", 0);

                final TextView dialog_title = (TextView) convertView.findViewById(R.id.quit_clean_content);
                // The junk amount is shown only when guide_type_battery_clean is set and totalJunk
                // is positive; otherwise, including a zero total, the generic description is used.
                // The size text is formatSize followed directly by getUnitString.
                dialog_title.setText(SharedPrefsProvider.getLocalStatShared(this).getBoolean(
                        "guide_type_battery_clean", false)
                        && totalJunk > 0 ?
                        Html.fromHtml(getString(R.string.dialog_quit_jink_clean_content, BatteryUtils.formatSize(totalJunk) + BatteryUtils.getUnitString(totalJunk)))
                        : getString(R.string.junk_clean_guide_desc));
            }

            convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // If the storage permission check returns false, nothing happens and the
                    // dialog stays open.
                    if (DeviceUtils.getExternalStoragePermissions(QuitGuideActivity.this)) {
                        Analytics.MainQuitTypeClicked("junk_clean");

                        // A home-click launch opens the scan with no result set; otherwise the
                        // guide flag chooses result 2 plus the scan, or result 3 alone.
                        if (fromHomeClick) {
                            final Intent autoIntent = new Intent(QuitGuideActivity.this, JunkScanActivity.class);
                            autoIntent.putExtra("from", "main_quite_dialog");
                            startActivity(autoIntent);
                        } else if (SharedPrefsProvider.getLocalStatShared(QuitGuideActivity.this).getBoolean("guide_type_battery_clean", false)) {
                            setResult(2);
                            final Intent autoIntent = new Intent(QuitGuideActivity.this, JunkScanActivity.class);
                            autoIntent.putExtra("from", "main_quite_dialog");
                            startActivity(autoIntent);
                        } else {
                            setResult(3);
                        }
                        // Closes right away with no shrink animation, for all three outcomes.
                        finish();
                    }
                }
            });

            convertView.findViewById(R.id.btn_quit).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // The result is set before the animation so it is already in place when finish
                    // runs at the animation's end.
                    setResult(1);
                    playExitAnimation();
                }
            });

            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    playExitAnimation();
                }
            });
        } else if (layoutId == R.layout.dialog_quit_memory_boost_prompt) {
            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("memory_boost_quit_result_dialog_time", System.currentTimeMillis()).commit();

            if (getIntent().hasExtra("int_data")) {
                // The percentage is formatted as the number followed by "%", for example 35 gives
                // "35%".
                final int per = getIntent().getIntExtra("int_data", 0);
                final TextView dialog_title = (TextView) convertView.findViewById(R.id.quit_boost_content);
                dialog_title.setText(Html.fromHtml(getString(R.string.dialog_quit_memory_boost_content, per + "%")));
            }
            convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    Analytics.MainQuitTypeClicked("memory_boost");
                    setResult(2);
                    // finish only schedules the close, so the method continues and the feature
                    // screen below is still started.
                    finish();

                    Intent intent;
                    // API level 26 and above gets its own memory boost screen; both receive the
                    // same "from" extra.
                    if (Build.VERSION.SDK_INT >= 26) {
                        intent = new Intent(QuitGuideActivity.this, MemoryBoostActivityForAndroidO.class);
                    } else {
                        intent = new Intent(QuitGuideActivity.this, MemoryBoostActivity.class);
                    }
                    intent.putExtra("from", "main_quite_dialog");
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.btn_quit).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    setResult(1);
                    playExitAnimation();
                }
            });
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    playExitAnimation();
                }
            });
        } else if (layoutId == R.layout.dialog_quit_cooling_prompt) {
            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("battery_cooling_quit_result_dialog_time", System.currentTimeMillis()).commit();
            if (getIntent().hasExtra("int_data")) {
                final int degree = getIntent().getIntExtra("int_data", 0);
                final TextView dialog_title = (TextView) convertView.findViewById(R.id.quit_cooling_content);

                // With Celsius set, 40 becomes "40°C"; otherwise the converted Fahrenheit value is
                // cast to int, which drops its fraction, before "°F" is appended.
                dialog_title.setText(Html.fromHtml(getString(R.string.dialog_quit_cool_content, String.valueOf(((PBApplication) getApplicationContext()).isCelsiusLocal() ? degree + "°C" : (int) DeviceUtils.temperatureConvert2Fahrenheit(degree) + "°F"))));
            }
            convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    Analytics.MainQuitTypeClicked("battery_cooler");
                    setResult(2);
                    finish();

                    final Intent intent = new Intent(QuitGuideActivity.this, BatteryCoolingActivity.class);
                    intent.putExtra("from", "overheat");
                    intent.putExtra("click_from", "main_quit_dialog");
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.btn_quit).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    setResult(1);
                    playExitAnimation();
                }
            });
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    playExitAnimation();
                }
            });
        } else if (layoutId == R.layout.dialog_quit_applocke_prompt) {
            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("app_locke_guide_set_page_dialog_time", System.currentTimeMillis()).commit();

            if (getIntent().hasExtra("int_data")) {
                int per = getIntent().getIntExtra("int_data", 0);
                // Looked up through the activity rather than convertView; it is found because
                // convertView was already added to fl_contain.
                final TextView dialog_title = (TextView) findViewById(R.id.quit_app_locke_content);
                // The two strings are joined as plain text with a comma and space between them,
                // the second formatted with the percentage.
                dialog_title.setText(getResources().getString(R.string.applock_introduction2) + ", " + Html.fromHtml(getString(R.string.applock_introduction1, per)));
            }

            convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    Analytics.MainQuitTypeClicked("applock");
                    setResult(2);
                    finish();
                    final Intent intent = new Intent(QuitGuideActivity.this, ApplockerGuideStep1Activity.class);
                    intent.putExtra("click_from", "main_quit_dialog");
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.btn_quit).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    setResult(1);
                    playExitAnimation();
                }
            });
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    playExitAnimation();
                }
            });
        } else if (layoutId == R.layout.dialog_charge_show_remind) {
            // This layout records no shown time; ok turns on boost charging through BatteryUtils
            // before opening ChargeShowActivity2.
            convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    Analytics.MainQuitTypeClicked("charging_show");
                    BatteryUtils.openBoostCharging(QuitGuideActivity.this);
                    setResult(2);
                    finish();
                    final Intent intent = new Intent(QuitGuideActivity.this, ChargeShowActivity2.class);
                    startActivity(intent);
                }
            });
            convertView.findViewById(R.id.btn_quit).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    setResult(1);
                    playExitAnimation();
                }
            });
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    playExitAnimation();
                }
            });
        } else if (layoutId == R.layout.dialog_quit_auto_save_prompt) {
            // Ok here enables the auto saver and closes without opening another screen; its
            // analytics call is MainQuitType rather than MainQuitTypeClicked.
            SharedPrefsProvider.getLocalStatShared(this).edit()
                    .putLong("quit_dialog_auto_save_open_time", System.currentTimeMillis()).commit();

            convertView.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    Analytics.MainQuitType("auto_save");
                    BatteryUtils.openAutoSaver(QuitGuideActivity.this);
                    setResult(2);
                    finish();
                }
            });
            convertView.findViewById(R.id.btn_quit).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    setResult(1);
                    playExitAnimation();
                }
            });
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    playExitAnimation();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps unregister from running when the subscription is not active.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, so it can change views directly; nothing in this
     * class makes the ad area visible again.
     */
    public void onEventMainThread(ScreenEvent event) {
        findViewById(R.id.quit_ad_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animator is built here because the container's laid-out X is known only once the
        // window has focus; before layout it may read 0.
        if (hasFocus){
            final View mPrompt = findViewById(R.id.fl_contain);
            if(containerX==0){
                containerX = mPrompt.getX();
            }
            if(shakeAnimator==null){
            // Keyframes move the frame from its rest X, 8 dp left, 8 dp right and back; if
            // containerX is 40 and dpToPx gives 16, the path is 40, 24, 56, 40.
            shakeAnimator =
                    ObjectAnimator.ofFloat(mPrompt,"X" ,
                            containerX,
                            containerX-BatteryUtils.dpToPx(QuitGuideActivity.this,8),
                            containerX+BatteryUtils.dpToPx(QuitGuideActivity.this,8),
                            containerX);
            shakeAnimator.setDuration(100);
            // Three repeats play the 100 ms cycle four times, about 400 ms per shake.
            shakeAnimator.setRepeatCount(3);
            }
        }
    }
}
