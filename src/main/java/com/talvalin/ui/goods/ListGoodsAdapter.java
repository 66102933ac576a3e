/*
 * Binds ListActiveModel items to item_list_goods rows for the goods list and reuses rows through a
 * Holder stored as the view tag. Click handling for the add-cart area is registered by the owning
 * activity through BaseListAdapter, not here.
 */
package com.talvalin.ui.goods;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.custom.view.MyButton;
import com.custom.view.MyImageView;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ListGoodsAdapter extends BaseListAdapter<ListActiveModel> {

	public ListGoodsAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected View bindView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Views are looked up once for each new row; recycled rows reuse the Holder from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_list_goods, null);
			holder.image = (MyImageView)convertView.findViewById(R.id.image);
			holder.title = (MyTextView)convertView.findViewById(R.id.title);
			holder.tvNowPrice = (MyTextView)convertView.findViewById(R.id.tv_now_price);
			holder.tvOldPrice = (MyTextView)convertView.findViewById(R.id.tv_old_price);
			// Strike-through is set once on the view's paint, so it stays on for every item later
			// bound to this row.
			holder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			holder.pbProgressbar = (ProgressBar)convertView.findViewById(R.id.pb_progressbar);
			holder.ivTenicon = (MyImageView)convertView.findViewById(R.id.iv_tenicon);
			holder.tvCurrNumber = (MyTextView)convertView.findViewById(R.id.tv_curr_number);
			holder.tvRemainNumber = (MyTextView)convertView.findViewById(R.id.tv_remain_number);
			holder.addCartBtn = (MyButton)convertView.findViewById(R.id.addCartBtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ListActiveModel goods = getItem(position);
		if (!TextUtils.isEmpty(goods.getImgUrl())) {
			ImageLoader.getInstance().displayImage(goods.getImgUrl(), holder.image,
					UIHelper.buildDisplayImageOptions(R.drawable.cat_blank, true));
		} else {
			// Cancelling matters for recycled rows: a load still running for the row's previous
			// item could otherwise replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.cat_blank);
		}
		holder.title.setText(goods.getTitle());
		holder.tvNowPrice.setText("￥"+goods.getNeedNumber());
		holder.tvOldPrice.setText("￥"+goods.getNeedNumber());
		// getPercent must be an integer string; anything else throws NumberFormatException here.
		holder.pbProgressbar.setProgress(Integer.parseInt(goods.getPercent()));
		holder.tvCurrNumber.setText(goods.getCurrentNumber());
		holder.tvRemainNumber.setText(goods.getRemainNumber());
		
		// GoodsListActivity uses the same condition to add 10 instead of 5. Both branches set
		// visibility because a recycled row may still carry the previous item's state.
		if (goods.getIsDouble()==1 && goods.getSinglePrice() == 10 && goods.getActiveType() == 0) {
			holder.ivTenicon.setVisibility(View.VISIBLE);
		} else {
			holder.ivTenicon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class Holder {
		public MyImageView image;
		public MyTextView title;
		public MyTextView tvNowPrice;
		public MyTextView tvOldPrice;
		public ProgressBar pbProgressbar;
		public MyImageView ivTenicon;
		public MyTextView tvCurrNumber;
		public MyTextView tvRemainNumber;
		public MyButton addCartBtn;
	}

}
