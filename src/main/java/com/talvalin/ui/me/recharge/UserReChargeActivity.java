/*
 * Lets the user pick a preset amount or type one, then places a recharge order with the pay
 * service and hands the returned prepay fields to the WeChat SDK. The grid adapter reports each
 * tap or focus change through a callback. That callback stores the amount in money and marks the
 * chosen cell. The recharge button reads the typed amount again before paying, because the box may
 * have changed without a report. payByWeixin is static and takes a callback tag, so other screens
 * can pay the same way with their own tag.
 */
package com.talvalin.ui.me.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.custom.view.MyButton;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.BaseResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 充值：选择或输入金额，通过微信支付
 */
public class UserReChargeActivity extends BaseActivity {

	/** 预设金额（元），最后一项 id 为 0，是自定义金额输入框 */
	private static final int[] MONEY_ARRAY = { 10, 20, 50, 100, 200 };

	private GridView gridChargeMoney;
	private MyButton btnRecharge;

	private List<PictureAndTextBtnModel> moneyList;
	private ReChargeMoneyListAdapter adapter;

	/** 选中的充值金额，0 表示未选 */
	private int money = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_add);

		initView();
		initLogic();
	}

	private void initView() {
		setTitleName("充值");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		gridChargeMoney = (GridView) findViewById(R.id.grid_charge_money);
		btnRecharge = (MyButton) findViewById(R.id.btn_recharge);

		moneyList = new ArrayList<PictureAndTextBtnModel>();
		for (int m : MONEY_ARRAY) {
			// Each preset cell's id is its amount, so the callback can use the id directly as
			// money; for example, the 50 cell reports 50.
			moneyList.add(new PictureAndTextBtnModel(String.valueOf(m)).setId(m));
		}
		// The custom-amount cell is added last and keeps the default id. The recharge button
		// relies on it being the last grid child when it reads the box.
		moneyList.add(new PictureAndTextBtnModel("0"));
		adapter = new ReChargeMoneyListAdapter(mContext, R.layout.item_charge_btn, new ReChargeCallback() {
			@Override
			void callback(boolean isEditor, int id) {
				// 按钮回传的 id 就是金额，输入框回传输入的金额
				money = id;
				// When the box reported, no preset cell should match, so selectedId becomes 0 and
				// only the box's cell (id 0) is highlighted. A tap on the 20 cell highlights just
				// the cell whose id is 20.
				int selectedId = isEditor ? 0 : id;
				for (PictureAndTextBtnModel model : moneyList) {
					model.setImageResId(model.getId() == selectedId ? R.drawable.bg_recharge_money_grid_selected : 0);
				}
				// The adapter remembers whether the box is the active choice; the recharge button
				// checks this to decide whether to re-read the box.
				adapter.setInput(isEditor);
				adapter.notifyDataSetChanged();
			}
		});
		adapter.setList(moneyList);
		gridChargeMoney.setAdapter(adapter);
	}

	private void initLogic() {
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 输入框只在点击和焦点变化时回传，这里取它当前的金额；它是最后一项
				if (adapter.isInput()) {
					EditText etChargeMoney = (EditText) gridChargeMoney.getChildAt(moneyList.size() - 1).findViewById(R.id.et_charge_money);
					String text = etChargeMoney.getText().toString();
					// An empty box counts as 0, which the check below turns into the prompt to
					// choose an amount.
					money = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
				}
				if (money <= 0) {
					ToastManager.showToast("请选择充值金额");
					return;
				}
				// The amount is sent as a whole number of yuan in text, together with the recharge
				// tag.
				payByWeixin(mActivity, String.valueOf(money), "cz");
			}
		});
	}

	/**
	 * 向支付服务下单充值 money 元，再把返回的预支付单交给微信；
	 * 支付完成后 WXPayEntryActivity 按 callback 处理（"cz" 充值，"kq?redBagId&id" 清单支付）
	 */
	public static void payByWeixin(final BaseActivity activity, String money, String callback) {
		// The loading view appears in onStart and is removed on success and on both failure paths.
		RequestApi.doAddRecharge(activity, RequestUrlDef.API_ALIPAY_URL, money, "weixin", callback, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				activity.setLoadingView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				activity.removeLoadingEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON failure form is passed on to the string form, so the loading view is
				// removed in one place; a null body becomes the text "null".
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				activity.removeLoadingEmptyView();
				Gson gson = new Gson();
				BaseResponse baseResponse = gson.fromJson(response.toString(), BaseResponse.class);
				// Only code "00" counts as an accepted order. Any other code shows the server's
				// message, and nothing is sent to WeChat.
				if ("00".equals(baseResponse.getCode())) {
					// result 即微信支付请求的字段（appId、partnerId、prepayId 等）
					PayReq req = gson.fromJson(response.optJSONObject("result").toString(), PayReq.class);
					IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
					// Registration happens before sendReq, using the app id carried in the order
					// itself.
					api.registerApp(req.appId);
					api.sendReq(req);
				} else {
					ToastManager.showToast(baseResponse.getMessage());
				}
			}
		});
	}

	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserReChargeActivity.class);
		activity.startActivity(intent);
	}
}
