/*
 * Caches app data as strings in the preference store named datacache, through the setString,
 * getString and remove calls inherited from BasePreferences. Each set method ignores null or empty
 * input, so a setter only replaces a cached value and never blanks it. Most getters turn an empty
 * value into null; three of them first fall back to an XML default read from assets, and four
 * decode stored JSON with Gson into maps or lists. The cart is one JSON map from an
 * activeId-periods key to a quantity, which addCart and clearCart rewrite as a whole and
 * getCartMap reads back.
 */
package com.talvalin.common.preference;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvalin.common.bean.Notify;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.util.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据缓存设置
 */
public class DataCachePreference extends BasePreferences {
	/**
	 * Single shared instance created lazily by getInstance; it keeps the Context from the first
	 * call.
	 */
	private static DataCachePreference mInstatnce;
	
	private String PREF_NAME_DATA_CACHE	= "datacache";
	
	/**
	 * 过滤器缓存
	 */
	private static final String PREFS_KEY_PARTY_FILTER = "partyfilter";
	
	/**
	 * 搜索缓存
	 */
	private static final String PREFS_KEY_PARTY_SEARCH = "partysearch";
	
	/**
	 * 城市列表缓存
	 */
	private static final String PREFS_KEY_CITY_LIST = "citylist";
	
	/**
	 * 关注数
	 */
	private static final String PREFS_KEY_PARTY_FOLLOW_COUNT = "followcount";
	
	/**
	 * 我的关注
	 */
	private static final String PREFS_KEY_PARTY_MY_FOLLOW = "myFollow";
	
	/**
	 * 第一页列表缓存
	 */
	private static final String PREFS_KEY_PARTY_LIST_PAGEONE = "partylistpageone";
	
	/**
	 * 搜索记录
	 */
	private static final String PREFS_KEY_PARTY_SEARCH_HISTORY = "partysearchhistory";
	
	/**
	 * 购物车缓存
	 */
	private static final String PREFS_KEY_CART_MAP = "cartMap";
	
	/**
	 * 主界面红点
	 */
	private static final String PREFS_KEY_MAIN_REDPOINT = "mainredpoint";
	
	/**
	 * 主功能图标列表
	 */
	private static final String PREFS_KEY_ICON_LIST = "iconlist";
	
	/**
	 * 最新公告
	 */
	private static final String PREFS_KEY_NOTIFY_LIST = "notifyList2";
	
	/**
	 * Private, so instances come only from getInstance; mContext is inherited and is also used for
	 * asset reads.
	 */
	private DataCachePreference(Context context) {
        mContext = context;
    }
	

	@Override
	protected String getPreferenceName() {
		return PREF_NAME_DATA_CACHE;
	}

	/**
	 * Creates the instance on the first call and returns it afterwards, ignoring any later Context
	 * argument.
	 */
	public static DataCachePreference getInstance(Context context) {
        if (mInstatnce == null) {
            mInstatnce = new DataCachePreference(context);
        }
        return mInstatnce;
    }
	
	/**
	 * 设置过滤器字符串
	 */
	public void setPartyFilter(String partyfilter) {
		// Empty input is dropped rather than stored, so this setter cannot clear the cached
		// filter.
		if (TextUtils.isEmpty(partyfilter)==false) {
			setString(PREFS_KEY_PARTY_FILTER, partyfilter);
		}
	}
	
	/**
	 * 获取过滤器字符串，无缓存时读取assets中的默认值
	 * 
	 * @return 字符串
	 */
	public String getPartyFilter() {
		// With nothing cached, the asset partyfilter_default.xml is read instead; if that also
		// comes back null or empty, the method returns null.
		String partyfilter = getString(PREFS_KEY_PARTY_FILTER);
		if (TextUtils.isEmpty(partyfilter)) {
			partyfilter = FileUtils.getFileFromAssets(mContext, "partyfilter_default.xml");
			if (TextUtils.isEmpty(partyfilter)) {
				partyfilter = null;
			}
		}
		return partyfilter;
	}
	
	/**
	 * 设置搜索字符串
	 */
	public void setPartySearch(String partySearch) {
		if (TextUtils.isEmpty(partySearch)==false) {
			setString(PREFS_KEY_PARTY_SEARCH, partySearch);
		}
	}
	
