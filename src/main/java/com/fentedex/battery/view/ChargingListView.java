/*
 * Classifies each drag, measured from where it started, as horizontal or vertical once it passes
 * the paging touch slop. Vertical drags and undecided events go to normal ListView handling, and
 * horizontal ones are reported as unhandled. The public touchMode field keeps this state between
 * events.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ChargingListView extends ListView {

    public final static int TOUCH_IDEL = 0;
    public final static int TOUCH_HORIZONTAL = 1;
    public final static int TOUCH_VERTICAL = 2;
    /**
     * Public, so other code can read or reset it; nothing in onTouchEvent leaves TOUCH_HORIZONTAL,
     * because the resets sit inside the skipped block.
     */
    public int touchMode = TOUCH_IDEL;

    private float downX, downY;
    private int touchSlop;
    private boolean vertical = false;

    public ChargingListView(Context context) {
        super(context);
        initTouchSlop();
    }

    public ChargingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public ChargingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.getContext());
        // Paging slop is the distance a finger must travel before a drag gets a direction.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        int action = event.getAction();
        float curX = event.getX();
        float curY = event.getY();
        // once a horizontal swipe is detected, the list no longer handles touches
        if(touchMode!=TOUCH_HORIZONTAL){
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_IDEL;
			downX = curX;
			downY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_IDEL) {
				// dx keeps its sign, so only a rightward move counts as horizontal, while ady
				// counts either way; with slop 16, dx -20 stays idle.
				int dx = (int) (curX - downX);
				int ady = (int) Math.abs(curY - downY);
				boolean moveHorizontally = dx > touchSlop;
				boolean moveVertically = ady > touchSlop;
				if (moveHorizontally) {
					touchMode = TOUCH_HORIZONTAL;
					downX = curX;
					downY = curY;
					vertical = false;
				}
				// Tested after the horizontal check, so a move past the slop on both axes, such as
				// dx 20 and ady 30 with slop 16, ends vertical.
				if (moveVertically) {
					touchMode = TOUCH_VERTICAL;
					downX = curX;
					downY = curY;
					vertical = true;
				}
				break;
			} else if (touchMode == TOUCH_HORIZONTAL) {
				b = false;
				return b;
			} else if (touchMode == TOUCH_VERTICAL) {
				b = super.onTouchEvent(event);
				return b;
			}
			break;
		case MotionEvent.ACTION_UP:
			touchMode = TOUCH_IDEL;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchMode = TOUCH_IDEL;
			break;
		}
            // The move that first sets a mode still reaches ListView here.
            b = super.onTouchEvent(event);
        }
        return b;
    }
}
