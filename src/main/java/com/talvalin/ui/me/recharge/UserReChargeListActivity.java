/*
 * Shows the recharge history screen: a title bar whose back button closes the screen through
 * AppManager, and a RechargeFragment placed in the content layout.
 */
package com.talvalin.ui.me.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.util.AppManager;

/**
 * 充值记录，内容为 RechargeFragment
 */
public class UserReChargeListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_list);

		setTitleName("充值记录");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		// 重建时 FragmentManager 会自己恢复已添加的 fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, new RechargeFragment()).commit();
		}
	}

	/**
	 * Starts this screen from the given activity with no extras.
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserReChargeListActivity.class);
		activity.startActivity(intent);
	}
}
