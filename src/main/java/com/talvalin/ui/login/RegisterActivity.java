/*
 * Second registration step: takes the phone number passed in by the previous step, plus a password
 * and an SMS code, and submits them on a background thread. The raw reply is handed to mHandler as
 * a message tagged 11, and a success code stores the returned user and opens the main screen. The
 * resend control asks the server for a new code for the same phone. When that succeeds,
 * CountDownThread counts down from 60 and posts ticks to timeHandler, which updates the control's
 * label and re-enables it at the end. The two handlers keep the countdown display apart from the
 * registration result.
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
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.HttpsHelper;
import com.talvalin.common.request.LoginCallback;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.BaseResponse;
import com.talvalin.common.response.UserLoginResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.LoginEditText;
import com.talvalin.ui.index.MainActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册
 * */
public class RegisterActivity extends BaseActivity {

	private LoginEditText etPass;
	private LoginEditText etSms;
	private MyButton btnRegister;
	private MyTextView tvGetCode;
	/**
	 * Comes only from the "phone" intent extra set by goToThisActivity, and is null if the screen
	 * is started without it. It is sent unchanged with both the code request and the registration.
	 */
	private String phone;
	/**
	 * Message tags for timeHandler: CHANGE_STATE carries the remaining seconds in obj, and
	 * BACK_STATE restores the resend label.
	 */
	private final static int CHANGE_STATE = 1;
	private final static int BACK_STATE = 2;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		phone = getIntent().getStringExtra("phone");
		setContentView(R.layout.activity_new_register_step2);
		setTitleName("用户注册");
		initView();
		initLogic();
	}

	private void initView() {
		tvGetCode = (MyTextView) findViewById(R.id.btn_getcode);
		etPass = (LoginEditText) findViewById(R.id.et_pass);
		etSms = (LoginEditText) findViewById(R.id.et_sms);
		btnRegister = (MyButton) findViewById(R.id.btn_register);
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
				final String password = etPass.getText().toString();
				final String sms = etSms.getText().toString();
				// Only emptiness of the password and SMS code is checked here; the phone number
				// was already checked for length and digits by RegisterGetCodeActivity.
				if (TextUtils.isEmpty(password)) {
					ToastManager.showToast("请输入您的密码");
					return;
				}
				if (TextUtils.isEmpty(sms)) {
					ToastManager.showToast("请输入验证码");
					return;
				}
				// HttpsHelper.register runs off the UI thread; its callback posts the response
				// string to mHandler with tag 11 instead of touching views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpsHelper.register(mContext,
								RequestUrlDef.API_SSL_REGISTER, phone, password, sms,
								new LoginCallback() {
									@Override
									public void register(String response) {
										Message msg = new Message();
										msg.what = 11;
										msg.obj = response;
										mHandler.sendMessage(msg);
									}
								});
					}
				}).start();
			}
		});
		tvGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onStart disables the control and shows the loading view while the request is in
				// flight; both failure callbacks restore the resend label and re-enable it.
				RequestApi.doRegisterGetCode(RegisterActivity.this, RequestUrlDef.API_MEMBER_REGISTER_GETCODE, phone,
						new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								setLoadingView();
								tvGetCode.setClickable(false);
								tvGetCode.setText("正在获取");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								removeLoadingEmptyView();
								tvGetCode.setText(R.string.tip_get_code_repeat);
								tvGetCode.setClickable(true);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								// Routes the JSON-body failure into the string variant, so both
								// failure paths share one cleanup.
								onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								removeLoadingEmptyView();
								Gson gson = new Gson();
								BaseResponse baseResponse = gson.fromJson(
										response.toString(),
										BaseResponse.class);
								// A success code starts the countdown, which keeps the control
								// disabled; any other code re-enables it at once and shows the
								// server message.
								if ("00".equals(baseResponse.getCode())) {
									new Thread(new CountDownThread()).start();
								} else {
									ToastManager.showToast(baseResponse.getMessage());
									tvGetCode.setText(R.string.tip_get_code_repeat);
									tvGetCode.setClickable(true);
								}
							}
						});
			}
		});
	}

	public static void goToThisActivity(Activity activity, String phone) {
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		intent.setClass(activity, RegisterActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Created on the UI thread with the activity, so CountDownThread's messages are applied there.
	 * For example, a tick with obj 45 sets the label to "重新获取(45s)".
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_STATE:
				tvGetCode.setText("重新获取(" + msg.obj + "s)");
				tvGetCode.setClickable(false);
				break;
			case BACK_STATE:
				tvGetCode.setText(R.string.tip_get_code_repeat);
				tvGetCode.setClickable(true);
				break;
			}
		}
	};
	
	/**
	 * Posts 61 ticks, from 60 down to 0, one second apart, so the countdown lasts about 61
	 * seconds; after the tick for 0 and its sleep, a BACK_STATE message re-enables the control. An
	 * interrupt only prints the trace, and the loop goes on with the next tick.
	 */
	class CountDownThread implements Runnable {
		@Override
		public void run() {
			for (int i = 60; i >= 0; i--) {
				Message msg = new Message();
				msg.what = CHANGE_STATE;
				msg.obj = i;
				timeHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (i == 0) {
					Message msg1 = new Message();
					msg1.what = BACK_STATE;
					timeHandler.sendMessage(msg1);
				}
			}
		}
	}
	
	/**
	 * Only tag 11 is handled. The register button is reset before the reply is parsed, and on
	 * success the user is saved before MainActivity is opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				btnRegister.setClickable(true);
				btnRegister.setText(R.string.register);
				String response = msg.obj.toString();
				Gson gson = new Gson();
				UserLoginResponse userResponse = gson.fromJson(response, UserLoginResponse.class);
				// Any code other than "00" shows the server message and leaves the form filled for
				// another try.
				if ("00".equals(userResponse.getCode())) {
					UserModel userModel = userResponse.getResult();
					UserPreferences.getInstance(RegisterActivity.this).setUserModel(userModel);
					MainActivity.goToThisActivity(RegisterActivity.this, 0);
				} else {
					ToastManager.showToast(userResponse.getMessage());
				}
			}
		}
	};
}
