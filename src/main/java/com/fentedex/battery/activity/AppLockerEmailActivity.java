/*
 * Has no layout of its own: onCreate only binds the remote service, and the connection callback
 * builds the e-mail dialog around the service proxy. Every way out of the dialog (confirm, cancel
 * or cancellation by back) finishes the page. onDestroy dismisses a dialog that is still showing
 * before it unbinds.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;

import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.AppEntry;
import unnamed.ConfirmAppDialog;
import unnamed.IBatteryService;

/**
 * Sets the app lock's recovery e-mail (from the locker settings): the e-mail dialog opens once the
 * service is bound, stores the address there and in the locker settings, and the page closes with
 * it.
 */
public class AppLockerEmailActivity extends BaseActivity {
    private IBatteryService remoteService = null;
    private ConfirmAppDialog emailDialog;

    /**
     * Both outcomes only close the page; storing the address is left to the dialog.
     */
    private ConfirmAppDialog.EamilDialogCallback emailCallback = new ConfirmAppDialog.EamilDialogCallback() {
        @Override
        public void ok(AppEntry appLockItem, ImageView iconView) {
            finish();
        }

        @Override
        public void cancel() {
            finish();
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // The null check keeps a later reconnection from opening a second dialog. isFinishing
            // stops a dialog from being shown on a page that is already closing.
            if (emailDialog == null && !isFinishing()) {
                emailDialog = new ConfirmAppDialog(AppLockerEmailActivity.this, emailCallback, null, null, remoteService);
                // Dialog cancellation goes through this listener, so the page also closes when the
                // dialog is cancelled rather than answered.
                emailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                emailDialog.show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window does not outlive the activity.
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        try {
            // unbindService throws if the page was never bound; that is ignored.
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
