/*
 * First step of password recovery: the user enters a phone number and asks the server to send a
 * verification code. An empty field is rejected locally with a toast; otherwise doFindPassGetCode
 * runs, and its handler shows a loading view while the request is in flight. Only a response code
 * of "00" moves on to FindPassResetActivity, passing the phone number along; any other reply or a
 * failed request leaves the user on this screen with the button label restored.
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
 * 找回密码，获取验证码
 *
 */
public class FindPassGetCodeActivity extends BaseActivity{
    private LoginEditText etAccount;
    private MyButton btnGetCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain views with the ids btn_getcode and et_account, which initView
        // looks up.
        setContentView(R.layout.activity_new_register_step1);
        setTitleName("找回密码");
        initView();
        initLogic();
    }

    private void initView(){
        btnGetCode = (MyButton) findViewById(R.id.btn_getcode);
        etAccount = (LoginEditText) findViewById(R.id.et_account);
        setLButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title-bar button closes this screen through AppManager.
                AppManager.getAppManager().finishActivity(mActivity);
            }
        });
    }

    private void initLogic(){
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the response handler below can pass this same value on to the
                // reset screen.
                final String phone = etAccount.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    ToastManager.showToastNow("请输入手机号码");
                }else {
                    RequestApi.doFindPassGetCode(FindPassGetCodeActivity.this, RequestUrlDef.API_MEMBER_FINDPASS_GETCODE, phone, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            setLoadingView();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            removeLoadingEmptyView();
                            // A failure and a non-"00" reply both restore the button label and
                            // make the button clickable again.
                            btnGetCode.setText(R.string.tip_get_code);
                            btnGetCode.setClickable(true);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Routes a failure that carries a JSON body to the string overload, so
                            // the same cleanup runs for both.
                            onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            removeLoadingEmptyView();
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(response.toString(),BaseResponse.class);
                            if("00".equals(baseResponse.getCode())){
                                // The phone number travels as an intent extra; the reset screen
                                // uses it for both the reset request and the resend request.
                                FindPassResetActivity.goToThisActivity(FindPassGetCodeActivity.this,phone);
                            }else {
                                ToastManager.showToast(baseResponse.getMessage());
                                btnGetCode.setText(R.string.tip_get_code);
                                btnGetCode.setClickable(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the screen with no extras, because the phone number is typed in here.
     */
    public static void goToThisActivity(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity,FindPassGetCodeActivity.class);
        activity.startActivity(intent);
    }

}
