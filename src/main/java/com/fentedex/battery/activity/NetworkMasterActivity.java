/*
 * Shows the outcome of a Wi-Fi check passed in the "wifi_check_data" extra: network name, device
 * count and the IP and MAC of up to three devices. onCreate reads the extra, broadcasts a
 * badge-removal action and only then builds the views, so initViews can rely on the result being
 * loaded. A bottom button opens a store listing, and both Back and the title bar leave to
 * MainActivity.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.wifi.check.WifiCheckResult;
import com.fentedex.wifi.check.WifiDeviceInfo;
import com.fentedex.battery.R;

import java.util.Iterator;
import java.util.Map;

public class NetworkMasterActivity extends BaseActivity {
	private WifiCheckResult wifiCheckResult;
	private ImageView returnButton;
	private LinearLayout titleBar;
	private TextView ssidText;
	private TextView deviceNumberText;
	private TextView ip1Text;
	private TextView ip2Text;
	private TextView ip3Text;
	private TextView mac1Text;
	private TextView mac2Text;
	private TextView mac3Text;
	private View bottomButton;
	private Map<String, WifiDeviceInfo> devices;

	private void initViews() {
		returnButton = (ImageView) findViewById(R.id.imgReturn);
		BatteryUtils.setSvg(returnButton, this, R.xml.back_icon, 24F);
		titleBar = (LinearLayout) findViewById(R.id.action_title);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		ssidText = (TextView) findViewById(R.id.ssid);
		// Shows "--" when no check result arrived; the device count below does the same when there
		// is no device map.
		ssidText.setText(wifiCheckResult == null ? "--" : wifiCheckResult.ssid);
		deviceNumberText = (TextView) findViewById(R.id.device_number);
		if (wifiCheckResult != null) {
			devices = wifiCheckResult.devices;
		}
		deviceNumberText.setText(devices == null ? "--" : String.valueOf(devices.size()));
		ip1Text = (TextView) findViewById(R.id.ip_1);
		ip2Text = (TextView) findViewById(R.id.ip_2);
		ip3Text = (TextView) findViewById(R.id.ip_3);
		mac1Text = (TextView) findViewById(R.id.mac_1);
		mac2Text = (TextView) findViewById(R.id.mac_2);
		mac3Text = (TextView) findViewById(R.id.mac_3);
		// Fills the three rows in map key order and stops when either the devices run out or three
		// rows are done; with five devices i runs 0, 1, 2 and exits at 3, and with one device only
		// the first row is set while the others keep their layout text.
		if (devices != null) {
			int i = 0;
			Iterator<String> iterator = devices.keySet().iterator();
			do {
				if (!iterator.hasNext())
					break;
				WifiDeviceInfo deviceInfo = devices.get(iterator.next());
				if (i == 0) {
					ip1Text.setText(deviceInfo.ip);
					mac1Text.setText(deviceInfo.mac);
				} else if (i == 1) {
					ip2Text.setText(deviceInfo.ip);
					mac2Text.setText(deviceInfo.mac);
				} else {
					ip3Text.setText(deviceInfo.ip);
					mac3Text.setText(deviceInfo.mac);
				}
				i++;
			} while (i <= 2);
		}
		bottomButton = findViewById(R.id.bottom_btn);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				downloadNm();
			}
		});
	}

	/**
	 * First tries a market: link, pinned to the Play Store package when that is installed; if no
	 * activity can handle it, it retries with a web link, and a failure there is only printed.
	 */
	public void downloadNm() {
		try {
			Uri uri = Uri.parse("market://details?id=com.fentedex.netmaster&referrer=channel%3Dpower_battery");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (AppUtils.isAppInstalled(this, "com.android.vending")) {
				intent.setPackage("com.android.vending");
			}
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.fentedex.netmaster&referrer=channel%3Dpower_battery");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and finishes, rather than returning to whatever screen
		// came before.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_networkmaster);
		if (getIntent().getSerializableExtra("wifi_check_data") != null) {
			wifiCheckResult = (WifiCheckResult) getIntent().getSerializableExtra("wifi_check_data");
		}
		Intent intent = new Intent();
		intent.setAction("action_remove_nm_ad_badge");
		sendBroadcast(intent);
		initViews();
	}
}
