/*
 * Backs the inherited white-list screen with the remote service's white list. Each add or delete
 * also posts an event-bus message, so listeners elsewhere learn which package changed.
 */
package com.fentedex.battery.activity;

import android.os.RemoteException;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.WhiteListBean;

import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.PackageChangedEvent;
import unnamed.WhiteListDeleteEvent;

/**
 * The battery saver's ignore list: apps on it are never offered for stopping. Same screen as the
 * protect white list, over the service's white list; each change is posted so an open saver scan
 * drops or takes back the app.
 */
public class AppIgnoreListActivity extends ProtectWhiteListActivity {

    @Override
    List<WhiteListBean> loadWhiteList() throws RemoteException {
        return remoteService.findAllWhiteList();
    }

    @Override
    long addWhiteList(WhiteListBean bean) throws RemoteException {
        // The event is posted only after the service call returns; a RemoteException skips the
        // post and reaches the caller.
        long id = remoteService.addWhiteList(bean);
        EventBus.getDefault().post(new PackageChangedEvent(bean.getPackageinfo()));
        return id;
    }

    @Override
    void deleteWhiteList(String packageName) throws RemoteException {
        remoteService.deleteWhiteList(packageName);
        // Listeners receive the same package name the service deleted by.
        EventBus.getDefault().post(new WhiteListDeleteEvent(packageName));
    }

    @Override
    int getTitleRes() {
        return R.string.saver_ignore_list;
    }
}
