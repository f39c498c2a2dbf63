/*
 * Reports the layout's top in window coordinates, together with its new height, to the one
 * registered listener each time its size changes.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**是为了检测布局的位置改变，并通知外部
 */
public class MyLinerLayout extends LinearLayout {
    private OnSizeChangedListener listener;


    public MyLinerLayout(Context context) {
        super(context);
    }

    public MyLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing is computed without a listener. Only the y from getLocationInWindow is passed
        // on, and the x is dropped.
        if (listener != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            listener.onSizeChanged(location[1], h);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports.
     */
    public void setOnSizeChangedListen(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(int y, int h);
    }

}
