/*
 * Shows the splash layout, waits three seconds on a CountDownTimer, then clears DataManager's
 * shared navigation target and picks the next screen with a switch on a fixed integer. The timer
 * starts from onCreate and is cancelled in onDestroy, so a destroyed splash does not navigate.
 */
package com.talvalin.ui;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.talvalin.R;
import com.talvalin.TestActivity;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.data.DataManager;
import com.talvalin.common.request.UpdateManager;
import com.talvalin.common.util.AppLog;
import com.talvalin.common.util.AppManager;
import com.talvalin.ui.cart.CartPayActivity;
import com.talvalin.ui.goods.TenyuanActivity;
import com.talvalin.ui.homepage.HomePageActivity;
import com.talvalin.ui.index.MainActivity;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.PrizeAndShareActivity;
import com.talvalin.ui.me.UserBalanceActivity;
import com.talvalin.ui.me.UserShareActivity;
import com.talvalin.ui.me.address.AddressListActivity;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Set in initData during onCreate; onDestroy relies on it being non-null.
	 */
	private CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initData();
	}
	
	/**
	 * <p>Description：	页面布局初始化方法</p> 
	 */
	private void initData() {
		UpdateManager.getInstance(SplashActivity.this).initIconBtnList(mContext);
		// onFinish fires once after 3000 ms; the 1000 ms ticks do nothing, so only the end of the
		// countdown matters.
		timer = new CountDownTimer(3000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				try {
					//启动之前先清空DataManager的TargetActivity
					clearTargetData();
					// 调试用的目标页面编号，未匹配时进入首页
					int debugTarget = 1167;
					// Tracing 1167: none of the case labels 0 to 17 match, so control goes to
					// default.
					switch (debugTarget) {
					case 0:
						break;
					case 1:
						UserShareActivity.goToThisActivity(SplashActivity.this);
						break;
					case 2:
						break;
					case 5:
						LoginActivity.goToThisActivity(SplashActivity.this);
						break;
					case 6:
						
						break;
					case 7:
						AddressListActivity.goToThisActivity(SplashActivity.this);
						break;
					case 8:
						AppSettingActivity.goToThisActivity(SplashActivity.this);
						break;
					case 9:
						UserBalanceActivity.goToThisActivity(mActivity);
						break;
					case 10:
						CartPayActivity.goToThisActivity(mActivity);
						break;
					case 11:

						break;
					case 12:
						SearchActivity.goToThisActivity(mActivity);
						break;
					case 13:
						PrizeAndShareActivity.goToThisActivity(mActivity, 1);
						break;
					case 14:
						HomePageActivity.goToThisActivity(mActivity, "10007", 0);
						break;
					case 15:
						WebViewActivity.goToThisActivity(mContext, "http://prev01.m.shop.example/user/detail", "测试后台");
						break;
					case 16:
						TestActivity.goToThisActivity(mActivity);
						break;
					case 17:
						TenyuanActivity.goToThisActivity(mActivity, "十元专区");
						break;
					// Only this branch and the catch below finish the splash; the numbered cases
					// leave it running beneath the new screen.
					default:
						MainActivity.goToThisActivity(SplashActivity.this,0);
						AppManager.getAppManager().finishActivity(SplashActivity.this);
						break;
					}
				} catch (Exception e) {
					// An exception during navigation still closes the splash, so the user is not
					// left on it.
					e.printStackTrace();
					AppManager.getAppManager().finishActivity(SplashActivity.this);
				}
			}
			
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending countdown so onFinish cannot start a screen from a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 
	 * <p>Description 启动新的Activity之前,清空DataManager中的TargetActivity</p> 
	 */
	private void clearTargetData(){
		// Resets the target tab to -1 and both string targets to empty; a failure is only logged
		// and does not block navigation.
		try {
			DataManager.TargetActivityTabIndex = -1;
			DataManager.TargetActivity = "";
			DataManager.TargetParams = "";
		} catch (Exception e) {
			AppLog.e("clearTargetActivity="+e.toString());
		}
	}
}
