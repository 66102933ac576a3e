// Stand-in for the kankan wheel widget library: a vertical wheel drawing its adapter's item texts around the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		invalidate();
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
			currentItem = index;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	/**
	 * Draws each item's text straight onto the canvas, whereas the library's wheel lays out item
	 * views built by its adapter.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			CharSequence text = index >= 0 && index < count ? viewAdapter.getItemText(index) : null;
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text.toString(), getWidth() / 2f, centerY + i * itemHeight, paint);
			}
		}
	}

	/**
	 * Dragging by one row height moves the current item by one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && viewAdapter != null) {
			// Moves only by whole rows while dragging, with none of the fling or animated
			// scrolling the library's wheel has.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + steps)));
			}
		}
		return true;
	}
}
