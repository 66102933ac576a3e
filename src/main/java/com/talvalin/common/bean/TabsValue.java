/*
 * Bottom menu entries, each holding the string and drawable resource ids for its label, normal
 * icon and selected icon, plus whether the tab needs login. Only CART and ME require login.
 */
package com.talvalin.common.bean;

import com.talvalin.R;

/**
 * 首页底部的五个菜单，顺序即页面顺序：首页、最新揭晓、发现、清单、我的
 */
public enum TabsValue {

	/**
	 * ordinal() follows declaration order, so HOME is 0 and ME is 4; moving a constant changes its
	 * ordinal.
	 */
	HOME(R.string.main_tab_home, R.drawable.menu_index_normal, R.drawable.menu_index_selected, false),
	LATEST(R.string.main_tab_latest, R.drawable.menu_latest_normal, R.drawable.menu_latest_selected, false),
	DISCOVER(R.string.main_tab_discover, R.drawable.menu_discover_normal, R.drawable.menu_discover_selected, false),
	CART(R.string.main_tab_cart, R.drawable.menu_card_normal, R.drawable.menu_card_selected, true),
	ME(R.string.main_tab_me, R.drawable.menu_me_normal, R.drawable.menu_me_selected, true);

	/** 菜单名称 */
	private int resName;
	/** 未选中图标 */
	private int resIconOfNormal;
	/** 选中图标 */
	private int resIconOfSelected;
	/** 是否需要登录 */
	private boolean needLogin;

	/**
	 * Arguments in order: label, normal icon, selected icon, needLogin.
	 */
	private TabsValue(int resName, int resIconOfNormal, int resIconOfSelected, boolean needLogin) {
		this.resName = resName;
		this.resIconOfNormal = resIconOfNormal;
		this.resIconOfSelected = resIconOfSelected;
		this.needLogin = needLogin;
	}

	public int getResName() {
		return resName;
	}

	public int getResIconOfNormal() {
		return resIconOfNormal;
	}

	public int getResIconOfSelected() {
		return resIconOfSelected;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

}
