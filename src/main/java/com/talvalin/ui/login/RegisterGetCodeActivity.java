/*
 * First registration step: checks that the entered phone number is 11 digits, asks the server to
 * send a verification code to it, and on a success code opens RegisterActivity with that number.
 * The request goes through RequestApi with an asynchronous handler. Its onStart disables the
 * button and shows a loading view, and its failure and success callbacks remove the view and
 * restore the button.
 */
package com.talvalin.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.custom.view.MyButton;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.BaseResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.LoginEditText;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册获取验证码
 * */
public class RegisterGetCodeActivity extends BaseActivity {

	private LoginEditText etAccount;
	private MyButton btnGetCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register_step1);
		setTitleName("用户注册");
		initView();
		initLogic();
	}

	private void initView() {
		btnGetCode = (MyButton) findViewById(R.id.btn_getcode);
		etAccount = (LoginEditText) findViewById(R.id.et_account);
		// The title bar's left button closes this screen through AppManager's finishActivity.
		setLButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager()
						.finishActivity(mActivity);
			}
		});
	}

	private void initLogic() {
		btnGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three checks run in order: non-empty, exactly 11 characters, then digits only.
				// For example, "12345" fails the length test, and an 11-character value containing
				// a space fails the digit test. Each failure shows its toast at once through
				// showToastNow and sends no request.
				final String phone = etAccount.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastManager
							.showToastNow("请输入手机号码");
					return;
				}
				if (phone.length() != 11) {
					ToastManager
							.showToastNow("手机号码格式不正确");
					return;
				}
				if (!TextUtils.isDigitsOnly(phone)) {
					ToastManager
							.showToastNow("手机号码格式不正确");
					return;
				}
				// phone is final, so the asynchronous success callback can pass the same validated
				// number on to RegisterActivity.
				RequestApi.doRegisterGetCode(RegisterGetCodeActivity.this, RequestUrlDef.API_MEMBER_REGISTER_GETCODE, phone,
						new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								setLoadingView();
								btnGetCode.setClickable(false);
								btnGetCode.setText("正在获取");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								removeLoadingEmptyView();
								btnGetCode.setText(R.string.tip_get_code);
								btnGetCode.setClickable(true);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								// Routes the JSON-body failure into the string variant, so both
								// failure paths remove the loading view and restore the button.
								onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								// The button is restored before the reply is parsed, so it is
								// usable again whether the server accepts the number or not.
								btnGetCode.setText(R.string.tip_get_code);
								btnGetCode.setClickable(true);
								removeLoadingEmptyView();
								Gson gson = new Gson();
								BaseResponse baseResponse = gson.fromJson(
										response.toString(),
										BaseResponse.class);
								// Only code "00" moves on to the next step; this screen stays open
								// underneath, so going back returns to it.
								if ("00".equals(baseResponse.getCode())) {
									RegisterActivity.goToThisActivity(
											RegisterGetCodeActivity.this, phone);
								} else {
									ToastManager.showToast(baseResponse.getMessage());
									btnGetCode.setText(R.string.tip_get_code);
									btnGetCode.setClickable(true);
								}
							}
						});
			}
		});
	}

	/**
	 * Opens this first step with no extras; the phone number is entered here and passed forward to
	 * RegisterActivity.
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, RegisterGetCodeActivity.class);
		activity.startActivity(intent);
	}
}
