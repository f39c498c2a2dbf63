/*
 * Keeps the current section's header drawn over the top of the list and turns taps on that drawn
 * header, or on one chosen child of it, into clicks. The view is its own scroll listener and
 * forwards each callback to the caller's listener. On every scroll it asks the SectionAdapter for
 * the current section's header view, measures it, works out how far the next section's in-list
 * header pushes it up, and hides in-list headers that have scrolled under it. dispatchDraw paints
 * the pinned header at that offset, and dispatchTouchEvent routes presses on it to the adapter's
 * sub-view listener or to a SectionClickListener.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private final Rect hitRect;
    private final PointF downPoint;
    /**
     * View type of the pinned header. It is compared with the next section's type to decide
     * whether headerView can be reused as convertView.
     */
    private int headerViewType;
    private int widthMode;
    private int heightMode;
    private boolean pinHeaders;
    private SectionAdapter sectionAdapter;
    private AbsListView.OnScrollListener scrollListener;
    private View headerView;
    private View subView;
    private View pressedView;
    /**
     * Vertical shift of the pinned header: 0 normally, and negative while the next section's
     * header pushes it up.
     */
    private float headerOffset;
    /**
     * Section whose header is pinned. It is passed to both click listeners.
     */
    private int headerPosition;
    /**
     * Copy of the ACTION_DOWN that started a press on the header. It is replayed to the list if
     * the finger drags away and is recycled in resetTouchState.
     */
    private MotionEvent downEvent;
    private int touchSlop;

    public PinnedHeaderListView(Context context) {
        super(context);
        this.hitRect = new Rect();
        this.downPoint = new PointF();
        this.headerViewType = 0;
        this.pinHeaders = true;
        this.headerPosition = 0;
        // The list hears its own scroll events. setOnScrollListener is overridden to store the
        // caller's listener instead, so this registration stays in place.
        super.setOnScrollListener(this);
        this.touchSlop = this.scaleDp(10);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hitRect = new Rect();
        this.downPoint = new PointF();
        this.headerViewType = 0;
        this.pinHeaders = true;
        this.headerPosition = 0;
        super.setOnScrollListener(this);
        this.touchSlop = this.scaleDp(10);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.hitRect = new Rect();
        this.downPoint = new PointF();
        this.headerViewType = 0;
        this.pinHeaders = true;
        this.headerPosition = 0;
        super.setOnScrollListener(this);
        this.touchSlop = this.scaleDp(10);
    }

    /**
     * Scales by the horizontal physical dpi over 160 rather than by density. With an xdpi of 320,
     * 10 dp becomes 20 px.
     */
    private int scaleDp(int dp) {
        float scale = getResources().getDisplayMetrics().xdpi / 160.0F;
        return Math.round(scale * dp);
    }

    private void resetTouchState() {
        pressedView = null;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Works only when the header has a layout request pending. Width is the list's measured width
     * with the list's last width mode; height is exact when the layout params give a positive
     * height, otherwise unspecified. The clickable child is looked up again each time. Errors from
     * measuring are printed and otherwise ignored.
     */
    private void measureAndLayoutHeader(View headView) {
        if (headView.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            ViewGroup.LayoutParams params = headView.getLayoutParams();
            int heightSpec;
            if (params != null && params.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(params.height, 1073741824);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
            }

            try {
                headView.measure(widthSpec, heightSpec);
                headView.layout(0, 0, headView.getMeasuredWidth(), headView.getMeasuredHeight());
                // -1 means the adapter names no clickable child, and the lookup is skipped.
                if (sectionAdapter.getClickSubViewResId() != -1) {
                    subView = headView.findViewById(sectionAdapter.getClickSubViewResId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // The hit area follows the pinned header's offset and is widened a little above and below.
    private boolean isPointInHeader(View headView, float x, float y) {
        headView.getHitRect(hitRect);
        // Example with a hit rect from 0 to 48, headerOffset -10, paddingTop 0, and 8 dp and 6 dp
        // scaling to 8 and 6 px: top becomes -18 and bottom becomes 44.
        hitRect.top = (int) ((float) hitRect.top + (headerOffset - (float) this.scaleDp(8)));
        hitRect.bottom = (int) ((float) hitRect.bottom + (headerOffset + (float) getPaddingTop() + (float) this.scaleDp(6)));
        hitRect.left += getPaddingLeft();
        hitRect.right -= getPaddingRight();
        return hitRect.contains((int) x, (int) y);
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter != null && pinHeaders && headerView != null) {
            // The header is drawn after the children so it covers them. The clip limits it to its
            // measured height after the translate shifts it by headerOffset.
            int saveCount = canvas.save();
            canvas.translate(0.0F, headerOffset);
            canvas.clipRect(0, 0, getWidth(), headerView.getMeasuredHeight());
            headerView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // A press can begin only on ACTION_DOWN (0) while no other press is tracked. The sub-view
        // is tested first, so it wins where both areas contain the point.
        if (action == 0 && pressedView == null && headerView != null) {
            if (subView != null && isPointInHeader(subView, x, y)) {
                pressedView = subView;
                downPoint.x = x;
                downPoint.y = y;
                downEvent = MotionEvent.obtain(event);
            } else if (isPointInHeader(headerView, x, y)) {
                pressedView = headerView;
                downPoint.x = x;
                downPoint.y = y;
                downEvent = MotionEvent.obtain(event);
            }
        }

        // While a press on the header is tracked, every event is consumed here, and the list sees
        // only what is passed to it explicitly.
        if (pressedView != null) {
            // ACTION_UP (1): the up event is also passed to the list, and a click fires only if
            // the finger lifts inside the area it pressed.
            if (action == 1) {
                super.dispatchTouchEvent(event);
                if (isPointInHeader(pressedView, x, y)) {
                    pressedView.dispatchTouchEvent(event);
                    // Plays the standard click sound.
                    playSoundEffect(0);
                    if (pressedView == subView) {
                        if (sectionAdapter.getOnSubViewClickListener() != null) {
                            sectionAdapter.getOnSubViewClickListener().onSubViewClicked(subView, sectionAdapter,
                                    headerPosition);
                        } else {
                            // A clickable sub-view with no listener on the adapter throws here on
                            // release.
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        }
                    } else {
                        // Only an item click listener set through the SectionClickListener
                        // overload receives header clicks.
                        SectionClickListener clickListener = getOnItemClickListener() instanceof SectionClickListener
                                ? (SectionClickListener) getOnItemClickListener() : null;
                        if (clickListener != null) {
                            clickListener.onSectionClick(this, headerView, headerPosition, 0L);
                        }
                    }

                    invalidate();
                }
            } else if (action != 3) {
                // Other events, including small moves, are swallowed and keep the press. A move
                // (2) farther than touchSlop vertically ends it: with touchSlop at 20 px, a drag
                // from y 100 to 115 keeps the press and one to 125 releases it.
                if (action != 2 || !(Math.abs(y - downPoint.y) > touchSlop)) {
                    return true;
                }
                // Moved too far: cancel the press on the header and hand the gesture to the list.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(3);
                pressedView.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                // The saved down event is replayed before the current move, so the list starts its
                // own gesture from where the finger first touched.
                super.dispatchTouchEvent(downEvent);
                super.dispatchTouchEvent(event);
            }

            // Reached after an up, a cancel (3) or a long move. The press ends and the saved down
            // event is freed.
            this.resetTouchState();
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * The width mode is saved so measureAndLayoutHeader measures the header with the same mode the
     * list received.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        this.heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Pinning needs a non-empty section adapter, and the first visible row must be past the
        // list's added header views. Positions are then made relative to the adapter.
        if (sectionAdapter != null && sectionAdapter.getCount() != 0 && pinHeaders &&
                firstVisibleItem >= getHeaderViewsCount()) {
            firstVisibleItem -= getHeaderViewsCount();
            int section = sectionAdapter.getSectionForPosition(firstVisibleItem);
            int viewType = sectionAdapter.getSectionHeaderViewType(section);
            View convertView = null;
            // The current header view is offered for reuse only when the new section uses the same
            // view type.
            if (headerViewType == viewType) {
                convertView = headerView;
            }

            // A change of section, or a header with no view to reuse, is measured here and updates
            // headerPosition.
            boolean doMeasure = section != headerPosition || convertView == null;
            headerView = sectionAdapter.getSectionHeaderView(section, convertView, this);
            if (doMeasure) {
                measureAndLayoutHeader(headerView);
                headerPosition = section;
            }

            // This call does work only if the header still has a layout request pending, because
            // measureAndLayoutHeader checks isLayoutRequested first.
            measureAndLayoutHeader(headerView);
            headerViewType = viewType;
            headerOffset = 0.0F;

            // Scans the visible rows for in-list section headers. The child index is the adapter
            // position minus firstVisibleItem.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; ++i) {
                if (sectionAdapter.isSectionHeader(i)) {
                    View header = this.getChildAt(i - firstVisibleItem);
                    float headerTop = (float) header.getTop();
                    float pinnedHeaderHeight = (float) headerView.getMeasuredHeight();
                    header.setVisibility(View.VISIBLE);
                    // A row header whose top lies within the pinned height pushes the pinned one
                    // up. For a row header 48 px tall at top 30, with a pinned height of 48,
                    // headerOffset is 30 - 48 = -18. A row header at or above the list top is
                    // hidden, since the pinned copy is drawn in its place.
                    if (pinnedHeaderHeight >= headerTop && headerTop > 0.0F) {
                        headerOffset = headerTop - (float) header.getHeight();
                    } else if (headerTop <= 0.0F) {
                        header.setVisibility(View.INVISIBLE);
                    }
                }
            }

            this.invalidate();
        } else {
            // Without pinning, the pinned header is dropped and visible children are shown again,
            // undoing earlier hiding.
            headerView = null;
            headerOffset = 0.0F;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; ++i) {
                View header = getChildAt(i);
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    /**
     * The adapter must implement SectionAdapter, since it is cast to one. The old pinned header is
     * cleared, so the next scroll builds one from the new adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        headerView = null;
        sectionAdapter = (SectionAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Also registers the listener as the ordinary item click listener, so it gets row clicks
     * through onItemClick and pinned-header clicks through onSectionClick with id 0.
     */
    public void setOnItemClickListener(SectionClickListener clickListener) {
        super.setOnItemClickListener(clickListener);
    }

    /**
     * Each scroll callback is forwarded to this listener before the pinning work.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Takes effect on the next scroll event, where false clears the pinned header.
     */
    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }


    /**
     * The positions this adapter receives have the list's added header views already subtracted.
     */
    public interface SectionAdapter {
        int getClickSubViewResId();

        OnSubViewClickListener getOnSubViewClickListener();

        int getCount();

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        boolean isSectionHeader(int position);
    }


    public interface OnSubViewClickListener {
        void onSubViewClicked(View subView, SectionAdapter adapter, int section);
    }

    /**
     * Extends OnItemClickListener so it can be set as the item listener. onSectionClick receives a
     * section index in place of a row position.
     */
    public abstract static class SectionClickListener implements OnItemClickListener {
        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
