package com.talvalin.ui.cart;

/**
 * Cart row actions, each identified by the row's adapter position.
 */
public interface CartCallback {
	public void add(int position);
	public void desc(int position);
	public void setNum(int position, int number);
	public void reSelect(int position);
}
