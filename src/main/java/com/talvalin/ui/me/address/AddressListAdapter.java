/*
 * List adapter for address rows that shows or hides each row's operation area according to one
 * manage-mode flag. bindView inflates a row only when no recycled view is given, keeps its views
 * in a ViewHolder tag, and in manage mode sets the checkbox from the item's delete flag. The list
 * screen sets the flag through setShowOp and then calls notifyDataSetChanged.
 */
package com.talvalin.ui.me.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.custom.view.MyRelativeLayout;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.user.address.UserAddressResult;

public class AddressListAdapter extends BaseListAdapter<UserAddressResult> {

	private int layoutId;
	private boolean showOp;

	public AddressListAdapter(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	@Override
	protected View bindView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(layoutId, null);
			viewHolder.layoutOp = (MyRelativeLayout) convertView.findViewById(R.id.layoutOp);
			viewHolder.cbDelete = (CheckBox)convertView.findViewById(R.id.cb_delete);
			convertView.setTag(viewHolder);
		}
			// Read back from the tag for both new and recycled views.
			viewHolder = (ViewHolder) convertView.getTag();
		

		
		UserAddressResult item = getItem(position);
			
			if(showOp){
				viewHolder.layoutOp.setVisibility(View.VISIBLE);
				// The checkbox is set both ways on every bind, because a recycled row would
				// otherwise keep the previous item's state.
				if(item.isNeedDelete()){
					viewHolder.cbDelete.setChecked(true);
				}else{
					viewHolder.cbDelete.setChecked(false);
				}
			}else{
				viewHolder.layoutOp.setVisibility(View.GONE);
			}
		return convertView;
	}

	private static class ViewHolder {
		MyRelativeLayout layoutOp;
		CheckBox cbDelete;
	}

	public boolean isShowOp() {
		return showOp;
	}

	public void setShowOp(boolean showOp) {
		this.showOp = showOp;
	}

}
