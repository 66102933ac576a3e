/*
 * Lets the user pick one red packet from a list passed in by goToThisActivity and reports the
 * choice back. Tapping a row clears the selected flag on every item, sets it on the tapped item,
 * records that item's id and redraws the list through CartRedBagAdapter. The title-bar back button
 * returns RESULT_OK with "selectRedBagId". The launch uses request code 1001, and the caller's
 * onActivityResult must check for that code.
 */
package com.talvalin.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.cart.MapiRedBagResult;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.view.NoScrollListView;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车——选择红包
 */
public class CartRedBagSelectActivity extends BaseActivity {

	private NoScrollListView listView;

	private List<MapiRedBagResult> dataList;
	private CartRedBagAdapter adapter;
	
	/**
	 * This stays 0 until a row is tapped, so leaving without a choice reports 0.
	 */
	private int selectRedBagId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_red_bag_select);
		
		// This is an unchecked cast of the list extra. The adapter is built on this same list
		// object, so the flags changed in onItemClick show directly in the rows.
		dataList = (List<MapiRedBagResult>) getIntent().getSerializableExtra("redList");

		initView();
		initLogic();
		initData();
	}

	private void initView() {
		setTitleName("选择红包");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击返回，把选中的红包id传递回去
				Intent intent = new Intent();
				intent.putExtra("selectRedBagId", selectRedBagId);
				// setResult is called before the activity finishes so that the caller receives the
				// extra.
				setResult(Activity.RESULT_OK, intent);
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});

		listView = (NoScrollListView) findViewById(R.id.list);
		adapter = new CartRedBagAdapter(mContext, dataList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void initLogic() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(dataList!=null && dataList.size()>0){
					// Clearing every flag before setting one keeps at most one item selected.
					for(MapiRedBagResult result : dataList){
						result.setSelected(false);
					}
					dataList.get(position).setSelected(true);
					
					selectRedBagId = dataList.get(position).getId();
					
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	}

	private void initData() {
	}
	
	public static void goToThisActivity(Activity activity, List<MapiRedBagResult> redList){
		Intent intent = new Intent();
		intent.setClass(activity, CartRedBagSelectActivity.class);
		Bundle mBundle = new Bundle();
		// The runtime type of the list must implement Serializable, or this cast throws
		// ClassCastException.
		mBundle.putSerializable("redList", (Serializable)redList);
		intent.putExtras(mBundle);
		activity.startActivityForResult(intent, 1001);
	}
}
