package com.talvalin.ui.cart;

/**
 * Cart row actions, each identified by the row's adapter position p.
 */
public interface CartCallback {
	public void add(int p);
	public void desc(int p);
	public void setNum(int p, int number);
	public void reSelect(int p);
}
