/*
 * Receives WeChat payment results and finishes the purchase flow. onCreate and onNewIntent pass
 * the intent to the SDK, which calls onResp. A success code starts doRresult, which polls the
 * recharge check with the prepay id until the payment shows as paid. The payment's callback then
 * chooses the path: "cz" opens the recharge result screen, and a "kq" prefix extracts a red-bag id
 * and calls paySubmit. paySubmit submits the order and opens the purchase result screen. Error and
 * cancel codes just close this screen. Pending polls live in pollHandler, which onDestroy empties.
 */
package com.talvalin.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.cart.WxPayResult;
import com.talvalin.common.bean.user.recharge.AccountRechargeResult;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.AccountRechargeCheckResponse;
import com.talvalin.common.response.PayResultResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.cart.CartPayActivity;
import com.talvalin.ui.cart.CartPayResultActivity;
import com.talvalin.ui.cart.PayResult;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.recharge.UserRechargeResultActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Created and registered in onCreate; both intent handlers rely on it existing.
     */
    private IWXAPI api;

	/** Runs the next payment check; cleared when the screen is destroyed */
	Handler pollHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        
        // handleIntent decodes the SDK's intent and calls back into onReq or onResp on this
        // object.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent consistent with the result now being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		// Removing every queued callback first keeps a pending doRresult from running after the
		// activity has gone.
		pollHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Requests from WeChat need no handling here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 
	 * 获取微信支付结果
	 * @param prepayId	预支付ID
	 */
	public void doRresult(final String prepayId){
		// Polls the recharge check for prepayId. isPay 1 routes by callback. Any other value
		// checks again with the same id 2000 ms later. Polling ends only when the payment is
		// confirmed, a code other than "00" arrives, a request fails, since onFailure does
		// nothing, or the screen is destroyed.
		RequestApi.doRechargeCheck(Settings.generateRequestUrl(RequestUrlDef.API_RECHARGE_CHECK), prepayId, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				AccountRechargeCheckResponse accountRechargeCheckResponse = gson.fromJson(response.toString(), AccountRechargeCheckResponse.class);
				if("00".equals(accountRechargeCheckResponse.getCode())){
					
					AccountRechargeResult accountRecharge = accountRechargeCheckResponse.getResult();
					if(accountRecharge.getIsPay() == 1){
						//支付成功
						//回调
						if(!TextUtils.isEmpty(accountRecharge.getCallback()) && "cz".equals(accountRecharge.getCallback())){
							//充值成功
							UserRechargeResultActivity.goToThisActivity(mActivity, accountRecharge.getRechargeAmount()+"");
							AppManager.getAppManager().finishActivity(mActivity);
						}else if(!TextUtils.isEmpty(accountRecharge.getCallback()) 
								&& accountRecharge.getCallback().startsWith("kq")){
							// Stays empty unless the callback's query has the expected shape, in
							// which case paySubmit receives an empty id.
							String URL_PARAMS = "";
							String callBackUrl = accountRecharge.getCallback();
							// Example: callback "kq?redBagId&42" gives query "redBagId&42", which
							// splits into ["redBagId", "42"], so URL_PARAMS is "42".
							// "kq?redBagId=42" splits into one element and leaves it empty.
							String callbackParams = callBackUrl.split("\\?").length > 1 ? callBackUrl.split("\\?")[1] : "";
							if(!TextUtils.isEmpty(callbackParams)){
								String[] paramsArray = callbackParams.split("&");
								if(paramsArray != null && paramsArray.length == 2 
										&& "redBagId".equals(paramsArray[0])){
									URL_PARAMS = paramsArray[1];
								}
							}
							//支付提交
							paySubmit(URL_PARAMS);
						}
					}else{
						//尚未支付，2秒后继续请求（不阻塞主线程）
						pollHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								doRresult(prepayId);
							}
						}, 2000);
						
					}
				}else{
					ToastManager.showToast(accountRechargeCheckResponse.getMessage());
				}
			}
		});
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Gson gson = new Gson();
		// Serializing resp to JSON and parsing it back into WxPayResult copies over the fields
		// whose names match, which is how prepayId is read.
		WxPayResult wxpayResult = gson.fromJson(gson.toJson(resp), WxPayResult.class);
		// 5: WeChat pay command type
		if (resp.getType() == 5) {
			// Codes other than 0, -1 and -2 do nothing and leave this screen open.
			switch (resp.errCode){
			case 0://成功，查询支付结果
				doRresult(wxpayResult.getPrepayId());
				break;
			case -1://错误，支付失败或异常
				AppManager.getAppManager().finishActivity(mActivity);
				break;
			case -2://用户取消，返回上一个页面继续支付
				AppManager.getAppManager().finishActivity(mActivity);
				break;
			}
		}
	}
	
	/**
	 * 
	 * 支付提交
	 * @param redBagId
	 */
	private void paySubmit(String redBagId){
		
		RequestApi.doPaySubmit(mContext, "/user/pay/order/submit", redBagId, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				
				// The loading view is removed on both the failure and success paths.
				setLoadingView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
				
				Gson gson = new Gson();
				PayResultResponse payResultResponse = gson.fromJson(response.toString(), PayResultResponse.class);
				if("00".equals(payResultResponse.getCode())){					
					PayResult payResult = payResultResponse.getResult();
					// A "00" reply with a null result does nothing further.
					if(payResult != null){
						//支付成功
						//跳转商品购买成功页面
						CartPayResultActivity.goToThisActivity(mActivity, payResult);
						
						// The checkout screen is also closed, so pressing back from the result
						// screen does not return to it.
						AppManager.getAppManager().finishActivity(CartPayActivity.class);
						AppManager.getAppManager().finishActivity(mActivity);
					}
					
				}else{
					// An isLogin of "false" clears the stored user preferences and opens the login
					// screen; any other failure just shows the server message.
					if("false".equals(payResultResponse.getIsLogin())){
						UserPreferences.getInstance(mContext).clear();
						LoginActivity.goToThisActivity(mActivity);
					}else{
						ToastManager.showToast(payResultResponse.getMessage());
					}
				}
			}

		});
	}

}
