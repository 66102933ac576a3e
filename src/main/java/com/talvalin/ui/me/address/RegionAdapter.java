/*
 * Wheel adapter that shows region names from a RegionResult array, inflating one row layout per
 * item. It keeps its own items array, and setItems replaces that array without touching the one
 * given to the superclass. getItemsCount, getItemText and getItem all read this field, so swapping
 * it changes what the wheel shows once the adapter is set on the wheel again.
 */
package com.talvalin.ui.me.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.common.bean.user.address.RegionResult;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class RegionAdapter extends ArrayWheelAdapter<RegionResult> {
	// Layout 对象
	private int layoutId;

    // 项目数据
    private RegionResult[] items;
    
    private Context mContext;

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public RegionAdapter(Context context, RegionResult[] items, int layoutId) {
    	super(context, items);
        this.items = items;
        this.layoutId = layoutId;
        mContext = context;
    }

    /** Counts this field, which setItems replaces, not the array passed to super. */
    @Override
    public int getItemsCount() {
        return items.length;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].getRegionName();
        }
        return null;
    }

	public RegionResult[] getItems() {
		return items;
	}

	public void setItems(RegionResult[] items) {
		this.items = items;
	}

	 /**
	  * Reuses cachedView when the wheel passes one, reading the Holder from its tag; index is not
	  * range-checked here, so it must be below getItemsCount.
	  */
	 public View getItem(int index, View cachedView, ViewGroup parent) {
     	Holder holder;
         if (cachedView == null) {
         	holder = new Holder();

         	cachedView = LayoutInflater.from(mContext)
                     .inflate(layoutId, parent, false);
         	
             holder.name = (TextView) cachedView.findViewById(R.id.name);
             cachedView.setTag(holder);
         } else {
         	holder = (Holder)cachedView.getTag();
         }
         holder.name.setText(items[index].getRegionName());
         
         return cachedView;
     }
     
	 class Holder {
		 public TextView name;
		
	 }
}
