/*
 * Shows an introduction screen whose toggles all act through a bound remote battery service.
 * onCreate binds the service. Only when the connection arrives does onServiceConnected store the
 * remote interface, paint the icons and attach the click handlers, so no toggle reacts before
 * then. The share setting is read from and written to the service, and shareEnabled holds the last
 * known value. The daily report setting lives in a local preference under
 * app_usage_notification_type and is pushed to the service by updateDailyReportPushStatus. The
 * protect buttons are redrawn on connect and on each resume once the service is connected.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import unnamed.IBatteryService;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.PowerProtectActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.view.dialog.ShareConfirmDialog;

public class IntroduceActivity
        extends BaseActivity
        implements View.OnClickListener
{

    /**
     * Mirrors the service's share status. It starts false, is overwritten on connect, and is then
     * flipped by the share row and by the confirm dialog.
     */
    private boolean    shareEnabled  = false;
    /**
     * remoteService stays null until onServiceConnected runs, which is why every click handler is
     * attached inside it rather than in onCreate.
     */
    public ServiceConnection serviceConnection = new 
            ServiceConnection() {

                public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
                    remoteService = IBatteryService.BatteryServiceStub.asInterface(ibinder);
                    
                    returnImage = (ImageView) findViewById(R.id.imgReturn);
                    BatteryUtils.setSvg(returnImage, IntroduceActivity.this, R.xml.back_icon, 24.0f);
                    View v = findViewById(R.id.v_daily_report_push);
                    // A key that was never written counts as true, so daily reports show as
                    // selected until the user turns them off.
                    if (SharedPrefsProvider.getLocalSettingShared(IntroduceActivity.this).getBoolean("app_usage_notification_type",true)) {
                        BatteryUtils.setSvg(v,IntroduceActivity.this, R.xml.selected1_icon, 24.0f);
                    } else {
                        BatteryUtils.setSvg(v,IntroduceActivity.this, R.xml.unselected_icon, 24.0f);
                    }
                    findViewById(R.id.rl_daily_report_push).setOnClickListener(IntroduceActivity.this);
                    
                    findViewById(R.id.action_title).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							IntroduceActivity.this.onBackPressed();							
						}
                    	
                    });
                    refreshProtectButtons();
                    // If the status call throws, the failure is ignored: shareEnabled keeps its
                    // previous value and the check icon is not redrawn. The share row still gets
                    // its listener below, because that line is outside the try.
                    try {
                        shareEnabled = remoteService.getCenterShareInfoStatus();
                        if (shareEnabled) {
                        	BatteryUtils.setSvg(findViewById(R.id.checked_view), IntroduceActivity.this, R.xml.selected1_icon, 24.0f);
                        } else {
                        	BatteryUtils.setSvg(findViewById(R.id.checked_view), IntroduceActivity.this, R.xml.unselected_icon, 24.0f);
                        }
                    } catch (Exception exception) {
                    }
                    findViewById(R.id.share_info_layout).setOnClickListener(IntroduceActivity.this);

                }

                public final void onServiceDisconnected(ComponentName componentname) {
                }
            }
            ;
            /**
             * Runs only from the confirm dialog that opens when sharing is already on. Accept
             * keeps sharing on and refuse turns it off. Either way the flag and the icon change
             * before the service call, and a failed call is only logged.
             */
            private com.fentedex.battery.sns.view.dialog.ShareConfirmDialog.ShareConfirmListener shareDialogListener = new com.fentedex.battery.sns.view.dialog.ShareConfirmDialog.ShareConfirmListener() {

                @Override
                public final void onAccept() {
                    shareEnabled = true;
                	BatteryUtils.setSvg(findViewById(R.id.checked_view), IntroduceActivity.this, R.xml.selected1_icon, 24.0f);
                    try {
                        remoteService.setCenterShareInfoStatus(shareEnabled);
                        return;
                    } catch (RemoteException remoteexception) {
                        remoteexception.printStackTrace();
                    }
                }
                public final void onRefuse() {
                	FlurryAgent.logEvent("IntroducePage-closeShare");
                    shareEnabled = false;
                	BatteryUtils.setSvg(findViewById(R.id.checked_view), IntroduceActivity.this, R.xml.unselected_icon, 24.0f);
                    try {
                        remoteService.setCenterShareInfoStatus(shareEnabled);
                        return;
                    } catch (RemoteException remoteexception) {
                        remoteexception.printStackTrace();
                    }
                }
            }
    ;
    private ImageView returnImage;
	private IBatteryService remoteService;
	private ShareConfirmDialog shareDialog;
	private ShareConfirmDialog dailyReportDialog;

    /**
     * When protection is off, shows both protect views and routes taps on enable_protect1 to
     * onClick. When it is on, hides them and drops the listener. Any exception from the status
     * call is swallowed, and the views stay as they were.
     */
    private void refreshProtectButtons() {
        try {
            if (remoteService.getProtectStatus()) {
            	findViewById(R.id.enable_protect).setVisibility(View.GONE);
            	findViewById(R.id.enable_protect1).setVisibility(View.GONE);
            	findViewById(R.id.enable_protect1).setOnClickListener(null);
            } else {
            	findViewById(R.id.enable_protect).setVisibility(View.VISIBLE);
            	findViewById(R.id.enable_protect1).setVisibility(View.VISIBLE);
            	findViewById(R.id.enable_protect1).setOnClickListener(this);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Handles the three views that use this activity as their listener: the protect button, the
     * share row and the daily report row.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enable_protect1:
            	FlurryAgent.logEvent("IntroducePage-OpenProtect");
                startActivity(new Intent(this, PowerProtectActivity.class));
                break;

            case R.id.share_info_layout:
                try {
                    // Turning sharing off asks for confirmation through shareDialogListener.
                    // Turning it on takes effect at once with no dialog. Any exception ends the
                    // handler silently.
                    if (remoteService != null) {
                        if (shareEnabled) {
                            shareDialog = new ShareConfirmDialog(this);
                            shareDialog.setOnAcceptListener(shareDialogListener);
                            shareDialog.show();
                        } else {
                        	FlurryAgent.logEvent("IntroducePage-OpenShare");
                        	BatteryUtils.setSvg(findViewById(R.id.checked_view), this, R.xml.selected1_icon, 24.0f);
                            shareEnabled = true;
                            remoteService.setCenterShareInfoStatus(shareEnabled);
                        }
                    }
                } catch (Exception exception) {
                    return;
                }
                break;
			case R.id.rl_daily_report_push:
					// When reports are currently on, a dialog offers to stop them. When they are
					// off, a tap turns them straight back on without asking.
					if (SharedPrefsProvider.getLocalSettingShared(this).getBoolean("app_usage_notification_type", true)) {
						dailyReportDialog=new ShareConfirmDialog(this);
						dailyReportDialog.setOnAcceptListener(new com.fentedex.battery.sns.view.dialog.ShareConfirmDialog.ShareConfirmListener(){
	
							@Override
							public void onAccept() {
								updateDailyReportPushStatus(false);
							}
	
							@Override
							public void onRefuse() {
								updateDailyReportPushStatus(true);
							}
						});
						dailyReportDialog.show();
						dailyReportDialog.setDetailInfo(getString(R.string.introduce_daily_report_dialog_detial));
						// The accept button is labelled with not_receive. Accept maps to false and
						// refuse maps to true, as the listener above shows.
						dailyReportDialog.setOkAndCancelnfo(getString(R.string.not_receive),getString(R.string.schedule_Cancel));
					}else{
						updateDailyReportPushStatus(true);
					}					
                break;
        }

    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before binding, because the connection callback looks up its
        // views in it.
        setContentView(R.layout.activity_center_introduce);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
        // arrives later on the main thread, so remoteService is still null when onCreate returns.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection,  Context.BIND_AUTO_CREATE);
    }

    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity goes away.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Re-reads the protect status so the buttons match on return, for example from
        // PowerProtectActivity. This is skipped until the service has connected, because
        // refreshProtectButtons calls through remoteService.
        if(remoteService!=null){
    	refreshProtectButtons();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * @param b if true,send app usage notification;if false,nosend notification.
     */
    public void updateDailyReportPushStatus(boolean b) {
    	// Steps run in a fixed order: icon, then preference, then service. A failing service call
    	// is only logged, so the icon and the stored setting stay changed. For example, b=false
    	// shows the unselected icon, stores false and asks the service to stop the notification.
    	if (b){
    		BatteryUtils.setSvg(findViewById(R.id.v_daily_report_push), this, R.xml.selected1_icon, 24.0f);
    	}else{
    		BatteryUtils.setSvg(findViewById(R.id.v_daily_report_push), this, R.xml.unselected_icon, 24.0f);
    	}
    	// commit writes the preference synchronously. Its boolean result is not checked.
    	SharedPrefsProvider.getLocalSettingShared(
				this).edit()
				.putBoolean("app_usage_notification_type",
						b).commit();
		try {
			remoteService.setAPPUargeNotification(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
