/*
 * Draws a vertical wheel with the current item in larger black text at the centre and its
 * neighbours in smaller grey text, one item height apart, and changes the current item as the user
 * drags. onMeasure sizes the view for five rows of the widest item. onDraw and onTouchEvent share
 * currentItem and dragOffset, the pixels the finger has moved past the current row. setCurrentItem
 * is the only place the index changes, and it keeps the index in range. Listeners are told once
 * when a touch begins and once when it ends.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ValueItems;
import unnamed.WheelScrollListener;

/**
 * Vertical picker wheel: shows the items of a ValueItems around the current one, which is drawn
 * in the middle. Dragging moves it by whole items; a cyclic wheel wraps past either end.
 */
public class WheelView extends View {
    /**
     * Rows the measured height holds; onDraw also draws one extra row on each side so rows sliding
     * in during a drag are visible.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ValueItems adapter = null;
    private boolean cyclic = false;
    /**
     * Index into the adapter, kept within [0, count) by setCurrentItem.
     */
    private int currentItem = 0;
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Finger y at the previous touch event, used to turn MOVE events into deltas.
     */
    private float lastY;
    /**
     * Pixels moved since the current item last changed, positive downward; after each MOVE its
     * magnitude is below one item height.
     */
    private float dragOffset;
    /**
     * True from DOWN until UP or CANCEL, so each gesture sends exactly one start and one finish to
     * the listeners.
     */
    private boolean scrolling = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp and multiplied by density, so the text keeps its physical size across
        // screens.
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(22 * density);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(ValueItems adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps both ways: with count 10, index -1 gives (-1 + 10) % 10 = 9 and index 12 gives
            // 2.
            index = ((index % count) + count) % count;
        }
        // An unchanged index causes no redraw; onTouchEvent relies on the index staying the same
        // to detect the end of a non-cyclic wheel.
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    private int itemHeight() {
        // A row is twice the centre text size; 22 dp at density 2 is 44 px of text in an 88 px
        // row.
        return (int) (centerPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Counts at least two characters, then adds two more character widths as padding; a
        // maximum length of 3 gives five widths of "0".
        int chars = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 2;
        int width = (int) (centerPaint.measureText("0") * (chars + 2));
        int height = itemHeight() * VISIBLE_ITEMS;
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int h = itemHeight();
        float cx = getWidth() / 2f;
        // The drag offset moves the whole column with the finger until it snaps to a row.
        float cy = getHeight() / 2f + dragOffset;
        // With five visible items, i runs from -3 to 3.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            Paint p = i == 0 ? centerPaint : textPaint;
            // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on the row's y.
            canvas.drawText(text, cx, cy + i * h - (p.descent() + p.ascent()) / 2, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (!scrolling) {
                    scrolling = true;
                    for (WheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int h = itemHeight();
                // Dragging down by one item height shows the previous item in the middle.
                while (Math.abs(dragOffset) >= h) {
                    // Dragging down (positive offset) steps to the previous item, and dragging up
                    // steps to the next.
                    int step = dragOffset > 0 ? -1 : 1;
                    int before = currentItem;
                    setCurrentItem(currentItem + step);
                    // At an end of a non-cyclic wheel the index does not change, so the offset is
                    // dropped and the loop stops instead of spinning forever.
                    if (before == currentItem) {
                        dragOffset = 0;
                        break;
                    }
                    // The new item is now centred, so one row height is given back: an offset of
                    // 100 with h 88 steps to the previous item and leaves 12.
                    dragOffset += step * h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing more than half a row away snaps to the neighbour, and less snaps back;
                // with h 88, an offset of -50 moves to the next item.
                if (Math.abs(dragOffset) > itemHeight() / 2) {
                    setCurrentItem(currentItem + (dragOffset > 0 ? -1 : 1));
                }
                dragOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (WheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
