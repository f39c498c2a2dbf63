/*
 * Shows details of one app named in the "app_check_data" extra (package name, then app name):
 * icon, version, permission count and storage size, with a button that opens a store listing. The
 * size comes from the hidden PackageManager.getPackageSizeInfo, called through reflection. Its
 * result arrives in StatsObserver, which stores it in storageSize and sends message 1 to the
 * handler. The handler then runs setSize to show the value. Every package-based view is left as
 * laid out when no package name was given.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import unnamed.AppUtils2;

import java.lang.reflect.Method;

public class PowerSecurityActivity extends BaseActivity {
	private ImageView returnButton;
	private LinearLayout titleBar;
	private ImageView appIcon;
	private TextView appNameText;
	private TextView versionText;
	private TextView permissionsText;
	private TextView storageSizeText;
	private View bottomButton;
	private String packageName;
	private String appName;
	private long storageSize;
	/**
	 * Created on the main thread, so messages are handled there; only what == 1, meaning the
	 * storage size is ready, does anything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1:
					setSize();
					break;
			}
		}
	};

	public void downloadPs() {
		try {
			Uri uri = Uri.parse("market://details?id=com.lm.powersecurity&referrer=channel%3Dpower_battery");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (AppUtils.isAppInstalled(this, "com.android.vending")) {
				intent.setPackage("com.android.vending");
			}
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lm.powersecurity&referrer=channel%3Dpower_battery");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powersecurity);
		String[] appCheckData = getIntent().getStringArrayExtra("app_check_data");
		// Index 0 holds the package name and index 1 the display name.
		if (appCheckData != null && appCheckData.length > 0) {
			packageName = appCheckData[0];
			appName = appCheckData[1];
		}
		Intent intent = new Intent();
		intent.setAction("action_remove_ps_ad_badge");
		sendBroadcast(intent);
		returnButton = (ImageView) findViewById(R.id.imgReturn);
		BatteryUtils.setSvg(returnButton, this, R.xml.back_icon, 24F);
		titleBar = (LinearLayout) findViewById(R.id.action_title);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		appIcon = (ImageView) findViewById(R.id.app_icon);
		if (!TextUtils.isEmpty(packageName))
			appIcon.setImageDrawable(BatteryUtils.getPackageIcon(this, packageName));
		appNameText = (TextView) findViewById(R.id.app_name);
		appNameText.setText(appName == null ? "--" : appName);
		versionText = (TextView) findViewById(R.id.version_name);
		if (!TextUtils.isEmpty(packageName)) {
			String versionName = AppUtils2.getVersionByPackageName(this, packageName, getPackageManager());
			versionText.setText(getString(R.string.version)+" "+versionName);
		}
		permissionsText = (TextView) findViewById(R.id.permissions_size);
		if (!TextUtils.isEmpty(packageName)) {
			String[] permissions = AppUtils2.getAppPermissions(this, packageName);
			if (permissions != null) {
				// Puts the permission count into the permissions_desc string resource; "--" is
				// shown when the lookup returns null.
				permissionsText.setText(getString(R.string.permissions_desc, permissions.length));
			} else {
				permissionsText.setText("--");
			}
		}
		storageSizeText = (TextView) findViewById(R.id.storage_size);
		bottomButton = findViewById(R.id.bottom_btn);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				downloadPs();
			}
		});
		if (!TextUtils.isEmpty(packageName)) {
			// Runs last, after storageSizeText has been looked up, because the reply ends in
			// setSize writing to that view.
			queryPacakgeSize();
		}
	}

	public void queryPacakgeSize() {
		PackageManager packageManager = getPackageManager();
		int sdk = Build.VERSION.SDK_INT;
		try {
			Class<?> managerClass = packageManager.getClass();
			// Above SDK 16 it uses the variant that also takes a user id, read from
			// UserHandle.myUserId through reflection; otherwise it uses the two-argument variant.
			// Any reflection failure is only printed and the size text stays empty.
			if (sdk > 16) {
				Method m = UserHandle.class.getDeclaredMethod("myUserId");
				int userId = (Integer) m.invoke(packageManager);
				managerClass.getMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class).invoke(packageManager, packageName, userId, new StatsObserver());
			} else
				managerClass.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(packageManager, packageName, new StatsObserver());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSize() {
		// Converts bytes to megabytes using 1048576 (1024 * 1024); for example 5,767,168 bytes
		// becomes 5.50M. String.format follows the default locale, so the decimal mark may be a
		// comma.
		float storage =  storageSize / 1048576f;
		String sizeStr = String.format("%.2f", storage);
		sizeStr += "M";
		storageSizeText.setText(sizeStr);
	}

	public final class StatsObserver
			extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
				throws RemoteException {
			// Sums cache, data and code sizes; this callback is a binder call, so it posts to the
			// handler instead of touching views itself.
			storageSize = stats.cacheSize + stats.dataSize + stats.codeSize;
			handler.sendEmptyMessage(1);
		}
	}
}
