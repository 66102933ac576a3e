/*
 * Callback with empty login and register hooks, so a subclass overrides only the one its request
 * triggers.
 */
package com.talvalin.common.request;

public abstract class LoginCallback {
	
	public void login(String result){}
	
	public void register(String result){}
}
