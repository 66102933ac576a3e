/*
 * Countdown text view that drives itself through the view's message queue. setTimes loads hours,
 * minutes, seconds and milliseconds. Each run() posts the next tick, counts down one step and
 * writes the formatted text. With a zero hour it ticks every 100 ms and shows minutes, seconds and
 * milliseconds; otherwise it ticks every second as hh:mm:ss. At zero, if a callback is set, it
 * stops ticking and notifies the callback.
 */
package com.talvalin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;

import com.custom.view.MyTextView;
import com.talvalin.R;

/**
 * 倒计时组件
 */
public class TimeTextView extends MyTextView implements Runnable {

	private long mhour;// 小时
	private long mmin;// 分钟
	private long msecond;// 秒
	private long millsecond;// 毫秒

	private long[] times; // 存储时间的数组
	private boolean isMill = false;// 标志是否显示毫秒
	private TimeCallback callback;// 回掉函数
	private boolean run = false;// 是否启动了

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimeTextView);
		a.recycle();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimeTextView);
		a.recycle();
	}

	Paint mPaint;

	public long[] getTimes() {
		return times;
	}

	/**
	 * Needs at least four entries, in the order hour, minute, second, millisecond. An hour of zero
	 * switches the view to 100 ms ticks.
	 */
	public void setTimes(long[] times) {
		this.times = times;
		mhour = times[0];
		if (mhour == 0)
			isMill = true;
		mmin = times[1];
		msecond = times[2];
		millsecond = times[3];
	}

	/**
	 * Takes one tick off and then borrows from the larger units. In 100 ms mode, 0:05.000 gives a
	 * millisecond value of -100, so seconds drop to 4 and milliseconds reset to 900. In seconds
	 * mode, 1:00:00 borrows twice and becomes 0:59:59.
	 */
	private void ComputeTime() {
		if (isMill) {
			millsecond -= 100;
		} else {
			msecond--;
		}

		// The zero check runs before the borrow, so it sees the raw decrement. For example,
		// 00:00.100 reaches exactly zero here. Without a callback nothing stops the ticking at
		// this point.
		if (millsecond == 0 && msecond == 0 && mmin == 0 && mhour == 0) {
			if (callback != null) {
				run = false;
				removeCallbacks(this);
				callback.callback();
			}
		}
		if (isMill) {
			if (millsecond < 0) {
				msecond--;
				millsecond = 900;
				if (msecond < 0) {
					mmin--;
					msecond = 59;
				}
				if (mmin < 0) {
					mmin = 59;
					mhour--;
					// Hours are clamped at zero and never go negative.
					if (mhour < 0) {
						mhour = 0;
					}
				}
			}
		} else {
			if (msecond < 0) {
				mmin--;
				msecond = 59;
				if (mmin < 0) {
					mmin = 59;
					mhour--;
					if (mhour < 0) {
						mhour = 0;
					}
				}
			}
		}

	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	/**
	 * The next tick is posted before computing, so every call schedules another one on this view;
	 * reaching zero with a callback set removes it again.
	 */
	public void run() {
		run = true;
		if (run) {
			if (isMill)
				postDelayed(this, 100);
			else
				postDelayed(this, 1000);
		}
		ComputeTime();
		String strTime = "";

		// Hours are not shown in 100 ms mode. A millisecond part below 100 prints as .000;
		// otherwise it prints as its number, so 900 gives .900.
		if (isMill) {
			if (mmin < 10) {
				strTime += "0" + mmin + ":";
			} else {
				strTime += mmin + ":";
			}

			if (msecond < 10) {
				strTime += "0" + msecond;
			} else {
				strTime += msecond;
			}
			if (millsecond < 100) {
				strTime += ".000";
			} else {
				strTime += "." + millsecond;
			}
		} else {
			if (mhour < 10) {
				strTime += "0" + mhour + ":";
			} else {
				strTime += mhour + ":";
			}

			if (mmin < 10) {
				strTime += "0" + mmin + ":";
			} else {
				strTime += mmin + ":";
			}

			if (msecond < 10) {
				strTime += "0" + msecond;
			} else {
				strTime += msecond;
			}
		}
		this.setText(Html.fromHtml(strTime));
	}

	public TimeCallback getCallback() {
		return callback;
	}

	public void setCallback(TimeCallback callback) {
		this.callback = callback;
	}
}
