/*
 * ListView that ignores its parent's height limit and measures tall enough to lay out every row,
 * so its height matches its full content.
 */
package com.fentedex.battery.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ConsumptionListView extends ListView
{

	public ConsumptionListView (Context context) {
		super(context);
	}

	public ConsumptionListView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConsumptionListView (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使列表展开显示全部条目
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// The height bound is shifted right by two because MeasureSpec keeps the mode in the top
		// two bits; the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
