/*
 * Single-method callback that passes the position of a tab that has just become selected.
 */
package com.fentedex.battery.activity;

/**
 * Told the index of the tab that became selected, so an indicator can follow it.
 */
public interface TabChangeListener {
    void onTabChange(int position);
}
