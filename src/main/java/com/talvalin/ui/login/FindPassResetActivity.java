/*
 * Second step of password recovery: it takes the phone number passed in the intent, plus a new
 * password and an SMS code, and asks the server to reset the password. A "00" reply carries a user
 * record, which is saved to UserPreferences before MainActivity opens. The get-code text view
 * requests a fresh code for the same phone. After a "00" reply to that request, a CountDownThread
 * posts one message per second to timeHandler, which updates the view on the main thread and keeps
 * it unclickable until the countdown ends.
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

public class FindPassResetActivity extends BaseActivity{
    private MyTextView tvGetCode;
    private LoginEditText etPass;
    private LoginEditText etSms;
    private MyButton btnRegister;
    /**
     * Set once in onCreate from the "phone" extra; it is null if the activity was started without
     * that extra.
     */
    private String phone;
    /**
     * Message codes for timeHandler: CHANGE_STATE shows the seconds left and blocks clicks, and
     * BACK_STATE restores the resend label and allows clicks again.
     */
    private static final int CHANGE_STATE = 1;
    private static final int BACK_STATE = 2;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read before the views are built; both request listeners send this value.
        phone = getIntent().getStringExtra("phone");
        setContentView(R.layout.activity_new_register_step2);
        setTitleName("重置密码");
        initView();
        initLogic();
    }

    private void initView(){
        tvGetCode = (MyTextView) findViewById(R.id.btn_getcode);
        etPass = (LoginEditText) findViewById(R.id.et_pass);
        etSms = (LoginEditText) findViewById(R.id.et_sms);
        btnRegister = (MyButton) findViewById(R.id.btn_register);
        // The layout is shared with the registration step, so its submit button is relabelled for
        // the reset flow.
        btnRegister.setText("重置密码");

        setLButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(mActivity);
            }
        });
    }

    private void initLogic(){
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPass.getText().toString();
                String sms = etSms.getText().toString();
                // The password is checked before the code, so when both are empty only the
                // password toast appears; nothing else is validated locally.
                if(TextUtils.isEmpty(password)){
                    ToastManager.showToast("请输入您的密码");
                }else if(TextUtils.isEmpty(sms)){
                    ToastManager.showToast("请输入验证码");
                }else {
                    RequestApi.doFindPassReset(FindPassResetActivity.this, RequestUrlDef.API_MEMBER_FINDPASS_RESET, phone, password, sms, new JsonHttpResponseHandler() {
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
                            Gson gson = new Gson();
                            UserLoginResponse userResponse = gson.fromJson(response.toString(), UserLoginResponse.class);
                            if("00".equals(userResponse.getCode())){
                                UserModel userModel = userResponse.getResult();
                                // The user record from the reply is stored before navigating, so
                                // code that reads UserPreferences afterwards finds it.
                                UserPreferences.getInstance(FindPassResetActivity.this).setUserModel(userModel);
                                MainActivity.goToThisActivity(FindPassResetActivity.this,0);
                            }else {
                                ToastManager.showToast(userResponse.getMessage());
                            }
                        }
                    });
                }
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestApi.doFindPassGetCode(FindPassResetActivity.this, RequestUrlDef.API_MEMBER_FINDPASS_GETCODE, phone, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        setLoadingView();
                        // Disabled as soon as the request starts, so a second tap cannot send a
                        // duplicate request while this one is in flight.
                        tvGetCode.setClickable(false);
                        tvGetCode.setText("正在获取");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        removeLoadingEmptyView();
                        // On failure the view returns to the resend label at once, with no
                        // countdown.
                        tvGetCode.setText(R.string.tip_get_code_repeat);
                        tvGetCode.setClickable(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        removeLoadingEmptyView();
                        Gson gson = new Gson();
                        BaseResponse baseResponse = gson.fromJson(response.toString(), BaseResponse.class);
                        if("00".equals(baseResponse.getCode())){
                            // The countdown starts only after the server accepts the request; the
                            // view stays unclickable from onStart until BACK_STATE arrives.
                            new Thread(new CountDownThread()).start();
                        }else {
                            ToastManager.showToast(baseResponse.getMessage());
                            tvGetCode.setText(R.string.tip_get_code_repeat);
                            tvGetCode.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * update tvGetCode even though the messages come from the countdown thread.
     */
    private Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_STATE:
                    // msg.obj carries the remaining seconds as an Integer; for example, 42
                    // produces the label ending in (42s).
                    tvGetCode.setText("重新获取("+msg.obj+"s)");
                    tvGetCode.setClickable(false);
                    break;
                case BACK_STATE:
                    tvGetCode.setText(R.string.tip_get_code_repeat);
                    tvGetCode.setClickable(true);
                    break;
            }
        }
    };

    // Counts down from 60 seconds, then lets the user request a new code
    class CountDownThread implements Runnable{
        @Override
        public void run() {
            // Runs 61 steps from 60 down to 0, sending each value before sleeping one second, so
            // the label reaches 0s and BACK_STATE follows about 61 seconds after the start.
            for (int time=60;time>=0;time--) {
                Message msg = new Message();
                msg.what = CHANGE_STATE;
                msg.obj = time;
                timeHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after the final sleep, so the 0s label stays visible for one second
                // before the resend label returns.
                if(time==0){
                    Message msg1 = new Message();
                    msg1.what = BACK_STATE;
                    timeHandler.sendMessage(msg1);
                }
            }

        }
    }

    /**
     * onCreate needs the phone extra; FindPassGetCodeActivity passes the number the user entered.
     */
    public static void goToThisActivity(Activity activity,String phone){
        Intent intent = new Intent();
        intent.putExtra("phone",phone);
        intent.setClass(activity,FindPassResetActivity.class);
        activity.startActivity(intent);
    }
}
