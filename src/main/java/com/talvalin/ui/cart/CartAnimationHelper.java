/*
 * Animates a view along a curved path between two window coordinates while shrinking it, inside a
 * transparent full-window FrameLayout attached once to the activity's decor view. The view is
 * added at the start point, runs an 800 ms set of one scale and two translations, then is hidden
 * and removed.
 */
package com.talvalin.ui.cart;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 加入购物车动画：商品图片沿抛物线飞向购物车角标
 */
public class CartAnimationHelper {

	private Activity mActivity;

	/** 铺满窗口的透明动画层，不拦截点击 */
	private FrameLayout animLayout;

	public CartAnimationHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 把 v 放在窗口坐标 startLoc 处，飞到 endLoc 后移除；v 的 LayoutParams 给出大小
	 */
	public void setTranslateAnim(final View v, int[] startLoc, int[] endLoc) {
		// The layer is created on first use and reused for every later animation of this helper.
		if (animLayout == null) {
			animLayout = new FrameLayout(mActivity);
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(animLayout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// v must carry LayoutParams for its size and have no parent yet, or this line or addView
		// throws.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(v.getLayoutParams().width, v.getLayoutParams().height);
		lp.leftMargin = startLoc[0];
		lp.topMargin = startLoc[1];
		animLayout.addView(v, lp);

		// 横向匀速、纵向加速，合成抛物线，同时缩小
		TranslateAnimation translateX = new TranslateAnimation(0, endLoc[0] - startLoc[0], 0, 0);
		translateX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateY = new TranslateAnimation(0, 0, 0, endLoc[1] - startLoc[1]);
		translateY.setInterpolator(new AccelerateInterpolator());
		// false lets each child keep its own interpolator instead of one shared interpolator.
		AnimationSet set = new AnimationSet(false);
		// Scales toward 10% around the view's top-left corner, since no pivot is given.
		set.addAnimation(new ScaleAnimation(1f, 0.1f, 1f, 0.1f));
		set.addAnimation(translateX);
		set.addAnimation(translateY);
		set.setDuration(800);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden first so it does not reappear at its start position before the posted
				// removal runs.
				v.setVisibility(View.GONE);
				// 不能在绘制过程中移除子视图
				animLayout.post(new Runnable() {
					@Override
					public void run() {
						animLayout.removeView(v);
					}
				});
			}
		});
		v.startAnimation(set);
	}
}
