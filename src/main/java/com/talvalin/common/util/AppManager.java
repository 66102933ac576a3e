/*
 * Keeps a process-wide stack of activities that callers push and pop, so screens can be finished
 * one at a time, by class, all at once, or all except the main screen. The stack and the singleton
 * are both static, so every reference shares the same state. skipPageIfLogin gates a tab switch on
 * login, then runs finishAllActivityExceptMainAndSkipPage, which either reuses the live
 * MainActivity or reopens it on the chosen tab.
 */
package com.talvalin.common.util;

import android.app.Activity;
import android.content.Context;

import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.TabsValue;
import com.talvalin.common.iface.ResultCallBack;
import com.talvalin.ui.index.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理，用于结束单个、全部或除主界面外的界面
 */
public class AppManager {

	/**
	 * Entries stay here until removeActivity, finishActivity or finishAllActivity takes them out.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 入栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 出栈，不结束界面
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 出栈并结束界面
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 出栈并结束 cls 的全部界面
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from activityStack inside the loop,
		// which would make the live stack's iterator throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Exact class match, so subclasses of cls are not finished.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束全部界面
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Cleared here because the loop only finishes activities without removing them from the
		// stack.
		activityStack.clear();
	}

	/**
	 * 退出应用：结束全部界面（不结束进程）
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}

	/**
	 * 结束除主界面外的全部界面，并让主界面显示第 tab 页（0首页 1最新揭晓 2发现 3购物车 4我的）；
	 * 主界面已不在时重新打开它
	 */
	public void finishAllActivityExceptMainAndSkipPage(int tab) {
		MainActivity main = MainActivity.instance;
		// The static MainActivity.instance counts as gone if it is finishing or no longer tracked
		// in the stack.
		if (main != null && (main.isFinishing() || !activityStack.contains(main))) {
			main = null;
		}
		// With no live main screen, it is reopened from the most recent activity before the others
		// are finished, so it starts from an activity that still exists; on an empty stack nothing
		// is opened.
		if (main == null && !activityStack.isEmpty()) {
			MainActivity.goToThisActivity(activityStack.lastElement(), tab);
		}
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Every MainActivity in the stack is kept, including a finishing one rejected above.
			if (!(activity instanceof MainActivity)) {
				finishActivity(activity);
			}
		}
		// A reused main screen just switches its pager; a reopened one receives tab through
		// goToThisActivity.
		if (main != null) {
			main.showViewPager(tab);
		}
	}

	/**
	 * 底部菜单跳到主界面第 tab 页：和主界面的底部菜单一样，需要登录的页面先检查登录，登录成功后再跳转
	 */
	public void skipPageIfLogin(BaseActivity activity, final int tab) {
		ResultCallBack callback = new ResultCallBack() {
			@Override
			public void callBackResult(boolean result) {
				if (result) {
					finishAllActivityExceptMainAndSkipPage(tab);
				}
			}
		};
		// Tabs that need no login switch at once; otherwise ifLogin returning true switches at
		// once, and returning false leaves the switch to the callback when it reports true. tab
		// indexes TabsValue.values(), so an out-of-range tab throws
		// ArrayIndexOutOfBoundsException.
		if (!TabsValue.values()[tab].isNeedLogin() || activity.ifLogin(callback)) {
			finishAllActivityExceptMainAndSkipPage(tab);
		}
	}
}
