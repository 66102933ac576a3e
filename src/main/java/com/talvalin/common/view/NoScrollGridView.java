/*
 * Grid view that measures itself to the full height of its rows, so it can sit inside a scrolling
 * parent without scrolling itself. Each constructor also replaces the item selector with a
 * transparent drawable.
 */
package com.talvalin.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.custom.view.MyGridView;

public class NoScrollGridView extends MyGridView {

	public NoScrollGridView(Context context) {
        super(context);
        setSelector(new ColorDrawable(0));
    }
    public NoScrollGridView(Context context,AttributeSet attrs) {
		super(context, attrs);
		setSelector(new ColorDrawable(0));
    }
    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelector(new ColorDrawable(0));
    }
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // Shifting MAX_VALUE right by 2 keeps the size within the bits a MeasureSpec reserves for
		 // size, because its top two bits hold the mode.
		 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		 super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
