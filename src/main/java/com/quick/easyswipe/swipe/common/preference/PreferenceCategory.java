/*
 * A setting row that finds an icon, a title and a SwitchButton among its inflated children and
 * offers setters for them. Value storage comes from SwipePreference.
 */
package com.quick.easyswipe.swipe.common.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.easyswipe.swipe.common.view.SwitchButton;

import com.fentedex.battery.R;

public class PreferenceCategory extends SwipePreference {

    public PreferenceCategory(Context context) {
        this(context, null);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * All three view fields are set in onFinishInflate, so the setters need inflation to have
     * finished first.
     */
    private ImageView iconView;

    private TextView titleView;
    private com.quick.easyswipe.swipe.common.view.SwitchButton switchButton;


    @Keep
    public SwitchButton getSwitchBtn(){
        return switchButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.preference_icon);
        titleView = (TextView) findViewById(R.id.preference_title);
        switchButton = (com.quick.easyswipe.swipe.common.view.SwitchButton) findViewById(R.id.preference_switchbtn);

    }


    public void setIcon(Drawable  drawble) {
        // The icon is made visible before the drawable is set, so a layout that hides it by
        // default shows it once an icon arrives.
        this.iconView.setVisibility(View.VISIBLE);
        this.iconView.setImageDrawable(drawble);

    }

    public void setTitle(int paramInt) {
        // The resource id is turned into a string through the context and then passed to the
        // String overload.
        setTitle(getContext().getString(paramInt));

    }

    public void setTitle(String paramString) {
        this.titleView.setText(paramString);
    }

    @Keep
    public void setToggleVisiable(int paramInt) {
        this.switchButton.setVisibility(paramInt);
    }
}
