/*
 * List view that measures every row and takes their total height, so it can be nested in a
 * scrolling parent. Each constructor clears the selector to transparent and removes the row
 * divider.
 */
package com.talvalin.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.custom.view.MyListView;

public class NoScrollListView extends MyListView {
	public NoScrollListView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		setSelector(new ColorDrawable(0));
		setDivider(null);
	}
	public NoScrollListView(Context context, AttributeSet attrs){
		super(context,attrs);
		setSelector(new ColorDrawable(0));
		setDivider(null);
	}
	public  NoScrollListView(Context context){
		super(context);
		setSelector(new ColorDrawable(0));
		setDivider(null);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // AT_MOST with a near-maximum size lets the list grow to fit all rows. The width spec is
	    // passed through unchanged.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
