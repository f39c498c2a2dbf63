/*
 * A setting row with a title, a summary, an icon and an arrow found after inflation. It also holds
 * a string array that callers can set and read back. Text setters take either a resource id or a
 * String, and each id overload resolves through the context.
 */
package com.quick.easyswipe.swipe.common.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public class PreferenceTitleSummary
        extends SwipePreference {
    private ImageView arrowView;
    private ImageView iconView;
    private TextView summaryView;
    /**
     * Only stored and returned here; nothing in this class shows its contents.
     */
    private String[] summaryArray;
    private TextView titleView;

    public PreferenceTitleSummary(Context paramContext) {
        this(paramContext, null);
    }

    public PreferenceTitleSummary(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public PreferenceTitleSummary(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        // Starting with an empty array means getSummaryArray returns a non-null value before any
        // setter has run.
        this.summaryArray = new String[0];

    }

    public String[] getSummaryArray() {
        return this.summaryArray;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = ((TextView) findViewById(R.id.preference_title));
        // The summary view must exist in the inflated layout, or setSummary has no view to write
        // to.
        this.summaryView = ((TextView) findViewById(R.id.preference_summary));
        this.iconView = ((ImageView) findViewById(R.id.preference_icon));
        this.arrowView = ((ImageView) findViewById(R.id.preference_arraw));
    }

    @Override
    public void setClickable(boolean paramBoolean) {
        // Only forwards to the superclass.
        super.setClickable(paramBoolean);
    }

    public void setIcon(Drawable paramDrawable) {
        this.iconView.setVisibility(View.VISIBLE);
        this.iconView.setImageDrawable(paramDrawable);
    }

    public void setSummary(int paramInt) {
        setSummary(getContext().getString(paramInt));
    }

    /**
     * Replaces the shown summary text; the stored summaryArray is not changed.
     */
    public void setSummary(String paramString) {
        this.summaryView.setText(paramString);
    }

    public void setSummaryArray(String[] paramArrayOfString) {
        // The caller's array reference is stored as given, so later changes to that array show
        // through getSummaryArray.
        this.summaryArray = paramArrayOfString;
    }

    public void setTitle(int paramInt) {
        setTitle(getContext().getString(paramInt));
    }

    public void setTitle(String paramString) {
        this.titleView.setText(paramString);
    }
}
