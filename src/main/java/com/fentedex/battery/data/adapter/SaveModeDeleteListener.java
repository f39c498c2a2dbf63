package com.fentedex.battery.data.adapter;

import com.fentedex.battery.bean.SaverModeBean;

import unnamed.SaverModeAdapter;

/**
 * The saver-mode list's delete callback as the older mode screen implements it: it is told which
 * mode was deleted.
 */
public interface SaveModeDeleteListener extends SaverModeAdapter.SaveModeDeleteCallback {
    void deleteMode(SaverModeBean mode);
}
