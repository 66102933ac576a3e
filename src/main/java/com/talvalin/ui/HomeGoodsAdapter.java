/*
 * Adapter for the home goods list that shows each ListActiveModel's title, progress percent, image
 * and a badge. Rows are recycled through a Holder kept as the view's tag. The percent string is
 * used twice: once as the label and once parsed as an integer for the progress bar. The badge
 * shows only for one exact combination of doubling flag, single price and active type.
 */
package com.talvalin.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页商品列表的适配器
 *
 */
public class HomeGoodsAdapter extends BaseListAdapter<ListActiveModel>{

	public HomeGoodsAdapter(Context context) {
		super(context);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = mInflater.inflate(R.layout.item_home_goods, null);
			h.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_image);
			h.tvTitle = (MyTextView) convertView
					.findViewById(R.id.tv_title);
			h.tvProgress = (MyTextView) convertView
					.findViewById(R.id.tv_progress);
			h.pbProgressbar = (ProgressBar) convertView
					.findViewById(R.id.pb_progressbar);
			h.ivTenyuan = (ImageView) convertView
					.findViewById(R.id.iv_tenyuan);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		final ListActiveModel item = getItem(position);
		h.tvTitle.setText(item.getTitle());
		// Example: a percent of "45" gives the label "45%" and a progress bar value of 45.
		h.tvProgress.setText(item.getPercent() + "%");
		h.pbProgressbar.setProgress(Integer.parseInt(item.getPercent()));
		if (!TextUtils.isEmpty(item.getImgUrl())) {
			ImageLoader.getInstance().displayImage(
					item.getImgUrl(), h.ivImage,
					UIHelper.buildDisplayImageOptions(
							R.drawable.goods_default, true));
		} else {
			// The pending load is cancelled so an earlier item's image, still loading into this
			// recycled view, cannot replace the default.
			ImageLoader.getInstance().cancelDisplayTask(h.ivImage);
			h.ivImage.setImageResource(R.drawable.goods_default);
		}
		
		// All three conditions must hold: isDouble 1, singlePrice 10 and activeType 0. For
		// example, a doubled item with singlePrice 5 hides the badge with GONE.
		if(item.getIsDouble()==1
		&& item.getSinglePrice()==10
		&& item.getActiveType()==0){
			//普通商品才加载已翻倍活动的图标
			h.ivTenyuan.setVisibility(View.VISIBLE);
		}else{
			h.ivTenyuan.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	class Holder {
		public ImageView ivImage;
		public MyTextView tvTitle;
		public MyTextView tvProgress;
		public ProgressBar pbProgressbar;
		public ImageView ivTenyuan;
	}
}
