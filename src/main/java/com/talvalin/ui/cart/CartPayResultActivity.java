/*
 * Shows the outcome of a cart payment. goToThisActivity puts a PayResult into the intent under
 * "payResult", and onCreate reads it back before initView, initLogic and initData run in that
 * order. initView needs payResult already set, because it fills the item count, the total and the
 * list adapter from it. initLogic needs the two buttons that initView looks up. When the result
 * carries an item list, the cart count shown on MainActivity is set to zero. One button hands
 * control to AppManager with argument 0, and the other opens a generated page in WebViewActivity.
 */
package com.talvalin.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.custom.view.MyButton;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.view.NoScrollListView;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.index.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CartPayResultActivity extends BaseActivity {
	
	private NoScrollListView listView;
	private MyTextView tvCartNum;
	private MyTextView tvCartMoney;
	private MyButton btnDuobaoContinue;
	private MyButton btnDuobaoRecord;
	
	private PayResult payResult;
	
	List<PayItemListResult> dataList;
	private CartPayResultAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_pay_result);
		
		// The activity must be started through goToThisActivity so that this extra exists, because
		// initView reads payResult with no null check.
		payResult = (PayResult) getIntent().getSerializableExtra("payResult");

		initView();
		initLogic();
		initData();
	}

	private void initView() {
		setTitleName("支付结果");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar back button closes this screen through AppManager rather than by
				// calling finish directly.
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		btnDuobaoContinue = (MyButton)findViewById(R.id.btn_duobao_continue);
		btnDuobaoRecord = (MyButton)findViewById(R.id.btn_duobao_record);
		
		tvCartNum = (MyTextView)findViewById(R.id.tv_cart_num);
		tvCartMoney = (MyTextView)findViewById(R.id.tv_cart_money);
		
		// The count is the number of entries in info, so three items show "3". A null info shows
		// "0" instead of failing.
		tvCartNum.setText(""+(payResult.getInfo() == null ? 0 : payResult.getInfo().size()));
		// The total comes from partNumber on the result. It is not summed from the items.
		tvCartMoney.setText(""+payResult.getPartNumber());
		
		listView = (NoScrollListView) findViewById(R.id.listView);
		// dataList starts as an empty list so the adapter always receives a non-null list. It is
		// replaced by the result's own list only when one is present, and only then is the cart
		// badge cleared.
		dataList = new ArrayList<PayItemListResult>();
		if(payResult.getInfo() != null){
			dataList = payResult.getInfo();
			//修改底部导航购物车数字，等于0
			MainActivity.instance.initCartCount(0);
		}
		adapter = new CartPayResultAdapter(mContext);
		adapter.setList(dataList);
		listView.setAdapter(adapter);
	}
	
	private void initLogic() {
		btnDuobaoContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//继续夺宝
				AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(0);
			}
		});
		// The record page URL is built by Settings from a RequestUrlDef constant and opened with a
		// fixed title.
		btnDuobaoRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//快抢记录
				WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_DUOBAO_LIST), "快抢记录");
			}
		});
	}

	private void initData() {
		
	}
	
	/**
	 * This is the only code that sets the "payResult" extra read in onCreate. PayResult and its
	 * items are Serializable, so the whole object graph travels in the Bundle.
	 */
	public static void goToThisActivity(Activity activity,PayResult payResult){
		Intent intent = new Intent();
		intent.setClass(activity, CartPayResultActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("payResult", payResult);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
