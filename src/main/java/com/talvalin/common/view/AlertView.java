/*
 * Exposes AlertDialog.Builder under another name through a nested subclass that adds nothing
 * beyond the Context constructor.
 */
package com.talvalin.common.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框，用法同 AlertDialog：new AlertView.Builder(context)...create().show()
 */
public class AlertView {

	/**
	 * 按钮点击后对话框自动关闭；左边为取消（negative），右边为确定（positive）
	 */
	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
