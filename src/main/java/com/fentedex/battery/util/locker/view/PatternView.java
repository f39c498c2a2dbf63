/*
 * Draws a size-by-size grid of dots and turns a finger drag into an ordered list of Cells.
 * onTouchEvent starts a fresh pattern on ACTION_DOWN and feeds every historical and current move
 * point through moveTo, which hit-tests with hitCell and appends through addCell and addOne. The
 * gesture ends on UP with onPatternDetected, or on CANCEL with onPatternCleared. onDraw paints
 * from the same list plus lastX and lastY. All geometry comes from the current view size and
 * padding, which is why setSize clears the pattern and requests a new layout.
 */
package com.fentedex.battery.util.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockSettings;

/**
 * Pattern grid of the app lock (size x size dots, 3 x 3 by default). A finger drawn over the dots
 * links them; the pattern reads as one digit per dot, row * size + column, for example "0125".
 */
public class PatternView extends View {

    /**
     * Kept in the order drawn. A cell appears at most once, because moveTo skips selected dots and
     * addCell checks before adding dots in between.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final float density;
    private int size = 3;
    /**
     * True from the first dot hit until UP or CANCEL. It controls the trailing line in onDraw and
     * whether UP reports a pattern.
     */
    private boolean drawing = false;
    private boolean stealth = false;
    private boolean tactileFeedback = false;
    private float lastX;
    private float lastY;
    private OnPatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dotPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(getResources().getColor(R.color.color_FF00C858));
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** The drawn pattern, one digit per dot in the order drawn; "" when none. */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Each dot becomes one character counted up from '0'; with size 3, row 1 and column 2
            // give 1 * 3 + 2 = 5, so '5'.
            sb.append((char) ('0' + cell.row * size + cell.column));
        }
        return sb.toString();
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        // The pattern is cleared first because its cells were numbered for the old grid.
        clearPattern();
        requestLayout();
    }

    /** Reads the stealth setting (the drawn path stays invisible) from the given settings store. */
    public void setPrefType(int prefType) {
        stealth = new LockSettings(getContext(), prefType).patternStealth;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred side is 80 dp per dot; for example, 3 dots at density 2 give 480 px. The
        // smaller resolved side is used for both dimensions, so the grid stays square.
        int preferred = (int) (size * 80 * density);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) size;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) size;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The dot under the point, or null; a dot answers within 40% of its cell around its centre. */
    private Cell hitCell(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        // Before layout the cell sizes are 0, so nothing can be hit.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The int cast truncates toward zero, so points just above or left of the padding also
        // give 0; the padding checks below reject them.
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= size || row >= size) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // With 300 px cells the hit radius is 120 px, which leaves gaps between dots where a drag
        // selects nothing.
        float radius = 0.4f * Math.min(w, h);
        if (dx * dx + dy * dy > radius * radius) {
            return null;
        }
        return Cell.of(row, column);
    }

    private boolean isSelected(Cell cell) {
        for (Cell c : pattern) {
            if (c.row == cell.row && c.column == cell.column) {
                return true;
            }
        }
        return false;
    }

    /** Adds the dot, first taking any unselected dot that the straight line from the last one passes over. */
    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // The gcd of the row and column differences counts the equal grid steps along the
            // line. From (0,0) to (2,2) it is 2, so (1,1) is taken first. From (0,0) to (1,2) it
            // is 1, so nothing lies between.
            int steps = gcd(Math.abs(dr), Math.abs(dc));
            for (int k = 1; k < steps; k++) {
                // The division is exact because steps divides both differences.
                Cell between = Cell.of(last.row + dr / steps * k, last.column + dc / steps * k);
                if (!isSelected(between)) {
                    addOne(between);
                }
            }
        }
        addOne(cell);
    }

    private void addOne(Cell cell) {
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded();
        }
    }

    private static int gcd(int a, int b) {
        // gcd(a, 0) is a, so a straight horizontal or vertical jump uses its length as the step
        // count; from (0,0) to (0,2) it is 2.
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down starts a new pattern, whether or not the owner cleared the old
                // one.
                pattern.clear();
                drawing = false;
                Cell first = hitCell(event.getX(), event.getY());
                if (first != null) {
                    drawing = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                // The position is kept even when no dot was hit; moveTo can still start the
                // pattern once the drag reaches a dot.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one MOVE event are replayed in order, so a fast drag still
                // selects dots that only the intermediate samples crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never hit a dot ends without any callback.
                if (drawing && !pattern.isEmpty()) {
                    drawing = false;
                    if (listener != null) {
                        listener.onPatternDetected();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The listener is told only if a pattern was under way; the list is cleared only
                // then, but it is empty otherwise.
                if (drawing) {
                    pattern.clear();
                    drawing = false;
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        lastX = x;
        lastY = y;
        Cell cell = hitCell(x, y);
        if (cell == null || isSelected(cell)) {
            return;
        }
        // A pattern can begin here when the touch-down landed between dots.
        if (!drawing) {
            drawing = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        addCell(cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots take 12% of the smaller cell side as their radius, and selected dots 1.5 times
        // that.
        float radius = 0.12f * Math.min(cellWidth(), cellHeight());
        // In stealth mode selected dots are drawn like unselected ones and no lines appear, though
        // the pattern is still recorded.
        boolean showPath = !stealth;
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                boolean selected = showPath && isSelected(Cell.of(row, column));
                dotPaint.setColor(selected ? linePaint.getColor() : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius * 1.5f : radius, dotPaint);
            }
        }
        if (showPath && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1);
                Cell b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
            }
            // The rubber-band line to the finger is drawn only while the gesture is in progress.
            if (drawing) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), lastX, lastY, linePaint);
            }
        }
    }

    /** One dot of the grid. */
    public static final class Cell {
        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * A new instance is made on every call, so cells are compared by row and column, as
         * isSelected does, not by reference.
         */
        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded();

        void onPatternDetected();
    }
}
