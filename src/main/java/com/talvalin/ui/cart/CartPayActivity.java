/*
 * Shows the checkout for the cart: onCreate builds views and listeners, then loadOrder fetches the
 * settlement for the current red bag id. A successful response is stored in order and rendered by
 * showOrder, which also derives otherPay, the amount left after red bag and balance. A result for
 * request code 1001 carrying selectRedBagId reloads the settlement. Submit either hands otherPay
 * to a WeChat payment carrying the red bag id, or calls paySubmit for a balance-only order, which
 * opens the pay result screen and finishes this one.
 */
package com.talvalin.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.custom.view.MyLinearLayout;
import com.custom.view.MyTextView;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.cart.CartItemListResult;
import com.talvalin.common.bean.cart.CartPayResult;
import com.talvalin.common.bean.cart.MapiRedBagResult;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.BaseResponse;
import com.talvalin.common.response.CartPayResponse;
import com.talvalin.common.response.PayResultResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.recharge.UserReChargeActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 清单结算：清单、合计、红包和余额；余额够时用余额支付，不够的部分通过微信支付
 */
public class CartPayActivity extends BaseActivity {

	private MyTextView tvCartAmt;
	private MyLinearLayout layoutCartDetail;
	private MyTextView tvRedPackName;
	private MyTextView tvRedBagAmt;
	private MyTextView tvAccountBalance;
	private MyTextView tvAccountPay;
	private MyTextView tvOtherPay;

	/** 结算信息，加载完成前为 null */
	private CartPayResult order;

	/** 选中的红包，0 表示不用红包 */
	private int redBagId = 0;

