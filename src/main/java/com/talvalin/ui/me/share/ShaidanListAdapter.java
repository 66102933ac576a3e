/*
 * Fills one item_shaidan row per MapiOrderCommentResult: nickname, share time, comment title, item
 * title, a labelled period number, text content and up to three images. Rows are recycled, and a
 * Holder kept in each row's tag saves repeating the findViewById lookups. The fragment supplies
 * the data list through setList, and bindView reads entries back through getItem.
 */
package com.talvalin.ui.me.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.custom.view.MyImageView;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.MapiOrderCommentResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShaidanListAdapter extends BaseListAdapter<MapiOrderCommentResult>{

	public ShaidanListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its views are looked up once. A recycled row already carries
		// its Holder in the tag, set just below.
		if (convertView == null) {
			holder = new Holder();

			// Inflated with a null parent; the list attaches the row itself.
			convertView = mInflater.inflate(R.layout.item_shaidan, null);

			holder.tvUsername = (MyTextView) convertView.findViewById(R.id.tv_username);
			holder.tvTime = (MyTextView) convertView.findViewById(R.id.tv_time);
			holder.tvTitle = (MyTextView) convertView.findViewById(R.id.tv_title);
			holder.tvActiveName = (MyTextView) convertView.findViewById(R.id.tv_active_name);
			holder.tvPeriods = (MyTextView) convertView.findViewById(R.id.tv_periods);
			holder.tvContent = (MyTextView) convertView.findViewById(R.id.tv_content);
			holder.ivImg1 = (MyImageView) convertView.findViewById(R.id.iv_img1);
			holder.ivImg2 = (MyImageView) convertView.findViewById(R.id.iv_img2);
			holder.ivImg3 = (MyImageView) convertView.findViewById(R.id.iv_img3);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MapiOrderCommentResult data = getItem(position);

		holder.tvUsername.setText(data.getNickname());
		holder.tvTime.setText(data.getShareTime());//分享时间
		holder.tvTitle.setText(data.getCommentTitle());//分享标题
		holder.tvActiveName.setText(data.getItemTitle());//商品名称
		// The period number is shown after a fixed label prefix.
		holder.tvPeriods.setText("期号:"+data.getPeriods());//期号
		
		holder.tvContent.setText(data.getContent());//分享内容
		
		// hide images left over from a recycled row
		holder.ivImg1.setVisibility(View.GONE);
		holder.ivImg2.setVisibility(View.GONE);
		holder.ivImg3.setVisibility(View.GONE);
		
		// Each image slot is shown only if the list reaches it. With two URLs, slots 1 and 2 show
		// and slot 3 stays hidden. URLs past the third are ignored, and a null or empty list
		// leaves all three hidden.
		List<String> imgList = data.getImgs();
		if(imgList != null && imgList.size() > 0){
			if(imgList.size() >= 1){
				holder.ivImg1.setVisibility(View.VISIBLE);
				// ImageLoader fetches the URL and sets the bitmap on the view asynchronously.
				ImageLoader.getInstance().displayImage(imgList.get(0), holder.ivImg1);
			}
			
			if(imgList.size() >= 2){
				holder.ivImg2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgList.get(1), holder.ivImg2);
			}
			
			if(imgList.size() >= 3){
				holder.ivImg3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgList.get(2), holder.ivImg3);
			}
		}
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so rebinding a recycled row avoids new lookups.
	 */
	class Holder {
		public MyTextView tvUsername;
		public MyTextView tvTime;
		public MyTextView tvTitle;
		public MyTextView tvActiveName;
		public MyTextView tvPeriods;
		public MyTextView tvContent;
		public MyImageView ivImg1;
		public MyImageView ivImg2;
		public MyImageView ivImg3;
	}

}
