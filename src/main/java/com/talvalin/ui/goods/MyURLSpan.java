/*
 * A clickable text span that, when tapped, opens the given URL in WebViewActivity with a fixed
 * title.
 */
package com.talvalin.ui.goods;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talvalin.ui.WebViewActivity;

public class MyURLSpan extends ClickableSpan {

	private Context mContext;
	private String mUrl;

	public MyURLSpan(Context context, String url) { 
		this.mContext = context;
		this.mUrl = url;
	}

	@Override
	public void onClick(View widget) {
		WebViewActivity.goToThisActivity(mContext, mUrl, "查看快抢号码");
	}
}
