/*
 * Shows goods categories fetched from the server as a list and opens GoodsListActivity for the one
 * tapped. onCreate builds the views, then attaches click handlers, then starts the request. The
 * success callback turns each category into a PictureAndTextBtnModel in btnList, and both the
 * adapter and the item-click handler read that list, so a row's position and the model it opens
 * line up. A separate header layout opens the goods list with category id 0.
 */
package com.talvalin.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.custom.view.MyRelativeLayout;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.bean.goods.GoodsCategoryModel;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.GoodsCategoryResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.BtnModelListAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoodsCategoryActivity extends BaseActivity {
	
	private MyRelativeLayout layoutAllCat;
	private ListView listView;
	private BtnModelListAdapter categoryAdapter;
	/**
	 * Backing list for the adapter and for the item-click lookup; a tap at position n reads entry
	 * n.
	 */
	private List<PictureAndTextBtnModel> btnList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_category);
		setTitleName("商品分类");
		// initView must run before initLogic, because initLogic sets listeners on listView and
		// layoutAllCat, which would still be null otherwise.
		initView();
		initLogic();
		initData();
	}

	public void initView() {
		listView = (ListView)findViewById(R.id.listview);
		btnList = new ArrayList<>();
		categoryAdapter = new BtnModelListAdapter(this, R.layout.item_goods_category);
		listView.setAdapter(categoryAdapter);
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		layoutAllCat = (MyRelativeLayout)findViewById(R.id.layout_all_cat);
	}
	
	public void initData() {
		
		RequestApi.doGoodsCategoryList(this, RequestUrlDef.API_GOODS_CATEGORY_LIST, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Shows the loading view while the request runs; both failure paths and the
				// success path remove it.
				setLoadingView();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Routes the JSON-error form to the string form, so the loading view is removed
				// whatever shape the error body has; String.valueOf turns a null body into the
				// text "null".
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				removeLoadingEmptyView();
				Gson gson = new Gson();
				GoodsCategoryResponse goodsCategoryResponse = gson.fromJson(response.toString(), GoodsCategoryResponse.class);
				// Only code "00" is treated as success; any other code shows the server's message
				// as a toast. A null or empty result list leaves the adapter untouched.
				if ("00".equals(goodsCategoryResponse.getCode())) {
					List<GoodsCategoryModel> goodsCategoryList = goodsCategoryResponse.getResult();
					if (goodsCategoryList != null && goodsCategoryList.size() > 0) {
						for (GoodsCategoryModel category : goodsCategoryList) {
							// Each category becomes a button model carrying its name, id and phone
							// image; for example, a category with id 7 yields a model whose
							// getId() is 7, which a tap later passes to GoodsListActivity.
							PictureAndTextBtnModel btn = new PictureAndTextBtnModel(category.getCategoryName()).setId(category.getId()).setImage(category.getPhoneImg());
							btnList.add(btn);
						}
						categoryAdapter.setList(btnList);
						categoryAdapter.notifyDataSetChanged();
					}
				} else {
					ToastManager.showToast(goodsCategoryResponse.getMessage());
				}
			}
		});
	}

	public void initLogic() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureAndTextBtnModel btn = btnList.get(position);
				GoodsListActivity.goToThisActivity(mActivity, btn.getId(), btn.getName());
			}
		});
		layoutAllCat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category id 0 is also the value GoodsListActivity falls back to when no
				// categoryId extra is given.
				GoodsListActivity.goToThisActivity(mActivity, 0, "全部商品");
			}
		});
	}
	
	/**
	 * 启动activity
	 * @param activity
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, GoodsCategoryActivity.class);
		activity.startActivity(intent);
	}
}
