/*
 * Renders recharge records, one row per AccountRechargeResult showing type, amount, creation time
 * and payment status. Inflated rows cache their four text views in a holder stored in the tag, so
 * recycled rows are only refilled.
 */
package com.talvalin.ui.me.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.user.recharge.AccountRechargeResult;

/**
 * 充值记录
 * 
 */
public class ReChargeListAdapter extends BaseListAdapter<AccountRechargeResult> {

	public ReChargeListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// First use of a row inflates it and caches the child views; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_user_recharge, null);
			holder.tvTitle = (MyTextView) convertView.findViewById(R.id.tv_title);
			holder.tvMoney = (MyTextView) convertView.findViewById(R.id.tv_money);
			holder.tvTime = (MyTextView) convertView.findViewById(R.id.tv_time);
			holder.tvStatus = (MyTextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AccountRechargeResult item = getItem(position);
		holder.tvTitle.setText(item.getRechargeType());
		// The amount is appended as given after the yuan sign, for example 50 shows as "￥50".
		holder.tvMoney.setText("￥" + item.getRechargeAmount());
		holder.tvTime.setText(item.getCreateTime());
		// Only isPay equal to 1 shows "已付款"; 0 or any other value shows "未付款".
		holder.tvStatus.setText(item.getIsPay() == 1 ? "已付款" : "未付款");
		return convertView;
	}

	class Holder {
		public MyTextView tvTitle;
		public MyTextView tvMoney;
		public MyTextView tvTime;
		public MyTextView tvStatus;
	}

}