	/**
	 * 获取搜索字符串，无缓存时读取assets中的默认值
	 * 
	 * @return 字符串
	 */
	public String getPartySearch() {
		// Same cache-then-asset fallback as getPartyFilter, using partysearch_default.xml.
		String partySearch = getString(PREFS_KEY_PARTY_SEARCH);
		if (TextUtils.isEmpty(partySearch)) {
			partySearch = FileUtils.getFileFromAssets(mContext, "partysearch_default.xml");
			if (TextUtils.isEmpty(partySearch)) {
				partySearch = null;
			}
		}
		return partySearch;
	}
	
	/**
	 * 设置城市列表
	 */
	public void setCityList(String citylist) {
		if (TextUtils.isEmpty(citylist)==false) {
			setString(PREFS_KEY_CITY_LIST, citylist);
		}
	}
	
	/**
	 * 获取城市列表，无缓存时读取assets中的默认值
	 * 
	 * @return 字符串
	 */
	public String getCityList() {
		// Same cache-then-asset fallback, using citylist_default.xml.
		String citylist = getString(PREFS_KEY_CITY_LIST);
		if (TextUtils.isEmpty(citylist)) {
			citylist = FileUtils.getFileFromAssets(mContext, "citylist_default.xml");
			if (TextUtils.isEmpty(citylist)) {
				citylist = null;
			}
		}
		return citylist;
	}
	
	/**
	 * 设置关注数
	 */
	public void setFollowCount(String jsonString) {
		if (TextUtils.isEmpty(jsonString)==false) {
			setString(PREFS_KEY_PARTY_FOLLOW_COUNT, jsonString);
		}
	}
	
	/**
	 * 获取关注数
	 * 
	 * @return JSON字符串，无缓存时为null
	 */
	public String getFollowCount() {
		// There is no asset fallback here, and an empty stored value is turned into null, so
		// callers test only for null.
		String jsonString = getString(PREFS_KEY_PARTY_FOLLOW_COUNT);
		if (TextUtils.isEmpty(jsonString)) {
			jsonString = null;
		} 
		return jsonString;
	}
	
	/**
	 * 设置我的关注
	 */
	public void setMyFollow(String jsonString) {
		if (TextUtils.isEmpty(jsonString)==false) {
			setString(PREFS_KEY_PARTY_MY_FOLLOW, jsonString);
		}
	}
	
	/**
	 * 获取我的关注
	 * 
	 * @return JSON字符串，无缓存时为null
	 */
	public String getMyFollow() {
		String jsonString = getString(PREFS_KEY_PARTY_MY_FOLLOW);
		if (TextUtils.isEmpty(jsonString)) {
			jsonString = null;
		}
		return jsonString;
	}
	
	/**
	 * 设置第一页列表
	 */
	public void setPartyListPageone(String partylistpageone) {
		if (TextUtils.isEmpty(partylistpageone)==false) {
			setString(PREFS_KEY_PARTY_LIST_PAGEONE, partylistpageone);
		}
	}
	
	/**
	 * 获取第一页列表
	 */
	public String getPartyListPageone() {
		String partylistpageone = getString(PREFS_KEY_PARTY_LIST_PAGEONE);
		if (TextUtils.isEmpty(partylistpageone)) {
			partylistpageone = null;
		}
		return partylistpageone;
	}
	
	/**
	 * 设置搜索历史记录
	 */
	public void setPartySearchHistory(String partySearchHistory) {
		if (TextUtils.isEmpty(partySearchHistory) == false) {
			setString(PREFS_KEY_PARTY_SEARCH_HISTORY, partySearchHistory);
		}
	}
	
	/**
	 * 获取搜索历史记录
	 */
	public Map<String, String> getPartySearchHistroy() {
		// A fresh Gson parses the value on each call; malformed JSON in the store makes fromJson
		// throw JsonSyntaxException, which is not caught here.
		String searchHistory = getString(PREFS_KEY_PARTY_SEARCH_HISTORY);
		Map<String, String> map = null;
		if (TextUtils.isEmpty(searchHistory)) {
			map = null;
		} else {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			// The anonymous TypeToken subclass keeps the generic type Map<String, String>, so Gson
			// builds typed entries instead of a raw map.
			map = g.fromJson(searchHistory, new TypeToken<Map<String, String>>() {
			}.getType());
		}
		return map;
	}
	
