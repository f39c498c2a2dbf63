/*
 * A RelativeLayout subclass whose only constructor is protected and passes a null Context to
 * super.
 */
package com.fentedex.battery.view;

import android.widget.RelativeLayout;

public class ScreenLockPwdLayout extends RelativeLayout {

	protected ScreenLockPwdLayout(){
		super(null);
	}
}
