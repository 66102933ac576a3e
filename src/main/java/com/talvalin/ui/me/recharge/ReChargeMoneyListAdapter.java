/*
 * Backs a grid of recharge amounts where each item is either a preset amount button or, for id 0,
 * an editable field for a custom amount. An item counts as selected when its image resource id is
 * nonzero, while the custom field's styling follows the isInput flag the owner sets. Clicks and
 * focus changes report to the ReChargeCallback: buttons send false with the item id, the field
 * sends true with the typed amount.
 */
package com.talvalin.ui.me.recharge;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.custom.view.MyButton;
import com.custom.view.MyEditText;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.PictureAndTextBtnModel;

/**
 * 充值金额列表
 * 
 */
public class ReChargeMoneyListAdapter extends BaseListAdapter<PictureAndTextBtnModel> {

    /**
     * The layout must contain both btn_charge_money and et_charge_money, since both are used
     * without null checks.
     */
    private int layoutId;
    private Context mContext;
    private ReChargeCallback callback;
    
    /**
     * Read only in bindView, so a setInput change shows after the grid rebinds.
     */
    private boolean isInput;
    
    public ReChargeMoneyListAdapter(Context context, int layoutId, ReChargeCallback callback) {
        super(context);
        mContext = context;
        this.layoutId = layoutId;
        this.callback = callback;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Final so the click listeners below can capture this position's item.
        final PictureAndTextBtnModel category = getItem(position);
        
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(layoutId, null);
			viewHolder.btnChargeMoney = (MyButton)convertView.findViewById(R.id.btn_charge_money);
			viewHolder.etChargeMoney = (MyEditText)convertView.findViewById(R.id.et_charge_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.btnChargeMoney.setText(category.getName());
		// The name is copied into the field unless empty or "0", so a custom item named "0" keeps
		// what the user typed across rebinds.
		if(!TextUtils.isEmpty(category.getName()) && !"0".equals(category.getName())){
			viewHolder.etChargeMoney.setText(category.getName());
		}

		// Pressed state, background and text colour are all set in both branches so recycled cells
		// drop the previous item's selection look.
		if(category.getImageResId() != 0){
			viewHolder.btnChargeMoney.setPressed(true);
			viewHolder.btnChargeMoney.setBackgroundResource(R.drawable.bg_recharge_money_grid_selected);
			viewHolder.btnChargeMoney.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			viewHolder.btnChargeMoney.setPressed(false);
			viewHolder.btnChargeMoney.setBackgroundResource(R.drawable.bg_recharge_money_grid);
			viewHolder.btnChargeMoney.setTextColor(mContext.getResources().getColor(R.color.color_c2c2c2));
		}
		
		// Id 0 marks the custom-amount item: the button hides and the field shows, styled by
		// isInput rather than by the selection flag.
		if(category.getId() == 0){
			viewHolder.btnChargeMoney.setVisibility(View.GONE);
			viewHolder.etChargeMoney.setVisibility(View.VISIBLE);
			if(isInput){
				viewHolder.etChargeMoney.setBackgroundResource(R.drawable.bg_recharge_money_edit);
				viewHolder.etChargeMoney.setTextColor(mContext.getResources().getColor(R.color.color_6e58bc));
			}else{
				viewHolder.etChargeMoney.setBackgroundResource(R.drawable.bg_recharge_money_grid);
				viewHolder.etChargeMoney.setTextColor(mContext.getResources().getColor(R.color.color_c2c2c2));
			}
		}else{
			viewHolder.btnChargeMoney.setVisibility(View.VISIBLE);
			viewHolder.etChargeMoney.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind so a recycled cell reports the item now bound to
		// it.
		viewHolder.btnChargeMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.callback(false, category.getId());
			}
		});
		
		// Empty text reports 0; otherwise the text is parsed as an int, so "100" calls
		// callback(true, 100).
		viewHolder.etChargeMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyEditText et = (MyEditText)v;
				String str = et.getText().toString();
				if(TextUtils.isEmpty(str)){
					callback.callback(true, 0);	
				}else{
					callback.callback(true, Integer.parseInt(str));	
				}
			}
		});
		
		// Gaining focus always reports the current amount (0 when empty) and moves the cursor to
		// the end; losing focus reports only non-empty text.
		viewHolder.etChargeMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				String m = et.getText().toString();
				if (hasFocus) {
					if(!TextUtils.isEmpty(m)){
						callback.callback(true, Integer.parseInt(m));	
					}else{
						callback.callback(true, 0);	
					}
					Editable etext = et.getText();
					Selection.setSelection(etext, etext.length());
				} else {
					if(!TextUtils.isEmpty(m)){
						callback.callback(true, Integer.parseInt(m));	
					}
				}
			}
		});
		
		return convertView;
    }
    
    /**
	 * 是否输入
	 * @return
	 */
	public boolean isInput() {
		return isInput;
	}

	/**
	 * 是否输入
	 * @param isInput
	 */
	public void setInput(boolean isInput) {
		this.isInput = isInput;
	}

	private static class ViewHolder {
		MyButton btnChargeMoney;
		MyEditText etChargeMoney;
    }

}