	/** 余额不足、要通过微信支付的部分 */
	private int otherPay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_pay);

		// Views must be found before loadOrder's callback can call showOrder, and the listeners
		// check order for null until it arrives.
		initView();
		initLogic();
		loadOrder();
	}

	private void initView() {
		setTitleName("结算");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing through AppManager also drops this screen from its activity stack.
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		tvCartAmt = (MyTextView) findViewById(R.id.tv_cart_amt);
		layoutCartDetail = (MyLinearLayout) findViewById(R.id.layout_cart_detail);
		tvRedPackName = (MyTextView) findViewById(R.id.tv_red_pack_name);
		tvRedBagAmt = (MyTextView) findViewById(R.id.tv_red_bag_amt);
		tvAccountBalance = (MyTextView) findViewById(R.id.tv_account_balance);
		tvAccountPay = (MyTextView) findViewById(R.id.tv_account_pay);
		tvOtherPay = (MyTextView) findViewById(R.id.tv_other_pay);
	}

	private void initLogic() {
		findViewById(R.id.layout_red_bag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until the first settlement has loaded.
				if (order == null) {
					return;
				}
				if (order.getRedBagList().isEmpty()) {
					ToastManager.showToast("没有可用的红包");
					return;
				}
				CartRedBagSelectActivity.goToThisActivity(mActivity, order.getRedBagList());
			}
		});
		findViewById(R.id.btn_pay_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order == null) {
					return;
				}
				// Any shortfall after red bag and balance goes to WeChat, and paySubmit runs only
				// when otherPay is 0; the extra string carries redBagId, e.g. kq?redBagId&12 for
				// red bag 12.
				if (otherPay > 0) {
					// 微信支付完成后由 WXPayEntryActivity 按回调里的红包提交订单
					UserReChargeActivity.payByWeixin(mActivity, String.valueOf(otherPay), "kq?redBagId&" + redBagId);
				} else {
					paySubmit();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择红包后按新红包重新结算
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// For RESULT_OK data must be non-null or getIntExtra throws; a missing extra falls
			// back to 0, so the reload uses no red bag.
			redBagId = data.getIntExtra("selectRedBagId", 0);
			loadOrder();
		}
	}

	/**
	 * 按选中的红包获取结算信息
	 */
	private void loadOrder() {
		// Each request shows the loading view in onStart and removes it on both success and
		// failure.
		RequestApi.doCartSubmit(mContext, RequestUrlDef.API_CART_SUBMIT, String.valueOf(redBagId), null, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON failure variant delegates to the string one so both paths remove the
				// loading view; a null errorResponse becomes the text null.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				removeLoadingEmptyView();
				// Only code 00 replaces order; on any other code the previous settlement, if any,
				// stays displayed and usable for submit.
				CartPayResponse cartPayResponse = new Gson().fromJson(response.toString(), CartPayResponse.class);
				if ("00".equals(cartPayResponse.getCode())) {
					order = cartPayResponse.getResult();
					showOrder();
				} else {
					showError(cartPayResponse);
				}
			}
		});
	}

	private void showOrder() {
		tvCartAmt.setText(order.getAmt() + "快抢币");
		// Rows are rebuilt on each reload, so a red bag change does not duplicate the item list.
		layoutCartDetail.removeAllViews();
		for (CartItemListResult item : order.getInfo()) {
			View row = getLayoutInflater().inflate(R.layout.item_cart_pay, layoutCartDetail, false);
			((MyTextView) row.findViewById(R.id.tv_title)).setText(item.getActiveName());
			((MyTextView) row.findViewById(R.id.tv_part_number)).setText(item.getPartNumber() + "人次");
			layoutCartDetail.addView(row);
		}

		// The default label counts the usable red bags, e.g. 3个可用 for three; a red bag whose id
		// equals redBagId replaces it with its title, the last match winning.
		String redBagName = order.getRedBagList().size() + "个可用";
		for (MapiRedBagResult redBag : order.getRedBagList()) {
			if (redBag.getId() == redBagId) {
				redBagName = redBag.getTitle();
			}
		}
		tvRedPackName.setText(redBagName);
		tvRedBagAmt.setText("-" + order.getRedBagAmt() + "快抢币");

		// 先用余额，不够的部分微信支付（1快抢币=1元）
		int need = Math.max(order.getAmt() - order.getRedBagAmt(), 0);
		int accountPay = Math.min(order.getBalance(), need);
		otherPay = need - accountPay;
		tvAccountBalance.setText("余额：" + order.getBalance() + "快抢币");
		tvAccountPay.setText("余额支付：" + accountPay + "快抢币");
		tvOtherPay.setText("微信支付：" + otherPay + "元");
		// The WeChat line is hidden when the balance covers everything.
		tvOtherPay.setVisibility(otherPay > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 余额支付：提交订单，成功后显示支付结果
	 */
	private void paySubmit() {
		// Sends the red bag id; the amounts shown on screen are not part of the request.
		RequestApi.doPaySubmit(mContext, RequestUrlDef.API_PAY_SUBMIT, String.valueOf(redBagId), new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				removeLoadingEmptyView();
				PayResultResponse payResultResponse = new Gson().fromJson(response.toString(), PayResultResponse.class);
				if ("00".equals(payResultResponse.getCode())) {
					PayResult payResult = payResultResponse.getResult();
					// A null result with code 00 leaves the user on this screen with the loading
					// view already removed.
					if (payResult != null) {
						CartPayResultActivity.goToThisActivity(mActivity, payResult);
						// The result screen is started before finishing so it opens from a live
						// activity; finishing also removes this screen from AppManager's stack.
						AppManager.getAppManager().finishActivity(mActivity);
					}
				} else {
					showError(payResultResponse);
				}
			}
		});
	}

	/**
	 * 登录失效时清除登录信息并去登录，否则提示服务器信息
	 */
	private void showError(BaseResponse response) {
		// isLogin is compared as the string false; null or any other value shows the server
		// message instead, which may itself be null.
		if ("false".equals(response.getIsLogin())) {
			UserPreferences.getInstance(mContext).clear();
			LoginActivity.goToThisActivity(mActivity);
		} else {
			ToastManager.showToast(response.getMessage());
		}
	}

	/**
	 * Starts the screen without extras; the red bag begins at 0 and everything else comes from
	 * loadOrder.
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CartPayActivity.class);
		activity.startActivity(intent);
	}
}
