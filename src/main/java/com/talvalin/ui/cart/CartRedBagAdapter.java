/*
 * Supplies rows for choosing a red packet. Each MapiRedBagResult becomes a row with a radio
 * button, title, usage rule, amount and validity text. The selected look depends only on each
 * item's selected flag, so the caller changes the flags and calls notifyDataSetChanged to redraw.
 * The list given to the constructor is stored by reference, so changes the caller makes to it
 * appear on the next redraw.
 */
package com.talvalin.ui.cart;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.custom.view.MyLinearLayout;
import com.talvalin.R;
import com.talvalin.common.bean.cart.MapiRedBagResult;

import java.util.List;

public class CartRedBagAdapter extends BaseAdapter {
	private List<MapiRedBagResult> mList;
	private Context mContext;

	public CartRedBagAdapter(Context context, List<MapiRedBagResult> list) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The constructor must receive a non-null list, since the count is read from it directly.
		return mList.size();
	}

	@Override
	public MapiRedBagResult getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is returned as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The row is inflated against parent with attachToRoot false. This applies the
			// parent's layout params to the root without adding the view, and the ListView adds it
			// itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_red_bag_select, parent, false);
			holder.layoutContent = ((MyLinearLayout)convertView.findViewById(R.id.layout_content));
			holder.rbCheckStatus = (RadioButton) convertView.findViewById(R.id.rb_check_status);
			holder.tvRedBagTitle = (TextView) convertView.findViewById(R.id.tv_red_bag_title);
			holder.tvRedBagRule = (TextView) convertView.findViewById(R.id.tv_red_bag_rule);
			holder.tvRedBagMoney = (TextView) convertView.findViewById(R.id.tv_red_bag_money);
			holder.tvRedBackEndTime = (TextView) convertView.findViewById(R.id.tv_red_back_end_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MapiRedBagResult redBag = getItem(position);
		
		//选中效果显示
		Boolean checked = redBag.isSelected();
		// Both branches set the radio state and the background. A reused row may still show the
		// previous item's look, so both must always be reset.
		if(checked){
			holder.rbCheckStatus.setChecked(true);
			//显示红包专用的颜色背景
			holder.layoutContent.setBackgroundResource(R.drawable.btn_shape_border_red);
		}else{
			holder.rbCheckStatus.setChecked(false);
			holder.layoutContent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}

		//红包优惠名
		holder.tvRedBagTitle.setText(redBag.getTitle());
		//红包使用条件
		holder.tvRedBagRule.setText("•"+redBag.getRule());
		//红包金额
		holder.tvRedBagMoney.setText(redBag.getAmount()+"");
		//红包有效期
		String tempDaysText = "•有效期：";
		// Dates are expected in the form "date time", for example yyyy-MM-dd HH:mm:ss. Only the
		// part before the first space is kept, and its dashes become dots, giving yyyy.MM.dd.
		String tempSplit = " ";
		//没有剩余天数时显示开始和结束时间，否则显示结束时间和剩余天数
		if(TextUtils.isEmpty(redBag.getLessDay())){
			//截取空格前面的日期部分
			if(!TextUtils.isEmpty(redBag.getStartTime())){
				// "&nbsp;-&nbsp;" is HTML and becomes a dash between non-breaking spaces once it
				// passes through Html.fromHtml.
				tempDaysText += redBag.getStartTime().split(tempSplit)[0].replaceAll("-", ".") + "&nbsp;-&nbsp;";
			}
			if(!TextUtils.isEmpty(redBag.getEndTime())){
				tempDaysText += redBag.getEndTime().split(tempSplit)[0].replaceAll("-", ".");
			}
		}else{
			if(!TextUtils.isEmpty(redBag.getEndTime())){
				tempDaysText += redBag.getEndTime().split(tempSplit)[0].replaceAll("-", ".");
			}
			// When lessDay is set, the remaining days are always appended in red parentheses, even
			// if no end date was added before them.
			tempDaysText += "&nbsp;&nbsp;&nbsp;<font color='#ff2e32'>(" + redBag.getLessDay() + ")</font>";
		}
		holder.tvRedBackEndTime.setText(Html.fromHtml(tempDaysText));
	
		return convertView;
	}

	class Holder {
		MyLinearLayout layoutContent;
		RadioButton rbCheckStatus;
		TextView tvRedBagTitle;
		TextView tvRedBagRule;
		TextView tvRedBagMoney;
		TextView tvRedBackEndTime;
	}
}
