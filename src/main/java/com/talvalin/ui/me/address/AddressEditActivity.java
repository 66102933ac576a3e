/*
 * Shows an address-edit screen whose city field, when tapped, opens a bottom popup holding three
 * wheel pickers for province, city and district. Each open inflates a fresh popup and builds new
 * RegionAdapter instances over the activity's region arrays. It then requests the region list with
 * id 0, and on a "00" reply it copies the returned provinces into the province adapter. The city
 * and district wheels are built from arrays that start empty, and nothing shown here fills them.
 * The static goToThisActivity launches the screen from another Activity.
 */
package com.talvalin.ui.me.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.custom.view.MyTextView;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.user.address.RegionResult;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.RegionResultResponse;
import com.talvalin.common.util.ToastManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import kankan.wheel.widget.WheelView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑收货地址
 * 
 */

public class AddressEditActivity extends BaseActivity {
	private static final String TAG = AddressEditActivity.class.getSimpleName();

	private MyTextView tvCityChoose;

	
	private boolean scrolling = false;

	private RegionAdapter provinceAdapter;  
	private RegionAdapter cityAdapter;  
	private RegionAdapter districtAdapter;  
	private WheelView provinceView;
	private WheelView cityView;
	private WheelView districtView;
	
	/**
	 * Arrays handed to the adapters each time the popup opens; they start empty, so a wheel has
	 * zero items until data is swapped in.
	 */
	private RegionResult[] provinceArr = {};
	private RegionResult[] cityArr = {};
	private RegionResult[] districtArr = {};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		initView();
		initData();
	}

	private void initView() {
		tvCityChoose = (MyTextView) findViewById(R.id.tv_city_choose);  
		// Each tap builds and shows a new popup and sends a new region request.
		tvCityChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
		
	}

	private void initData() {
		
	}


	private void showPopwindow() {
		Log.e(TAG, "===========showPopwindow==============");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popwindowlayout, null);
		
		provinceView = (WheelView) popupView.findViewById(R.id.province);
		cityView = (WheelView) popupView.findViewById(R.id.city);
		districtView = (WheelView) popupView.findViewById(R.id.district);

		// New adapters are made on every call, so items fetched by an earlier popup are not
		// carried over; setItems later replaces only the adapter's own array, leaving provinceArr
		// empty.
		provinceAdapter = new RegionAdapter(mContext, provinceArr, R.layout.city_wheel);
		cityAdapter = new RegionAdapter(mContext, cityArr, R.layout.city_wheel);
		districtAdapter = new RegionAdapter(mContext, districtArr, R.layout.city_wheel);
		
		// Three rows of each wheel are visible at once.
		provinceView.setVisibleItems(3);
		provinceView.setViewAdapter(provinceAdapter);
		
		cityView.setVisibleItems(3);
		cityView.setViewAdapter(cityAdapter);
		
		districtView.setVisibleItems(3);
		districtView.setViewAdapter(districtAdapter);
		
		
		provinceView.setViewAdapter(provinceAdapter);
		cityView.setViewAdapter(cityAdapter);
		districtView.setViewAdapter(districtAdapter);
		
		int regionId = 0;//获取所有省份列表
		// The request is asynchronous, so the popup below is shown first, with empty wheels, and
		// the province wheel is filled only when onSuccess runs.
		RequestApi.doUserRegionList(this, RequestUrlDef.API_USER_REGION_LIST, regionId, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
				Log.e(TAG, "---onStart---");
			}

			// Clears the loading view set in onStart; the JSON failure overload below forwards
			// here with the error body turned into text, so both failure paths end the same way.
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
				Log.e(TAG, "---onFailure---");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				removeLoadingEmptyView();
				Log.e("TTTT", "========================" + response.toString());
				Gson gson = new Gson();
				// The reply is turned back into a string and parsed by Gson; code "00" means
				// success, and any other code shows the server message as a toast.
				final RegionResultResponse regionResultResponse = gson.fromJson(response.toString(), RegionResultResponse.class);
				if("00".equals(regionResultResponse.getCode())){
					List<RegionResult> list = regionResultResponse.getResult();
					// A null or empty list leaves the wheel unchanged and shows no message.
					if(list != null && list.size() > 0){
						
						RegionResult[] arr = new RegionResult[list.size()];
						for(int i = 0; i < list.size(); i++){
							arr[i] = list.get(i);
						}
						
						Log.e(TAG, "========================现在省份长度========================" + arr.length);
						Log.e(TAG, "========================现在省份长度========================" + arr.length);
						Log.e(TAG, "========================现在省份长度========================" + arr.length);
						Log.e(TAG, "========================现在省份长度========================" + arr.length);
						// The adapter's array is swapped and the adapter is set on the wheel
						// again; setCurrentItem(1) selects the second entry, so with 5 provinces
						// the wheel opens on index 1.
						provinceAdapter.setItems(arr);
						provinceView.setViewAdapter(provinceAdapter);
						provinceView.setCurrentItem(1);
						Log.e(TAG, "========================现在省份长度===========end=============" + arr.length);
						
					}
				}else{
					ToastManager.showToast(regionResultResponse.getMessage());
				}

					
			}
		});
		
		
		
		// Full width, height wrapped to the wheels, and focusable so the popup receives touch and
		// key input.
		PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
		
	}
	
	
	

	

	/**
	 * Uses an explicit intent with no extras, so the screen is not told which address to edit.
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, AddressEditActivity.class);
		activity.startActivity(intent);
	}
}