	/**
	 * 设置主功能图标列表字符串
	 * 
	 * @param iconListString
	 */
	public void setIconList(String iconListString) {
		if (TextUtils.isEmpty(iconListString) == false) {
			setString(PREFS_KEY_ICON_LIST, iconListString);
		}
	}
	
	/**
	 * 获取主功能图标列表
	 * 
	 * @return 主功能图标列表
	 */
	public List<PictureAndTextBtnModel> getIconList() {
		String iconListString = getString(PREFS_KEY_ICON_LIST);
		List<PictureAndTextBtnModel> list = null;
		if (TextUtils.isEmpty(iconListString)) {
			list = null;
		} else {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			// A stored empty JSON array decodes to an empty list, not null; null comes back only
			// when nothing is cached.
			list = g.fromJson(iconListString, new TypeToken<List<PictureAndTextBtnModel>>() {
			}.getType());
		}
		return list;
	}
	
	/**
	 * 设置最新公告
	 * 
	 * @param notifyString
	 */
	public void setNotifyList(String notifyString) {
		if (TextUtils.isEmpty(notifyString) == false) {
			setString(PREFS_KEY_NOTIFY_LIST, notifyString);
		}
	}
	
	/**
	 * 获取最新公告
	 * 
	 * @return 公告列表，无缓存时为null
	 */
	public List<Notify> getNotifyList() {
		String notifyString = getString(PREFS_KEY_NOTIFY_LIST);
		List<Notify> list = null;
		if (TextUtils.isEmpty(notifyString)) {
			list = null;
		} else {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			list = g.fromJson(notifyString, new TypeToken<List<Notify>>() {
			}.getType());
		}
		return list;
	}
	
	/**
	 * 增加产品进购物车
	 * 
	 * @param activeId
	 * @param periods
	 * @param number
	 * @return 增加后的购物车中产品种类
	 */
	public int addCart(String activeId, String periods, Integer number) {
		// getCartMap never returns null for a missing value, so map is null here only if the
		// stored JSON was the literal null.
		Map<String,Integer> map = getCartMap();
		if (map == null) {
			map = new HashMap<String,Integer>();
		}
		// If either id is empty, the method returns the current number of distinct entries and
		// writes nothing.
		int count = map.size();
		if (TextUtils.isEmpty(activeId) || TextUtils.isEmpty(periods)) {
			return count;
		}
		// Example: activeId 12, periods 3 and number 2 give key 12-3; adding 5 more later stores 7
		// under that same key, so the returned size counts distinct products, not units.
		String key = activeId + "-" + periods;
		Integer oldNumber = map.get(key);
		if (oldNumber == null) {
			map.put(key, number);
		} else {
			// Adding to an existing key unboxes number, so a null number throws
			// NullPointerException here, while a new key simply stores the null.
			map.put(key, number + oldNumber);
		}
		String jsonString = new Gson().toJson(map);
		setString(PREFS_KEY_CART_MAP, jsonString);
		return map.size();
	}

	/**
	 * 获取购物车
	 * 
	 * @return 购物车，无缓存时为空Map
	 */
	public Map<String,Integer> getCartMap() {
		// Returns a new, writable HashMap when nothing is cached, so callers can add to the result
		// without a null check.
		String mapString = getString(PREFS_KEY_CART_MAP);
		Map<String,Integer> map = null;
		if (TextUtils.isEmpty(mapString)) {
			map = new HashMap<String,Integer>();
		} else {
			GsonBuilder gb = new GsonBuilder();
			Gson g = gb.create();
			map = g.fromJson(mapString, new TypeToken<Map<String,Integer>>() {
			}.getType());
		}
		return map;
	}
	
	/**
	 * 清空购物车
	 */
	public void clearCart() {
		// Writes the JSON of an empty map rather than removing the key, so getCartMap then decodes
		// an empty map.
		Map<String,Integer> map = new HashMap<String,Integer>();
		String jsonString = new Gson().toJson(map);
		setString(PREFS_KEY_CART_MAP, jsonString);
	}
	
	/**
	 * Deletes the key outright, unlike clearCart, which writes an empty map.
	 */
	public void clearPartySearchHistory() {
		remove(PREFS_KEY_PARTY_SEARCH_HISTORY);
	}
}
