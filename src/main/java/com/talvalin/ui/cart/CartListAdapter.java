/*
 * Binds cart items into list rows, and reuses inflated row views through a ViewHolder kept in each
 * view's tag. Each bind fills the row from its item, shows or hides the badge and the delete
 * layout, and attaches new listeners that capture the row's position. Quantity edits are parsed
 * and passed to CartCallback.setNum, and row touches in operation mode call reSelect, so the
 * callback must be set before rows are touched or edited. The showOp flag and touchedPosition are
 * shared by all rows: showOp picks the mode, and touchedPosition records which quantity input to
 * refocus when its row is bound again.
 */
package com.talvalin.ui.cart;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.view.MyRelativeLayout;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.cart.CartItemListResult;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartListAdapter extends BaseListAdapter<CartItemListResult>{
	private boolean showOp;
	private CartCallback callback;
	private Context mContext;
	/**
	 * Position of the row whose quantity input last received a touch-up, or -1 for none; any touch
	 * on a row resets it to -1.
	 */
	private int touchedPosition = -1;

	public CartListAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected View bindView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A new row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_list_cart, parent, false);
			holder.layoutOp = (MyRelativeLayout)convertView.findViewById(R.id.layoutOp);
			holder.cbDelete = (CheckBox)convertView.findViewById(R.id.cb_delete);
			holder.ivImage = (ImageView)convertView.findViewById(R.id.iv_image);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tvNeedNumber = (TextView)convertView.findViewById(R.id.tv_need_number);
			holder.tvRemainNumber = (TextView)convertView.findViewById(R.id.tv_remain_number);
			holder.btnCartAdd = (Button)convertView.findViewById(R.id.btn_cart_add);
			holder.btnCartDesc = (Button)convertView.findViewById(R.id.btn_cart_desc);
			holder.etCartInput = (EditText)convertView.findViewById(R.id.et_cart_input);
			holder.tvTenyuan = (TextView)convertView.findViewById(R.id.tv_tenyuan);
			holder.ivTenicon = (ImageView)convertView.findViewById(R.id.iv_tenyuan);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		CartItemListResult item = getItem(position);
		// An empty image URL skips loading, so the image view keeps whatever it already shows.
		if(!TextUtils.isEmpty(item.getImgUrl()))
			ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.ivImage);
		holder.tvTitle.setText(item.getActiveName());
		holder.tvNeedNumber.setText(""+item.getNeedNumber());
		holder.tvRemainNumber.setText(""+item.getLessNumber());
		// All three conditions must hold; for any other item both badge views are hidden, which
		// also clears the badge from a recycled row.
		if(item.getIsDouble() && item.getSinglePrice().intValue() == 10 && "0".equals(item.getActiveType())) {
			holder.tvTenyuan.setVisibility(View.VISIBLE);
			holder.ivTenicon.setVisibility(View.VISIBLE);
		} else {
			holder.ivTenicon.setVisibility(View.GONE);
			holder.tvTenyuan.setVisibility(View.GONE);
		}
		
		// In operation mode the checkbox follows the item's isNeedDelete flag; otherwise the whole
		// layout is hidden and the checkbox is left as it is.
		if(showOp){
			holder.layoutOp.setVisibility(View.VISIBLE);
			if(item.isNeedDelete())
				holder.cbDelete.setChecked(true);
			else
				holder.cbDelete.setChecked(false);
		}else{
			holder.layoutOp.setVisibility(View.GONE);
		}
		
		// The watcher of the row this view showed before goes first, so that setText reports
		// nothing to the old position.
		holder.etCartInput.removeTextChangedListener(holder.watcher);
		holder.etCartInput.setText(""+item.getPartNumber());
		
		final View itemView = convertView;
		// Listeners are replaced on every bind, so they capture this bind's position and not the
		// position the recycled view showed before.
		itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if(showOp){
					callback.reSelect(position);
				}else{
					itemView.setFocusable(true);
					itemView.setFocusableInTouchMode(true);
					itemView.requestFocus();
				}
				touchedPosition = -1;
				// Returning false leaves the touch unconsumed, so normal handling of the event
				// continues.
				return false;
			}
		});
		
		holder.etCartInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Only ACTION_UP records the position, so the input is refocused when this row is
				// bound again.
				if(ev.getAction() == MotionEvent.ACTION_UP){
					touchedPosition = position;
				}
				return false;
			}
		});
		
		// keep focus on the input the user last touched when the row is rebound
		if(touchedPosition == position){
			holder.etCartInput.requestFocus();
		}else{
			holder.etCartInput.clearFocus();
		}
		
		// Empty or non-numeric text becomes 0: "" calls setNum(position, 0), and "12" calls
		// setNum(position, 12).
		holder.watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				String numStr = s.toString();
				int num = 0;
				try {
					num = Integer.parseInt(numStr);
				} catch (Exception e) {}
				callback.setNum(position, num);
			}
		};
		// The watcher is added after setText, so the text set during binding does not reach
		// setNum.
		holder.etCartInput.addTextChangedListener(holder.watcher);
		
		return convertView;
	}

	public boolean isShowOp() {
		return showOp;
	}

	/**
	 * Only stores the flag; rows show the new mode the next time they are bound.
	 */
	public void setShowOp(boolean showOp) {
		this.showOp = showOp;
	}
	
	/**
	 * Caches a row's views and the watcher currently attached to its input, so the next bind can
	 * detach that watcher.
	 */
	class ViewHolder{
		MyRelativeLayout layoutOp ;
		CheckBox cbDelete ;
		ImageView ivImage;
		TextView tvTitle ;
		TextView tvNeedNumber ;
		TextView tvRemainNumber ;
		Button btnCartAdd ;
		Button btnCartDesc ;
		EditText etCartInput ;
		TextView tvTenyuan ;
		ImageView ivTenicon ;
		TextWatcher watcher;
	}

	public CartCallback getCallback() {
		return callback;
	}

	public void setCallback(CartCallback callback) {
		this.callback = callback;
	}
}
