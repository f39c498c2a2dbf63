/*
 * A TextView whose setHtmlText parses the string as HTML and shows the styled result, so tags such
 * as <b> render as formatting instead of appearing as text.
 */
package com.quick.easyswipe.swipe.common.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of an easy-swipe toast (layout swipe_toast), given as HTML.
 */
public class SwipeToast extends TextView {

    public SwipeToast(Context context) {
        super(context);
    }

    public SwipeToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlText(String text) {
        setText(Html.fromHtml(text));
    }
}
