/*
 * Callback shared by two dialogs: ModeSelectDialog calls only onChangeMode, and TimeSelectDialog
 * calls only onChangeTime.
 */
package com.fentedex.battery.view.dialog;

/**
 * Answers of the screen-off mode dialogs: the chosen mode's display name and id, or the chosen
 * delay in minutes.
 */
public interface ScreenOffListener {
    void onChangeMode(String name, long id);

    void onChangeTime(int time);
}
