/*
 * Looks up the theme by id, finishing at once when there is none, and shows its mode name. Use
 * saves the id and style locally, then pushes both to the remote service through a short binding.
 * It closes the page without waiting for that call.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.LockShowBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.LockShowManager;
import unnamed.LockShowUtils;
import unnamed.SharedPrefsProvider;

/**
 * An unlocked charge show (extra "id"): its name and a button that makes it the charging screen's
 * animation ("charge_show_id_version_1" and its style in "charge_show_type_version_1"), handed to
 * the ":base" process whose monitors open the charging screen (LocalService copies both again when
 * it connects).
 */
public class ChargeShowPreviewActivity extends BaseActivity implements View.OnClickListener {
    private LockShowBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_show_preview);
        // The -100 default selects the built-in theme when no id was given.
        int id = getIntent().getIntExtra("id", -100);
        bean = LockShowUtils.getLockShowBeanFromID(LockShowManager.StatSource.LOCAL, this, id);
        if (bean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_mode_name)).setText(LockShowUtils.getLockShowModeName(this, bean));
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        BatteryUtils.setSvg((ImageView) findViewById(R.id.iv_back), this, R.xml.back_icon, 24.0F);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use:
                // The local preferences are written first, and a failing service call does not
                // undo them.
                SharedPrefsProvider.getLocalStatShared(this).edit()
                        .putInt("charge_show_id_version_1", bean.priority)
                        .putString("charge_show_type_version_1", bean.styleName).apply();
                // Binding on the application context keeps the connection alive after finish()
                // below destroys this activity, so onServiceConnected still runs.
                final Context app = getApplicationContext();
                // BIND_AUTO_CREATE starts the service if it is not already running.
                app.bindService(new Intent(app, PowerBatteryRemoteService.class), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            IBatteryService remote = IBatteryService.BatteryServiceStub.asInterface(service);
                            // priority serves as the theme id here, the same value saved above.
                            remote.setChargeShowID(bean.priority);
                            remote.setChargeShowType(bean.styleName);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // "this" is the connection itself, so the binding is released right after
                        // use, even after a RemoteException.
                        app.unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, BIND_AUTO_CREATE);
                // Closes at once; the binding outlives the page.
                finish();
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }
}
