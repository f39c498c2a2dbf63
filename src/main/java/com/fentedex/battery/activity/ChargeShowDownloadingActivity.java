/*
 * A background thread downloads source.zip into the theme's folder and reports through uiHandler.
 * Message 1 carries the percent in arg1, 2 means download and checkZip both succeeded, and 3 means
 * failure and shows the retry panel. Success and the no-download path both go through
 * unlockAndPreview, which records the id and replaces this page with the preview. Retry starts a
 * new thread with the same bean.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.LockShowBean;

import org.json.JSONArray;

import java.io.File;

import unnamed.BatteryUtils;
import unnamed.LockShowManager;
import unnamed.LockShowUtils;
import unnamed.SharedPrefsProvider;

/**
 * Downloads and unpacks a locked charge show (extra "id") into files/lockShow/<id>, then adds it
 * to "charge_show_unlock_ids" and opens its preview. Extra "isServerSource" false: the files are
 * already there, so it is unlocked at once.
 */
public class ChargeShowDownloadingActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView percentText;
    private LockShowBean bean;
    private Thread downloadThread;

    /**
     * Created on the main thread, so messages posted from the download thread are handled here,
     * where views may be touched.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This class sends only 2 and 3; progress messages come from requestSaveZIPFile, which
            // is given uiHandler. Example: an arg1 of 42 shows "42%".
            if (msg.what == 1) {
                progressBar.setProgress(msg.arg1);
                percentText.setText(msg.arg1 + "%");
            } else if (msg.what == 2) {
                unlockAndPreview();
            } else if (msg.what == 3) {
                findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_progress).setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_skin_downloading);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        percentText = (TextView) findViewById(R.id.tv_percent);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_try).setOnClickListener(this);
        BatteryUtils.setSvg((ImageView) findViewById(R.id.iv_back), this, R.xml.back_icon, 24.0F);
        findViewById(R.id.ll_error).setVisibility(View.GONE);
        // A missing extra falls back to -100, the default theme's id.
        bean = LockShowUtils.getLockShowBeanFromID(LockShowManager.StatSource.LOCAL, this, getIntent().getIntExtra("id", -100));
        if (bean == null) {
            finish();
            return;
        }
        // Defaults to true, so only an explicit false skips the download.
        if (getIntent().getBooleanExtra("isServerSource", true)) {
            startDownload();
        } else {
            unlockAndPreview();
        }
    }

    private void startDownload() {
        findViewById(R.id.ll_error).setVisibility(View.GONE);
        findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder is named by bean.priority, the same value later stored as the theme's
                // unlocked id.
                String dir = LockShowUtils.getRootPath(ChargeShowDownloadingActivity.this) + File.separator + "lockShow"
                        + File.separator + bean.priority;
                new File(dir).mkdirs();
                boolean ok = LockShowUtils.requestSaveZIPFile(uiHandler, new LockShowUtils.DownloadState(bean), dir, "source.zip");
                // checkZip runs only when the download reported success, because &&
                // short-circuits.
                uiHandler.sendEmptyMessage(ok && LockShowUtils.checkZip(ChargeShowDownloadingActivity.this, bean) ? 2 : 3);
            }
        });
        downloadThread.start();
    }

    private void unlockAndPreview() {
        // A result that arrives after the user left (back closes the page mid-download) is
        // dropped: no preview opens and nothing is unlocked.
        if (isFinishing()) {
            return;
        }
        try {
            String ids = SharedPrefsProvider.getLocalStatShared(this).getString("charge_show_unlock_ids", "");
            // An empty store starts a fresh array. Unparsable JSON lands in the catch, and the
            // preview still opens without the id being saved.
            JSONArray array = ids.length() == 0 ? new JSONArray() : new JSONArray(ids);
            array.put(bean.priority);
            SharedPrefsProvider.getLocalStatShared(this).edit().putString("charge_show_unlock_ids", array.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ChargeShowPreviewActivity.class);
        intent.putExtra("id", bean.priority);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_try:
                startDownload();
                break;
            default:
                break;
        }
    }
}
