/*
 * Binds participation records to rows showing avatar, nickname with origin, a highlighted
 * participation count and time, reusing rows through a Holder stored in each view's tag. Avatars
 * load through the ImageLoader singleton, which must already be configured before the first bind.
 */
package com.talvalin.ui.goods;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.goods.ActiveReordsResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 奖品详情——参与记录，持有调用方的列表
 */
public class ListCommentAdapter extends BaseListAdapter<ActiveReordsResult> {

	public ListCommentAdapter(Context context, List<ActiveReordsResult> list) {
		super(context);
		setList(list);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent drops the layout root's own LayoutParams, so the list
			// gives the row its default size.
			convertView = mInflater.inflate(R.layout.item_goods_record, null);
			holder.ivHeadImage = (ImageView) convertView.findViewById(R.id.iv_head_image);
			holder.tvUsernameAndIp = (MyTextView) convertView.findViewById(R.id.tv_username_and_ip);
			holder.tvPartNumber = (MyTextView) convertView.findViewById(R.id.tv_part_number);
			holder.tvTime = (MyTextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their Holder, so every field must be set below or the previous
			// record's data would show.
			holder = (Holder) convertView.getTag();
		}
		ActiveReordsResult record = getItem(position);
		ImageLoader.getInstance().displayImage(record.getHeadImage(), holder.ivHeadImage);
		// A null nickname or address shows as the text null.
		holder.tvUsernameAndIp.setText(record.getNickName() + "（" + record.getFromAddress() + "）");
		// The count is wrapped in a red font tag and parsed with Html.fromHtml, e.g. 5 renders as
		// 参与了5人次 with the 5 in red.
		holder.tvPartNumber.setText(Html.fromHtml("参与了<font color='#e60027'>" + record.getPartNumber() + "</font>人次"));
		holder.tvTime.setText(record.getCreateTime());
		return convertView;
	}

	class Holder {
		public ImageView ivHeadImage; // 头像
		public MyTextView tvUsernameAndIp; // 昵称和地区
		public MyTextView tvPartNumber; // 参与人次
		public MyTextView tvTime; // 参与时间
	}
}
