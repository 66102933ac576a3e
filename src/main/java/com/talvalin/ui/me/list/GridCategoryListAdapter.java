/*
 * Binds PictureAndTextBtnModel items into rows of a caller-chosen layout, reusing inflated rows
 * through a holder kept in each row's tag. A nonzero image resource id marks an item as
 * highlighted: the divider line shows and the name takes the highlight colour, otherwise both
 * revert. The extra string picks an arrow drawable, and the arrow is hidden when extra is empty or
 * the layout has no arrow view.
 */
package com.talvalin.ui.me.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.PictureAndTextBtnModel;

/**
 * 便捷列表
 * 
 */
public class GridCategoryListAdapter extends BaseListAdapter<PictureAndTextBtnModel> {

    /**
     * Layout inflated for every new row; it must contain tv_name and tv_line, while iv_arr may be
     * missing.
     */
    private int layoutId;

    public GridCategoryListAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(layoutId, null);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvLine = (TextView)convertView.findViewById(R.id.tv_line);
			viewHolder.ivArr = (ImageView)convertView.findViewById(R.id.iv_arr);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		PictureAndTextBtnModel category = getItem(position);
		
		viewHolder.tvName.setText(category.getName());
		
		// The image id acts only as a flag here; both branches set visibility and colour because a
		// recycled row still carries the previous item's state.
		if(category.getImageResId() != 0){
			viewHolder.tvLine.setVisibility(View.VISIBLE);
			viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.color_6e57bc));
		}else{
			viewHolder.tvLine.setVisibility(View.GONE);
			viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.color_666666));
		}
		// The null check covers layouts without iv_arr. An extra other than "99", "5" or "4" keeps
		// the row's current drawable but still shows the arrow.
		if(!TextUtils.isEmpty(category.getExtra()) && null != viewHolder.ivArr){
			if("99".equals(category.getExtra())){
				viewHolder.ivArr.setImageResource(R.drawable.arr_n);
			}else if("5".equals(category.getExtra())){
				viewHolder.ivArr.setImageResource(R.drawable.arr_down);
			}else if("4".equals(category.getExtra())){
				viewHolder.ivArr.setImageResource(R.drawable.arr_up);
			}
			viewHolder.ivArr.setVisibility(View.VISIBLE);
		}else{
			if(null != viewHolder.ivArr){
				viewHolder.ivArr.setVisibility(View.GONE);
			}
		}
		return convertView;
    }

    private static class ViewHolder {
		TextView tvName;
		TextView tvLine;
		ImageView ivArr;
    }

}
