/*
 * Binds each UserDigRecord to a row of item_user_prize, showing the image, title, period, total
 * needed, lucky number, participation count and announcement time with no per-row branching.
 * Looked-up views are kept in a Holder stored as the row's tag, so a recycled row skips
 * findViewById and only has its texts and image replaced.
 */
package com.talvalin.ui.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.custom.view.MyImageView;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.user.UserDigRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
* 中奖记录
* 
*/
public class UserPrizeListAdapter extends BaseListAdapter<UserDigRecord>{
	public UserPrizeListAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		// Every field is rewritten on each bind, so a recycled row carries nothing over from its
		// previous record.
		Holder holder;
		if (convertView == null) {
			holder=new Holder();
			convertView = mInflater.inflate(R.layout.item_user_prize,null);
			holder.ivImage = (MyImageView) convertView.findViewById(R.id.iv_image);
			holder.tvTitle =(MyTextView) convertView.findViewById(R.id.tv_title);
			holder.tvPeriods = (MyTextView) convertView.findViewById(R.id.tv_periods);
			holder.tvNeedNumber = (MyTextView)  convertView.findViewById(R.id.tv_need_number);
			holder.tvLuckNumber = (MyTextView)  convertView.findViewById(R.id.tv_luck_number);
			holder.tvPartNumber =(MyTextView)  convertView.findViewById(R.id.tv_part_number);
			holder.tvAnnTime =(MyTextView)  convertView.findViewById(R.id.tv_ann_time);
			convertView.setTag(holder);
		} else {
			holder=(Holder) convertView.getTag();
		}
		final UserDigRecord data = getItem(position);
		// Unlike the purchase-record adapter, this calls the image load even when the URL is
		// empty.
		ImageLoader.getInstance().displayImage(data.getImgUrl(), holder.ivImage);
		holder.tvTitle.setText(data.getItemTitle());
        holder.tvPeriods.setText("期号:"+data.getPeriods());
        holder.tvNeedNumber.setText("总需:" + data.getNeedNumber());
        holder.tvLuckNumber.setText(data.getLuckyNumber());
        holder.tvPartNumber.setText("本期参与:"+data.getPartNumber());
        holder.tvAnnTime.setText("揭晓时间:"+data.getAnnouncedTime());
		return convertView;
	}

	/**
	 * Per-row cache of views, filled once when the row is inflated.
	 */
	class Holder{
		public MyImageView ivImage;
		public MyTextView tvTitle;
		public MyTextView tvPeriods;
		public MyTextView tvNeedNumber;
		public MyTextView tvLuckNumber;
		public MyTextView tvPartNumber;
		public MyTextView tvAnnTime;
	}
}
