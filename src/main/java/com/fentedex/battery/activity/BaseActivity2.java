package com.fentedex.battery.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the community screens that hold fragments (they use the support fragment manager).
 */
public class BaseActivity2 extends FragmentActivity {
}
