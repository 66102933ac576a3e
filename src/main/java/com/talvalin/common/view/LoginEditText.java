/*
 * Edit text that reports a back-key release to a registered result callback before the input
 * method gets the key. The callback is optional. With none set, every key event goes straight to
 * the parent's pre-IME dispatch.
 */
package com.talvalin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.custom.view.MyEditText;
import com.talvalin.common.iface.ResultCallBack;
import com.talvalin.common.util.AppLog;

public class LoginEditText extends MyEditText {

	private ResultCallBack resultCallBack = null;

	public LoginEditText(Context context) {
		super(context);
	}

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setResultCallBack(ResultCallBack resultCallBack) {
		this.resultCallBack = resultCallBack;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (resultCallBack != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					break;
				// Only the key-up fires the callback, so one back press reports true once. The
				// event is still handed to the parent's dispatch, and its result is returned.
				case KeyEvent.ACTION_UP:
					AppLog.i("dispatchKeyEvent");
					resultCallBack.callBackResult(true);
					break;
				}
				return super.dispatchKeyEventPreIme(event);
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

}
