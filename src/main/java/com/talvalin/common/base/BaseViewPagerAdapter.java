/*
 * Pager adapter over a List in which each page's view comes from the subclass's bindView, and that
 * view also serves as the page's key. instantiateItem adds the new view to the container and
 * returns it, isViewFromObject matches by identity, and destroyItem removes that same view.
 */
package com.talvalin.common.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 适配器基类：每页由子类的 bindView 创建
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {

	protected Context mContext;

	private List<T> mList;

	public BaseViewPagerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 创建第 position 页的视图
	 */
	public abstract View bindView(int position);

	public T getItem(int position) {
		return mList.get(position);
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// bindView runs each time a page is instantiated, so a page that was destroyed and later
		// recreated gets a new view.
		View view = bindView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
