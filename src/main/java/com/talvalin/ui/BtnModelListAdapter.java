/*
 * List adapter that binds picture-and-text button models into a row layout chosen by the caller.
 * Rows are recycled through a ViewHolder stored as the view's tag. The name view is always filled,
 * while the intro and image views are null-checked, so layouts may leave them out. A model with a
 * nonzero local image resource shows that drawable as the background; otherwise the image URL is
 * loaded through ImageLoader.
 */
package com.talvalin.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图文按钮类型列表适配器
 */
public class BtnModelListAdapter extends BaseListAdapter<PictureAndTextBtnModel> {
	
	/**
	 * This layout resource is inflated for every new row; it needs a tv_name view, and tv_intro
	 * and iv_image are optional.
	 */
	private int layoutId ;
	
	public BtnModelListAdapter(Context context,int layoutId) {
		super(context);
		this.layoutId=layoutId;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			//使用ViewHolder优化
			viewHolder = new ViewHolder();
			//加载布局管理器
			convertView = mInflater.inflate(layoutId, null);
			//找响应的View控件
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvIntro  = (TextView) convertView.findViewById(R.id.tv_intro);
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			//缓存
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//对控件进行设置
		PictureAndTextBtnModel category = getItem(position);
		viewHolder.tvName.setText(category.getName());
		//显示简介信息
		if(viewHolder.tvIntro != null){
			viewHolder.tvIntro.setText(category.getIntro());
			if(TextUtils.isEmpty(category.getIntro())){
				// INVISIBLE, not GONE, keeps the intro's space in the row when the intro is empty
				// or null.
				viewHolder.tvIntro.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.tvIntro.setVisibility(View.VISIBLE);
			}
		}
		//有本地图标则使用本地图标，否则加载图片地址
		if(viewHolder.ivImage != null){
			if(category.getImageResId() != 0){
				// Any pending network load for this recycled view is cancelled so it cannot
				// overwrite the local icon. The drawable is cleared because the icon is drawn as
				// the background.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivImage);
				viewHolder.ivImage.setImageDrawable(null);
				viewHolder.ivImage.setBackground(context.getResources().getDrawable(category.getImageResId()));
			}else{
				// The background is cleared so a local icon from the row's previous item does not
				// show behind the loaded image.
				viewHolder.ivImage.setBackground(null);
				ImageLoader.getInstance().displayImage(category.getImage(), viewHolder.ivImage);
			}
		}
		// 返回对应视图
		return convertView;
	}

	/**
	 * 封装视图需要绑定显示的View控件的快速引用对象
	 */
	private static class ViewHolder {
		TextView tvName;
		TextView tvIntro;
		ImageView ivImage;
	}
}
