/*
 * A vertical layout whose single child comes from the subclass's createRefreshableView, which runs
 * inside this constructor. onInterceptTouchEvent records where a touch went down. A later move
 * qualifies when it goes the way the mode allows, starts from an edge the child can't scroll past,
 * and covers more than a fifth of this layout's height. Such a move sets refreshing, calls
 * onRefresh and takes over the gesture. No further refresh can start until onRefreshComplete
 * clears the flag.
 */
package com.fentedex.battery.util.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout holding one scrolling view (the refreshable view): dragging past its start or end, as
 * the mode allows, asks the listener to refresh; onRefreshComplete ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This runs from the base constructor before subclass field initialisers, so
        // implementations must not depend on their own instance fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first content, so a pull from the start may begin. */
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false when nothing lies above, so a downward pull can start.
        return !refreshableView.canScrollVertically(-1);
    }

    /** Whether the refreshable view shows its last content, so a pull from the end may begin. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && mode != Mode.DISABLED) {
            // A positive dy means the finger moved down since the touch-down.
            float dy = event.getY() - downY;
            boolean fromStart = dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart();
            boolean fromEnd = dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd();
            // For example, a 1000 px tall layout needs a drag of more than 200 px.
            if ((fromStart || fromEnd) && Math.abs(dy) > getHeight() / 5f) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh(this);
                }
                // Returning true intercepts the gesture: the child receives ACTION_CANCEL and
                // later events go to this layout.
                return true;
            }
        }
        return false;
    }
}
