/*
 * Shows the user's saved addresses in a list and lets the user add, open or delete them. On create
 * it wires the title bar, list and buttons, then fetches the address list. A reply marked not
 * logged in clears stored user preferences, asks for login and fetches again from the login
 * callback. The title's right button switches manage mode. In manage mode, row taps flip delete
 * flags, and the delete button sends the flagged ids and drops those rows once the server
 * confirms. Outside manage mode, a row tap or the add button opens the edit screen.
 */
package com.talvalin.ui.me.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.base.KuaiqiangApplication;
import com.talvalin.common.bean.user.address.UserAddressResult;
import com.talvalin.common.iface.ResultCallBack;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.BaseResponse;
import com.talvalin.common.response.UserAddressResultResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.TitleView;
import com.talvalin.ui.goods.GoodsCategoryActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 地址列表
 * 
 */

public class AddressListActivity extends BaseActivity {
	private static final String TAG = GoodsCategoryActivity.class
			.getSimpleName();

	private TitleView titleView;
	private TextView tvRightName;
	/**
	 * Handed to the adapter once through setList; later code only changes this list in place and
	 * then calls notifyDataSetChanged, never setList again.
	 */
	private List<UserAddressResult> dataList = new ArrayList<UserAddressResult>();
	private AddressListAdapter adapter;
	private ListView listView;
	private TextView tvAddressAdd;
	private TextView tvAddressDelete;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_address_list);
		setTitleName("地址管理");
		initView();
		initLogic();
		initData();
	}

	private void initView() {
		titleView = ((TitleView) findViewById(R.id.titlebar));
		tvRightName = (TextView) titleView.findViewById(R.id.right_name);

		setLButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back button closes this screen through AppManager.
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});

		setRTitleText("管理");
		setRButtonVisible();
		setRButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right button's label serves as the mode flag: "管理" enters manage mode,
				// showing checkboxes and the delete button in place of add, while "取消" reverses
				// it. Any other label changes no state but still refreshes and shows the toast.
				if ("管理".equals(tvRightName.getText().toString())) {
					adapter.setShowOp(true);
					tvRightName.setText("取消");
					tvAddressAdd.setVisibility(View.GONE);
					tvAddressDelete.setVisibility(View.VISIBLE);
				} else if ("取消".equals(tvRightName.getText().toString())) {
					adapter.setShowOp(false);
					tvRightName.setText("管理");
					tvAddressAdd.setVisibility(View.VISIBLE);
					tvAddressDelete.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				ToastManager.showToastNow("点击了管理");
			}
		});

		listView = (ListView) findViewById(R.id.listview);

		adapter = new AddressListAdapter(mContext, R.layout.item_user_address);
		adapter.setList(dataList);
		listView.setAdapter(adapter);
		
		tvAddressAdd = (TextView) findViewById(R.id.tv_address_add);
		tvAddressDelete = (TextView) findViewById(R.id.tv_address_delete);
		tvAddressAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddressEditActivity.goToThisActivity(AddressListActivity.this);
			}
		});
		
		tvAddressDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Joins the flagged ids with a trailing comma; for example, flagged ids 3 and 7
				// give "3,7,". With nothing flagged the string stays empty and the request is
				// still sent.
				String addrIds = "";
				for(UserAddressResult item : dataList){
					if(item.isNeedDelete()){
						addrIds += (item.getId() + ",");
					}
				}
				RequestApi.doUserAddressDelete(AddressListActivity.this, RequestUrlDef.API_USER_ADDRESS_DELETE, addrIds, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
						setLoadingView();
						Log.e(TAG, "---onStart---");
					}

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
						final BaseResponse baseResponse = gson.fromJson(response.toString(), BaseResponse.class);
						if("00".equals(baseResponse.getCode())){
							
							// Walks backward so removing index i does not shift rows still to be
							// checked; with flags on rows 1 and 2 of 3, row 2 goes first, then row
							// 1. Flags are read again here, so rows flagged after the request went
							// out are removed too.
							for(int i = dataList.size()-1; i >=0; i--){
								UserAddressResult item = dataList.get(i);
								if(item.isNeedDelete()){
									dataList.remove(i);
								}
							}
							adapter.notifyDataSetChanged();
							
						}else{
							// On a non-"00" code the rows stay in place and only the server
							// message is shown.
							ToastManager.showToast(baseResponse.getMessage());
						}
					}
				});
				
			}
		});
	}

	private void initLogic() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In manage mode a tap toggles the row's delete flag and redraws, instead of
				// navigating.
				if (adapter.isShowOp()) {
					dataList.get(position).setNeedDelete(
							!dataList.get(position).isNeedDelete());
					adapter.notifyDataSetChanged();
				}else{
					//进入编辑收货地址界面
					AddressEditActivity.goToThisActivity(mActivity);
					
				}
			}

		});
	}

	private void initData() {
		// Appends the server list to dataList without clearing it first; a null or empty result
		// leaves the list as it is.
		RequestApi.doUserAddressList(this, RequestUrlDef.API_USER_ADDRESS_LIST, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
				Log.e(TAG, "---onStart---");
			}

			// Clears the loading view; the JSON failure overload below forwards here with the
			// error body as text.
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
				final UserAddressResultResponse userAddressResultResponse = gson.fromJson(response.toString(), UserAddressResultResponse.class);
				// "00" is success; otherwise an isLogin value of "false" starts the login path,
				// and any other reply shows the server message.
				if("00".equals(userAddressResultResponse.getCode())){
					List<UserAddressResult> userAddressList = userAddressResultResponse.getResult();
					if(userAddressList != null && userAddressList.size() > 0){
						dataList.addAll(userAddressList);
						adapter.notifyDataSetChanged();
					}
				}else if("false".equals(userAddressResultResponse.getIsLogin())){
					//未登录，先去登录，登录成功后，重新请求一次该接口
					ResultCallBack loginCallBack = new ResultCallBack(){

						@Override
						public void callBackResult(boolean bOk) {
							//重新请求一次该接口
							initData();
						}
					};
					// Stored user preferences are cleared before ifLogin runs, and its callback
					// calls initData again whatever bOk is.
					UserPreferences.getInstance(KuaiqiangApplication.getInstance()).clear();
					ifLogin(loginCallBack);
				}else{
					ToastManager.showToast(userAddressResultResponse.getMessage());
				}
					
			}
		});
	}

	//进入这个Activity
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, AddressListActivity.class);
		activity.startActivity(intent);
	}

}
