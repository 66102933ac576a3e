/*
 * Shows how much was recharged, read from the rechargeAmount extra that goToThisActivity sets. It
 * has a back button and a second button that leaves through AppManager.
 */
package com.talvalin.ui.me.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.custom.view.MyButton;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.util.AppManager;

/**
 * 充值结果：显示充值金额，可回到首页
 */
public class UserRechargeResultActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_result);

		setTitleName("充值结果");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		MyTextView tvDesc = (MyTextView) findViewById(R.id.tv_desc);
		// The amount is shown exactly as the caller passed it, as text between the two words; no
		// formatting or number check happens here.
		tvDesc.setText("成功充值" + getIntent().getStringExtra("rechargeAmount") + "元");
		MyButton btnGotoHome = (MyButton) findViewById(R.id.btn_goto_home);
		btnGotoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This closes more than this screen, unlike the back button, which only finishes
				// this activity.
				AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(0);
			}
		});
	}

	public static void goToThisActivity(Activity activity, String rechargeAmount) {
		Intent intent = new Intent();
		intent.setClass(activity, UserRechargeResultActivity.class);
		intent.putExtra("rechargeAmount", rechargeAmount);
		activity.startActivity(intent);
	}
}
