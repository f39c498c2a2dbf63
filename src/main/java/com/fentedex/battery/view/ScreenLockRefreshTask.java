/*
 * Runs on a new thread started by refreshUi; it sleeps 50 ms, then sends empty message 1 to the
 * owner's uiHandler.
 */
package com.fentedex.battery.view;

final class ScreenLockRefreshTask implements Runnable {
	
	final ScreenLockNotificationView owner;
    ScreenLockRefreshTask(ScreenLockNotificationView screenlockview) {
        this.owner = screenlockview;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(50);
            this.owner.uiHandler.sendEmptyMessage(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
