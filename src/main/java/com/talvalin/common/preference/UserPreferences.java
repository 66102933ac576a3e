/*
 * Stores the logged-in user's id, name, session, avatar and cookie, plus a first-launch flag, in
 * the preference store named config through the BasePreferences accessors. setUserModel and
 * getUserModel move four of these fields between a UserModel and the store; the cookie and the
 * first-launch flag are handled on their own. Setters skip empty strings and a zero id, so values
 * already stored are kept, and string getters return null for missing or empty values.
 */
package com.talvalin.common.preference;

import android.content.Context;
import android.text.TextUtils;

import com.talvalin.common.bean.UserModel;

/**
 * 
 * 用户信息保存
 * 
 */
public class UserPreferences extends BasePreferences {

    public static final String PREFS_KEY_IS_FIRST_ENTER_APP_FLAG = "key_is_first_enter_app_flag";
    public static final String PREFS_KEY_CUR_USER_ID = "userId";
    public static final String PREFS_KEY_CUR_COOKIE = "cookie";
    public static final String PREFS_KEY_CUR_USERNAME = "username";
    public static final String PREFS_KEY_CUR_SESSION_ID = "sessionId";
    public static final String PREFS_KEY_CUR_HEAD_IMAGE = "headImage";
    public static final String PREFS_KEY_CUR_NICKNAME = "nickname";
    public static final String PREFS_KEY_CUR_IS_LOCK = "isLock";  
    public static final String PREFS_KEY_CUR_IS_SHARE = "isShare";  

    private static final String PREFS_KEY_PREFIX = "key_";

    private static UserPreferences mInstance;

    private String PREF_NAME_USER = "config";

    /**
     * Public, so callers can build instances beside the one from getInstance; each one sets
     * mContext.
     */
    public UserPreferences(Context context) {
        mContext = context;
    }

    /**
     * Since each setter skips empty values, a model with a null sessionId leaves the previous
     * session stored; userModel must not be null.
     */
    public void setUserModel(UserModel userModel) {
    	this.setUserId(userModel.getId());
    	this.setUsername(userModel.getUsername());
    	this.setSessionId(userModel.getSessionId());
    	this.setHeadImage(userModel.getHeadImage());
    }
    
    /**
     * Builds a fresh UserModel on each call; with nothing stored it has id 0 and null strings.
     */
    public UserModel getUserModel() {
    	UserModel userModel = new UserModel();
    	userModel.setId(getUserId());
    	userModel.setUsername(getUsername());
    	userModel.setSessionId(getSessionId());
    	userModel.setHeadImage(getHeadImage());
    	return userModel;
    }
    
    @Override
    protected String getPreferenceName() {
        return PREF_NAME_USER;
    }

    /**
     * Synchronized, so concurrent first calls share one instance; any later Context argument is
     * ignored.
     */
    public static synchronized UserPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserPreferences(context);
        }
        return mInstance;
    }
    
    public boolean isFirstEnterAppVer() {
		// Defaults to true, so a fresh install reads as a first entry until false is stored
		// through setFirstEnterAppVer.
		return getBoolean(PREFS_KEY_IS_FIRST_ENTER_APP_FLAG, true);
	}
	
	public void setFirstEnterAppVer(boolean isEnterApp) {
		setBoolean(PREFS_KEY_IS_FIRST_ENTER_APP_FLAG, isEnterApp);
	}
    
    public void setUserId(int userId) {
		// Zero is the no-user value that getUserId returns by default, so it is never written, and
		// this setter cannot reset a stored id to 0.
		if (userId != 0) {
			setInt(PREFS_KEY_CUR_USER_ID, userId);
		}
    }
    
    public int getUserId() {
        return getInt(PREFS_KEY_CUR_USER_ID, 0);
    }
    
    public void setCookie(String cookie) {
    	if (TextUtils.isEmpty(cookie) == false) {
            setString(PREFS_KEY_CUR_COOKIE, cookie);
        }
    }
    
    public String getCookie() {
    	// An empty stored string becomes null, so callers test only for null.
    	String cookie = getString(PREFS_KEY_CUR_COOKIE, null);
    	if (TextUtils.isEmpty(cookie)) {
    		cookie = null;
    	}
    	return cookie;
    }
    
    public void setUsername(String username) {
        if (TextUtils.isEmpty(username) == false) {
            setString(PREFS_KEY_CUR_USERNAME, username);
        }
    }

    public String getUsername() {
        String username = getString(PREFS_KEY_CUR_USERNAME, null);
        if (TextUtils.isEmpty(username)) {
        	username = null;
        }
        return username;
    }
    
    public void setSessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId) == false) {
            setString(PREFS_KEY_CUR_SESSION_ID, sessionId);
        }
    }

    public String getSessionId() {
    	String sessionId = getString(PREFS_KEY_CUR_SESSION_ID, null);
        if (TextUtils.isEmpty(sessionId)) {
        	sessionId = null;
        }
        return sessionId;
    }
    
    public void setHeadImage(String headImage) {
        if (TextUtils.isEmpty(headImage) == false) {
            setString(PREFS_KEY_CUR_HEAD_IMAGE, headImage);
        }
    }

    public String getHeadImage() {
    	String headImage = getString(PREFS_KEY_CUR_HEAD_IMAGE, null);
        if (TextUtils.isEmpty(headImage)) {
        	headImage = null;
        }
        return headImage;
    }
}
