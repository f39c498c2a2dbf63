package com.example.lakes.externaldemonstrate.externalactivity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import lombok.SneakyThrows;
import unnamed.AppUtils;
import unnamed.MagicManager;
import unnamed.SharedPrefsProvider;
import com.fentedex.battery.R;
import unnamed.SpeechHelper;
import unnamed.TaskExecutor;

/**
 * <p>
 * 概述: 颈椎
 * </p>
 */

public class NMActivity extends BaseActivity implements View.OnClickListener {

    VideoView videoView;
    private RelativeLayout moreLayout;
    TextView totalText;
    TextView branchText;
    private ImageView voiceSwitch;
    RelativeLayout controlBack;
    ImageView controlIcon;
    RelativeLayout controlStop;
    private ImageView previewImage;

    // video source
    String[] videoUrls;
    int currentIndex = 0;
    private final int stage1End = 4, stage2End = 8, stage3End = 12;
    String speechText;
    SpeechHelper speaker;

    //播放状态
    int playState;
    private final int stateIdle=0, statePlaying=1, statePaused=2, stateDone=3;

    //语音播报开关
    boolean voiceEnabled = false;


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_neck_movement_close) {
            hideActivity(this, this, MagicManager.CloseType.M_CLOSE);
        } else if (id == R.id.iv_neck_movement_control_back) {
            if (playState == stateIdle) {
                videoView.start();
                playState = statePlaying;
                //设置color和背景
                controlBack.setBackgroundColor(getResources().getColor(R.color.color_FF9AA7B0));
                controlIcon.setBackground(getResources().getDrawable(R.drawable.ico_neck_movement_pause));
                previewImage.setVisibility(View.INVISIBLE);
                //设置播报内容
                speechText = "1,2,3,4";
                if (voiceEnabled) {
                    speaker.speech(speechText);
                }
            } else if (playState == statePlaying) {
                videoView.pause();
                playState = statePaused;
                //设置color和背景
                controlBack.setBackgroundColor(getResources().getColor(R.color.color_FF6FC394));
                controlIcon.setBackground(getResources().getDrawable(R.drawable.ico_neck_movement_play));
            } else if (playState == statePaused) {
                videoView.start();
                playState = statePlaying;
                //设置color和背景
                controlBack.setBackgroundColor(getResources().getColor(R.color.color_FF9AA7B0));
                controlIcon.setBackground(getResources().getDrawable(R.drawable.ico_neck_movement_pause));
                previewImage.setVisibility(View.INVISIBLE);
            } else if (playState == stateDone){
                currentIndex = 0;
                totalText.setText("1 / 3");
                branchText.setText(currentIndex + 1 + "/4 " + getResources().getString(R.string.neck_movement_left));
                controlStop.setVisibility(View.GONE);
                videoView.setVideoURI(Uri.parse(videoUrls[currentIndex]));
                videoView.start();
                playState = statePlaying;
                //设置color和背景
                controlBack.setBackgroundColor(getResources().getColor(R.color.color_FF9AA7B0));
                controlIcon.setBackground(getResources().getDrawable(R.drawable.ico_neck_movement_pause));
                previewImage.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.v_neck_movement_control_stop) {
            hideActivity(this, this, MagicManager.CloseType.M_CLOSE);
        } else if (id == R.id.iv_neck_voice_switch) {
            if (voiceEnabled) {
                voiceSwitch.setBackground(getResources().getDrawable(R.drawable.ico_neck_close));
                voiceEnabled = false;
            } else {
                voiceEnabled = true;
                voiceSwitch.setBackground(getResources().getDrawable(R.drawable.ico_neck_open));
            }
        }
    }

    @SneakyThrows
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_neack_movement);
        featureType = MagicManager.MagicType.M_NM;
        SharedPrefsProvider.setLong(this, "TIM_LTSSUHP", System.currentTimeMillis());
        SharedPrefsProvider.setLong(this, "TIM_LTANM", System.currentTimeMillis());
        SharedPrefsProvider.setInt(this, "NMP_NUMBER", SharedPrefsProvider.getInt(this, "NMP_NUMBER", 0) + 1);
        videoUrls = new String[]{
                "android.resource://" + getPackageName() + "/raw/neck_movement_left",
                "android.resource://" + getPackageName() + "/raw/neck_movement",
                "android.resource://" + getPackageName() + "/raw/neck_movement_right"
        };
        findViewById(R.id.iv_neck_movement_close).setOnClickListener(this);
        videoView = findViewById(R.id.vv_neck_movement);
        moreLayout = findViewById(R.id.layout_neck_more);
        totalText = findViewById(R.id.tv_neck_all);
        branchText = findViewById(R.id.tv_neck_branch);
        voiceSwitch = findViewById(R.id.iv_neck_voice_switch);
        controlBack = findViewById(R.id.iv_neck_movement_control_back);
        controlIcon = findViewById(R.id.iv_neck_movement_control);
        controlStop = findViewById(R.id.v_neck_movement_control_stop);
        previewImage = findViewById(R.id.iv_neck_movement_preview);
        controlBack.setOnClickListener(this);
        controlStop.setOnClickListener(this);
        voiceSwitch.setOnClickListener(this);

        //设置VideoView的宽度和高度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoView.getLayoutParams();

        // 宽度为屏幕宽度减去32dp, 高度为屏幕宽度的2/3
        params.width = screenWidth - AppUtils.dp2px(this, 32);
        params.height = screenWidth * 2 / 3;
        videoView.setLayoutParams(params);

        // 初始化TTS引擎
        speaker = new SpeechHelper(this);
        //屏蔽操作
        int showDelay = MagicManager.getInstance().getServerConfig(featureType).closeDelay;
        int showRatio = MagicManager.getInstance().getServerConfig(featureType).closeHideRatio;
        double rendomRatiom = Math.random() * 100;
        if (rendomRatiom < showRatio) {
            findViewById(R.id.iv_neck_movement_close).setVisibility(View.GONE);
            TaskExecutor.scheduleTaskOnUiThread(showDelay, new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.iv_neck_movement_close).setVisibility(View.VISIBLE);
                }
            });
        }

        videoView.setVideoURI(Uri.parse(videoUrls[currentIndex]));
        videoView.requestFocus();
        //设置预览帧
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.parse(videoUrls[0]));
        Bitmap bitmap = retriever.getFrameAtTime(1000000, 0);
        previewImage.setImageBitmap(bitmap);
        retriever.release();
        totalText.setText("1 / 3");
        branchText.setText(currentIndex + 1 + "/4 " + getResources().getString(R.string.neck_movement_left));

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentIndex++;
                if (currentIndex < stage1End) {
                    totalText.setText("1 / 3");
                    branchText.setText(currentIndex + 1 + "/4 " + getResources().getString(R.string.neck_movement_left));
                    videoView.setVideoURI(Uri.parse(videoUrls[0]));
                } else if (currentIndex < stage2End) {
                    totalText.setText("2 / 3");
                    branchText.setText(currentIndex - 3 + "/4 " + getResources().getString(R.string.neck_movement_centre));
                    videoView.setVideoURI(Uri.parse(videoUrls[1]));
                } else if (currentIndex < stage3End) {
                    totalText.setText("3 / 3");
                    branchText.setText(currentIndex - 7 + "/4 " + getResources().getString(R.string.neck_movement_right));
                    videoView.setVideoURI(Uri.parse(videoUrls[2]));
                } else {
                    videoView.stopPlayback();
                    playState = stateDone;
                    controlStop.setVisibility(View.VISIBLE);
                    //设置color和背景
                    controlBack.setBackgroundColor(getResources().getColor(R.color.color_FF6FC394));
                    controlIcon.setBackground(getResources().getDrawable(R.drawable.ico_neck_reset));
                }
                // 切换到下一个动作时延迟2秒再开始播放
                if (currentIndex == stage1End || currentIndex == stage2End) {
                    TaskExecutor.scheduleTaskOnUiThread(2000, new Runnable() {
                        @Override
                        public void run() {
                            videoView.start();
                            if (voiceEnabled) {
                                speechText = "1,2,3,4";
                                speaker.speech(speechText);
                            }
                        }
                    });
                } else {
                    videoView.start();
                    if (voiceEnabled && currentIndex < stage3End) {
                        if (currentIndex < stage1End) {
                            speechText = (currentIndex + 1) + ",2,3,4";
                        } else if (currentIndex < stage2End) {
                            speechText = (currentIndex - 3) + ",2,3,4";
                        } else {
                            speechText = (currentIndex - 7) + ",2,3,4";
                        }
                        speaker.speech(speechText);
                    }
                }
            }
        });


        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_menu_neck_disable).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.layout_menu_neck_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefsProvider.getBoolean(NMActivity.this, "NM_S", true)) {
                    SharedPrefsProvider.setBoolean(NMActivity.this, "NM_S", false);
                    ((TextView) findViewById(R.id.tv_menu_quick_charging_disable)).setText(getResources().getString(R.string.enable));
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, false);
                    //记录关闭时间
                    SharedPrefsProvider.setLong(NMActivity.this, "LCNMS_TIME", System.currentTimeMillis());
                } else {
                    ((TextView) findViewById(R.id.tv_menu_quick_charging_disable)).setText(getResources().getString(R.string.disable));
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, true);
                    SharedPrefsProvider.setBoolean(NMActivity.this, "NM_S", true);
                }
                findViewById(R.id.layout_menu_neck_disable).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.rl_neck_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.layout_menu_neck_disable).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_menu_neck_disable).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playState == stateDone) return;
        previewImage.setVisibility(View.VISIBLE);
        playState = statePaused;
        //设置color和背景
        controlBack.setBackgroundColor(getResources().getColor(R.color.color_FF6FC394));
        controlIcon.setBackground(getResources().getDrawable(R.drawable.ico_neck_movement_play));
    }
}
