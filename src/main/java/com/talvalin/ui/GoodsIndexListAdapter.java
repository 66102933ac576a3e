/*
 * List adapter whose items are string maps holding the image URLs for three image views under the
 * keys "g1", "g2" and "g3". Rows are recycled through a ViewHolder kept in the view's tag. Only
 * the "g1" entry decides whether the three images are loaded from the network or all set to the
 * fun_intro_1 placeholder.
 */
package com.talvalin.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.custom.view.MyImageView;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class GoodsIndexListAdapter extends BaseListAdapter<Map<String, String>> {

	public GoodsIndexListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.test_index_goods_item, null);
			viewHolder.tv_title = (MyTextView)convertView.findViewById(R.id.tv_title);
			viewHolder.g1 = (MyImageView)convertView.findViewById(R.id.g1);
			viewHolder.g2 = (MyImageView)convertView.findViewById(R.id.g2);
			viewHolder.g3 = (MyImageView)convertView.findViewById(R.id.g3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> item = getItem(position);
		// Only g1 is tested. For example, a map with an empty "g1" and a URL under "g2" shows the
		// placeholder in all three views.
		if(!TextUtils.isEmpty(item.get("g1"))){
			// The options come from the base adapter's getDisplayImageOptions with fun_intro_1 as
			// the placeholder drawable.
			ImageLoader.getInstance().displayImage(item.get("g1"), viewHolder.g1, getDisplayImageOptions(R.drawable.fun_intro_1, true));
			ImageLoader.getInstance().displayImage(item.get("g2"), viewHolder.g2, getDisplayImageOptions(R.drawable.fun_intro_1, true));
			ImageLoader.getInstance().displayImage(item.get("g3"), viewHolder.g3, getDisplayImageOptions(R.drawable.fun_intro_1, true));
		}else{
			// Setting the resource directly replaces any image left on the recycled views by an
			// earlier item.
			viewHolder.g1.setImageResource(R.drawable.fun_intro_1);
			viewHolder.g2.setImageResource(R.drawable.fun_intro_1);
			viewHolder.g3.setImageResource(R.drawable.fun_intro_1);
		}
		return convertView;
	}

	/**
	 * 封装视图需要绑定显示的View控件的快速引用对象
	 */
	private static class ViewHolder {
		MyTextView  tv_title;
		MyImageView g1;
		MyImageView g2;
		MyImageView g3;
	}

}
