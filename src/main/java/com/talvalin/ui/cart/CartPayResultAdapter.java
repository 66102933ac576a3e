/*
 * Binds each PayItemListResult of a payment result to a row showing the title, the participation
 * count in red, the period and the lucky numbers. Rows are reused through a Holder stored as the
 * view tag. The numbers are built as HTML, four per line, and are cut off after the fifth with a
 * link to a full list. After Html.fromHtml runs, every URLSpan is replaced by a MyURLSpan so that
 * link taps go through the app's own span class.
 */
package com.talvalin.ui.cart;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.ui.goods.MyURLSpan;

/**
 * 支付结果物品清单
 */
public class CartPayResultAdapter extends BaseListAdapter<PayItemListResult> {

	/**
	 * The context is kept for the user id lookup and for building each MyURLSpan.
	 */
	private final Context mContext;

	public CartPayResultAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		// 判断是否有缓存，有：则利用，没有：则重新创建一个view
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The row is inflated with a null parent, so the layout params of the root view are
			// not applied.
			convertView = mInflater.inflate(R.layout.item_cart_pay_result, null);
			holder.tvTitle = (MyTextView) convertView.findViewById(R.id.tv_title);
			holder.tvPartNumber = (MyTextView) convertView.findViewById(R.id.tv_part_number);
			holder.tvPeriods = (MyTextView) convertView.findViewById(R.id.tv_periods);
			holder.tvDuobaoNum = (MyTextView) convertView.findViewById(R.id.tv_duobao_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PayItemListResult payItemListResult = getItem(position);
		//商品名称
		holder.tvTitle.setText(payItemListResult.getTitle());
		//购买人次
		holder.tvPartNumber.setText(Html.fromHtml("<font color='#e60027'>" + payItemListResult.getLuckNumber().size() + "</font>人次"));
		//期号
		holder.tvPeriods.setText("" + payItemListResult.getPeriods());
		// getLuckNumber must not be null here. Trace for seven numbers: i=0,1,2 each append
		// spaces, and i=3 appends <br> because (3+1)%4==0. At i=4 the code appends spaces, and
		// because 7>5 it also appends the link and stops, so five numbers are shown. With exactly
		// five numbers there is no link and all five are shown.
		String numberList = "";
		//夺宝号码
		for (int i=0; i < payItemListResult.getLuckNumber().size(); i++) {
			numberList += payItemListResult.getLuckNumber().get(i);
			if((i+1)%4 == 0){
				numberList += "<br>";
			}else{
				numberList += "&nbsp;&nbsp;&nbsp;";
			}
			if(i == 4 && payItemListResult.getLuckNumber().size() > 5){
				// The user id, activity id and period are each turned into a String with +""
				// before formatting.
				String url = String.format("http://m.mall.example/user/duobao/number?uid=%s&aid=%s&periods=%s",UserPreferences.getInstance(mContext).getUserId()+"",payItemListResult.getActiveId()+"",payItemListResult.getPeriods()+"");
				numberList += "<a href='"+url+"'>查看更多</a>";
				break;
			}
		}
		holder.tvDuobaoNum.setText(Html.fromHtml(numberList));
		
		//链接点击事件自定义处理
		holder.tvDuobaoNum.setMovementMethod(LinkMovementMethod.getInstance());
		// The instanceof check guards the cast below, so the link rewrite runs only when the
		// displayed text is spannable.
		CharSequence text = holder.tvDuobaoNum.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.tvDuobaoNum.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Every span copied from the original text is removed, so the only spans left are the
			// MyURLSpans added below. The characters, including the line breaks from <br>, stay as
			// they are.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(mContext, url.getURL());
				// Each replacement covers exactly the character range of the link it replaces.
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.tvDuobaoNum.setText(style);
		}
		return convertView;
	}

	class Holder {
		public MyTextView tvTitle; // 商品名称
		public MyTextView tvPartNumber; // 购买人次
		public MyTextView tvPeriods; // 期号
		public MyTextView tvDuobaoNum; // 夺宝幸运号码
	}
}
