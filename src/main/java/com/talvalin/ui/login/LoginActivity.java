/*
 * Lets a user sign in with account and password. The login request runs on a background thread,
 * and its raw reply goes back to the UI thread through mHandler as a message tagged 10. On a
 * success code the returned user is stored, and any locally cached cart entries are pushed to the
 * server in one batched request. The screen then either reports RESULT_OK to its caller or opens
 * the main screen, and closes itself. The startForResult extra, read in onCreate, chooses between
 * those two exits, while the register and find-password links only open their own screens.
 */
package com.talvalin.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.custom.view.MyButton;
import com.custom.view.MyTextView;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.HttpsHelper;
import com.talvalin.common.request.LoginCallback;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.AddCartResultResponse;
import com.talvalin.common.response.UserLoginResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.LoginEditText;
import com.talvalin.ui.index.CartFragment;
import com.talvalin.ui.index.MainActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户登录
 * */
public class LoginActivity extends BaseActivity {

	private MyButton btnLogin;
	private MyButton btnRegister;
	private LoginEditText etAccount;
	private LoginEditText etPass;
	/**
	 * True only when the starting intent sets the "startForResult" extra; goToThisActivity never
	 * sets it, so a login started through it finishes by opening MainActivity.
	 */
	private boolean startForResult = false;
	private MyTextView tvFindPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		startForResult = getIntent().getBooleanExtra("startForResult", false);
		setTitleName("用户登录");
		initView();
		initLogic();
	}

	private void initView() {
		btnLogin = (MyButton) findViewById(R.id.btn_login);
		btnRegister = (MyButton) findViewById(R.id.btn_regist);
		etAccount = (LoginEditText) findViewById(R.id.et_account);
		etPass = (LoginEditText) findViewById(R.id.et_pass);
		tvFindPass = (MyTextView) findViewById(R.id.tv_findpass);
		// The title bar's left button closes this screen through AppManager's finishActivity.
		setLButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
	}

	private void initLogic() {
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterGetCodeActivity.goToThisActivity(LoginActivity.this);
			}
		});
		tvFindPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPassGetCodeActivity.goToThisActivity(LoginActivity.this);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String username = etAccount.getText().toString();
				final String password = etPass.getText().toString();
				// Only emptiness is checked here, with no length or digit test; the first empty
				// field shows its prompt and stops the click without a request.
				if (TextUtils.isEmpty(username)) {
					ToastManager.showToast("请输入您的手机号码");
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastManager.showToast("请输入您的密码");
					return;
				}
				// The button stays unclickable until mHandler handles the reply, so a second login
				// request can't be started by tapping it while one is pending.
				btnLogin.setClickable(false);
				btnLogin.setText("正在登录");
				// HttpsHelper.login is called off the UI thread, so its callback does not touch
				// views; it posts the response string to mHandler instead.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpsHelper.login(mContext, RequestUrlDef.API_SSL_LOGIN,
								username, password,
								new LoginCallback() {
									@Override
									public void login(String response) {
										Message msg = new Message();
										// Tag 10 is the only value mHandler acts on; any other tag
										// is ignored.
										msg.what = 10;
										msg.obj = response;
										mHandler.sendMessage(msg);
									}
								});
					}
				}).start();
			}
		});
	}

	/**
	 * Starts this screen without the startForResult extra, so a successful login continues to
	 * MainActivity.
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Created with the activity on the UI thread, so its messages run there. The button is
	 * restored first, which makes it usable again whether the login succeeded or failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				btnLogin.setClickable(true);
				btnLogin.setText(R.string.login);
				String response = msg.obj.toString();
				Gson gson = new Gson();
				UserLoginResponse userResponse = gson.fromJson(response,
						UserLoginResponse.class);
				// Only code "00" takes the success path; any other code shows the server's message
				// and leaves the screen open for another try.
				if ("00".equals(userResponse.getCode())) {
					UserModel userModel = userResponse.getResult();
					UserPreferences.getInstance(mActivity).setUserModel(userModel);
					// 从本地保存的购物车推送到服务器
					Map<String, Integer> saveCart = DataCachePreference
							.getInstance(mContext).getCartMap();
					// A null or empty cached cart skips the upload, but the login still finishes
					// below.
					if (saveCart != null && saveCart.size() > 0) {
						String active = "";
						String period = "";
						String number = "";
						String key;
						Integer value;
						// Each cache key is split on "-" into its active and period parts, and the
						// map value is the count; the three strings are built in the same entry
						// order, each with a trailing comma. Example: entries "12-3"=2 and
						// "15-7"=1 give active "12,15,", period "3,7,", number "2,1,", in the
						// map's iteration order.
						for (Map.Entry<String, Integer> entry : saveCart.entrySet()) {
							key = entry.getKey();
							value = entry.getValue();
							active += key.split("-")[0] + ",";
							period += key.split("-")[1] + ",";
							number += value + ",";
						}
						// Sent once for the whole cart. The request is asynchronous, so the steps
						// below continue and close this screen without waiting for its reply.
						RequestApi
								.doCartAdd(mContext, RequestUrlDef.API_CART_ADDs,
										active, period, number,
										new JsonHttpResponseHandler() {
											@Override
											public void onStart() {
												super.onStart();
												setLoadingView();
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													String responseString,
													Throwable throwable) {
												super.onFailure(statusCode,
														headers, responseString,
														throwable);
												removeLoadingEmptyView();
											}

											@Override
											public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
												// The JSON-body failure variant is routed into the
												// string variant, so both failure paths remove the
												// loading view.
												onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													JSONObject response) {
												removeLoadingEmptyView();
												// The local cart is cleared only when the server
												// took it ("00"); otherwise it stays for the next try.
												Gson gson = new Gson();
												AddCartResultResponse addCartResultResponse = gson
														.fromJson(response.toString(),
																AddCartResultResponse.class);
												if ("00"
														.equals(addCartResultResponse
																.getCode())) {
													DataCachePreference
															.getInstance(mContext)
															.clearCart();
													// CartFragment is refreshed after the cache is
													// cleared, so its view matches the emptied local
													// cart.
													CartFragment.instance
															.updateCart();
												} else {
													ToastManager.showToast(addCartResultResponse.getMessage());
												}
											}
										});

					}
					// With startForResult the caller receives RESULT_OK with an empty intent;
					// otherwise MainActivity is opened with 0 as its second argument.
					if (startForResult) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
					} else {
						MainActivity.goToThisActivity(LoginActivity.this, 0);
					}
					AppManager.getAppManager().finishActivity(mActivity);
				} else {
					ToastManager.showToast(userResponse.getMessage());
				}
			}
		}
	};
}
