/*
 * Provides a base for full-screen edit dialogs inflated from a layout, with a header, a content
 * area and OK and Cancel buttons. After inflation it finds those views by id and puts the view
 * returned by the subclass's createContentView into the content area. Its constructors read a size
 * and a header title from resources for subclasses to use, and it consumes every touch it
 * receives.
 */
package com.quick.easyswipe.swipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import unnamed.ConfirmListener;

public abstract class SwipeEditDialog extends RelativeLayout {
    public int angleItemSize;
    public TextView headerView;
    public LinearLayout contentLayout;
    public Button okButton;
    public Button cancelButton;
    public String headerTitle;

    public ConfirmListener dialogListener;

    public SwipeEditDialog(Context context) {
        this(context, null);
    }

    public SwipeEditDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeEditDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read in pixels from resources; nothing here uses it, so it is left for subclasses.
        angleItemSize = getResources().getDimensionPixelSize(R.dimen.angleitem_size);
        headerTitle = getResources().getString(R.string.swipe_edit_header_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must be in the inflated layout, or the addView call below fails on a null
        // contentLayout.
        headerView = (TextView) findViewById(R.id.swipe_edit_header_title);
        contentLayout = (LinearLayout) findViewById(R.id.swipe_edit_content);
        okButton = (Button) findViewById(R.id.swipe_edit_footer_ok);
        cancelButton = (Button) findViewById(R.id.swipe_edit_footer_cancel);

        // Called after inflation, so a subclass can already use the views and fields found above.
        View content = createContentView();
        contentLayout.addView(content);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes each touch, so touches that reach the dialog do not pass to the
        // views behind it.
        return true;
    }

    /**
     * Called once for each inflation; the returned view is added as a child of contentLayout.
     */
    public abstract View createContentView();

    public void setOnDialogListener(ConfirmListener listener) {
        // Replaces any listener set earlier.
        this.dialogListener = listener;
    }

}
