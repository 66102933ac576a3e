/*
 * Builds each server call by putting its arguments into a TreeMap, signing that map with
 * SiteSignUtil in getRequestParam, and posting the resulting RequestParams. Most methods go
 * through HttpHelper.doPostBody, which sends a JSON body with user headers and ties the request to
 * the Context. doAddRecharge, doRechargeCheck and validRegisterCode use the form-encoded
 * HttpHelper.doPost instead. The TreeMap keeps keys in ascending order, so the map given to
 * makeSign has the same order whatever order the puts were made in. Optional arguments are left
 * out of the map entirely, which keeps them out of the signature too.
 */
package com.talvalin.common.request;

import android.content.Context;
import android.text.TextUtils;

import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.util.SiteSignUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RequestApi {


    /**
     * With no arguments the map is empty, so the body carries only the sign computed from an empty
     * map.
     */
    public static void doInitIcon(Context context,String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    /**
     * Like doInitIcon, this sends no arguments, only the sign.
     */
    public static void doNotifyList(Context context,String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    public static void doSliderList(Context context,String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    /**
     * aid and periods arrive here as strings and are put as given, unlike doGoodsDetail, which
     * takes them as ints.
     */
    public static void doAnnResult(Context context,String url,String aid,String periods,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("aid", aid);
        parameters.put("periods", periods);
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    public static void doAppVersion(Context context,String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    /**
     * The number goes under the key phone here, but under mobile in the find-password calls.
     */
    public static void doRegisterGetCode(Context context,String url,String phone,
                                         JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("phone", phone);

        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * Uses the key mobile, the same key doFindPassReset uses.
     */
    public static void doFindPassGetCode(Context context,String url,String mobile,
            JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("mobile", mobile);

        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    
    /**
     * Sends the new password in the signed JSON body together with the SMS code.
     */
    public static void doFindPassReset(Context context,String url,String mobile,
    		String password,String smsCode,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("mobile", mobile);
        parameters.put("password", password);
        parameters.put("smsCode", smsCode);
        

        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doInfoRedList(Context context,String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doGoodsCategoryList(Context context, String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doSearchKeywordList(Context context,String url,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);

        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * Keys sort as catId, keyword, orderby, pageIndex, pageSize. For example, with keyword null or
     * empty, categoryId 3, orderId 1, page 1 and page size 20, the map holds catId=3, orderby=1,
     * pageIndex=1, pageSize=20. In that case keyword appears in neither the body nor the
     * signature.
     */
    public static void doGoodsList(Context context,String url,
                                   String keyword, int categoryId, int orderId,
                                   int pageNo, int pageSize,
                                   JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("catId", String.valueOf(categoryId));
        parameters.put("orderby", String.valueOf(orderId));
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(pageSize));
        if ( !TextUtils.isEmpty(keyword)) {
            parameters.put("keyword", keyword);
        }
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doGoodsDetail(Context context,String url,
                                      int activeId, int periods,
                                      JsonHttpResponseHandler handler) {
        // url must be a format template taking two integers: "goods/%d/%d" with 12 and 3 gives
        // "goods/12/3". A template with more placeholders throws MissingFormatArgumentException.
        // The ids travel in the path, so the body carries only the sign of an empty map.
        String newurl = String.format(url, activeId, periods);
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(newurl), params, handler);
    }

    public static void doGoodsRecord(Context context,String url,
                                     int activeId, int periods,
                                     int recordId, int pageNo, int pageSize,
                                     JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("periods", String.valueOf(periods));
        parameters.put("aid", String.valueOf(activeId));
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(pageSize));
        // A recordId of 0 means no id filter, so id is left out.
        if ( recordId != 0) {
            parameters.put("id", String.valueOf(recordId));
        }
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * Only the paging fields are sent.
     */
    public static void doTenyuanList(Context context,String url,int pageNo, int pageSize,
            JsonHttpResponseHandler handler) {
    	SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(pageSize));
        
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }


    /**
     * Page size is fixed at 10, with no parameter to change it, and userId is sent under the key
     * uid.
     */
    public static void doVipRecordList(Context context,String url, int userId, String vipType, String orderType,int pageNo,JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", "10");
        parameters.put("uid", String.valueOf(userId));
        parameters.put("type", vipType);
        parameters.put("orderType", orderType);

        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doCartList(Context context,String url, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * All three values are passed as strings and put as given.
     */
    public static void doCartAdd(Context context,String url,
            String activeId, String periods, String number, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("aid", activeId);
        parameters.put("periods", periods);
        parameters.put("number", number);
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doCartUpdate(Context context,String url,
            String cid, String number, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("cid", cid);
        parameters.put("number", number);
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doCartDelete(Context context,String url,
            String cid, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("cid", cid);
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * redBagId and isSubmit are each sent only when non-empty; with both empty the body carries
     * only the sign.
     */
    public static void doCartSubmit(Context context,String url,
            String redBagId,String isSubmit, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        if (!TextUtils.isEmpty(redBagId)) {
            parameters.put("redBagId", redBagId);
        }
        if(!TextUtils.isEmpty(isSubmit)){
            parameters.put("isSubmit", isSubmit);
        }
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * Same optional redBagId rule as doCartSubmit, but without isSubmit.
     */
    public static void doPaySubmit(Context context,String url,
            String redBagId, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        if (!TextUtils.isEmpty(redBagId)) {
            parameters.put("redBagId", redBagId);
        }
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doUserAddressList(Context context,String url, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * addrIds is sent as one string, so any list format inside it is up to the caller.
     */
    public static void doUserAddressDelete(Context context,String url,
            String addrIds, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("addrIds", addrIds);
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * regionId is sent as its decimal string, so 0 is sent as "0" rather than left out.
     */
    public static void doUserRegionList(Context context,String url,
            int regionId, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("regionId", String.valueOf(regionId));
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doUserInfo(Context context,String url, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * rechargeType is optional, while the paging fields are always sent.
     */
    public static void doUserRechargeList(Context context,String url, 
    		String rechargeType, int pageNo, int pageSize,
            JsonHttpResponseHandler handler) {
    	 SortedMap<String, String> parameters = new TreeMap<String, String>();
         parameters.put("pageIndex", String.valueOf(pageNo));
         parameters.put("pageSize", String.valueOf(pageSize));
         if (!TextUtils.isEmpty(rechargeType)) {
             parameters.put("rechargeType", rechargeType);
         }
         RequestParams params = getRequestParam(parameters);
         HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    
    /**
     * uid and aid are each optional filters, left out when null or empty.
     */
    public static void doShareList(Context context,String url, 
    		String uid, String aid, int pageNo, int pageSize,
    		JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("pageIndex", String.valueOf(pageNo));
        parameters.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(uid)) {
            parameters.put("uid", uid);
        }
        if (!TextUtils.isEmpty(aid)) {
            parameters.put("aid", aid);
        }
        
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }
    
    /**
     * Unlike doShareList, this puts uid and type even when they are null or empty.
     */
    public static void doDuobaoList(Context context,String url, String uid, 
    		String type, int pageNo, int pageSize,
            JsonHttpResponseHandler handler) {
    	SortedMap<String, String> parameters = new TreeMap<String, String>();
    	parameters.put("pageIndex", String.valueOf(pageNo));
    	parameters.put("pageSize", String.valueOf(pageSize));
    	parameters.put("uid",uid);
    	parameters.put("type",type);
    	
    	RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    public static void doHomePageInfo(Context context,String url, 
            String uid, JsonHttpResponseHandler handler) {
    	SortedMap<String, String> parameters = new TreeMap<String, String>();
    	// String.valueOf on a String turns null into the text "null", so this key is always
    	// present.
    	parameters.put("uid", String.valueOf(uid));

    	RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    /**
     * Uses the form-encoded doPost, so it checks the network first. The userId from preferences
     * goes into the signed params as well as into the header. The millisecond timestamp changes
     * between calls, so two calls a millisecond or more apart produce different parameter sets.
     */
    public static void doAddRecharge(Context mContext,String url,String money,String payMethod,String callback,JsonHttpResponseHandler handler){
    	SortedMap<String, String> parameters = new TreeMap<String, String>();
    	String userId = String.valueOf(UserPreferences.getInstance(mContext).getUserId());
    	parameters.put("userId", userId);
    	parameters.put("money", money);
        parameters.put("payMethod", payMethod);
        parameters.put("timestamp", String.valueOf(System.currentTimeMillis()));
        parameters.put("callback", callback);
        
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPost(Settings.generateRequestUrl(url), params, handler);
    }
    
    /**
     * Takes no Context because doPost needs none; the request is therefore not tied to one and
     * cancelPressed does not match it.
     */
    public static void doRechargeCheck(String url,String prePayId, JsonHttpResponseHandler handler){
    	SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("prepayId", prePayId);
        
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPost(Settings.generateRequestUrl(url), params, handler);
    }
    
    /**
     * Sends phone and code as signed form fields through doPost.
     */
    public static void validRegisterCode(String url,String phone,String code,JsonHttpResponseHandler handler){
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("phone", phone);
        parameters.put("code", code);
        
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPost(Settings.generateRequestUrl(url), params, handler);
    }
    
    public static void doCartCount(Context context,String url, JsonHttpResponseHandler handler) {
        SortedMap<String, String> parameters = new TreeMap<String, String>();
        RequestParams params = getRequestParam(parameters);
        HttpHelper.doPostBody(context,Settings.generateRequestUrl(url), params, handler);
    }

    // Signs the parameters and copies them into the request.
    public static RequestParams getRequestParam(
            SortedMap<String, String> parameters) {
        RequestParams params = new RequestParams();

        // The sign is computed from the map before its entries are copied, so sign is never part
        // of its own input. It is put first, so the copy loop only replaces it if the map holds a
        // key named sign.
        params.put("sign", SiteSignUtil.makeSign(parameters));
        // An empty map yields params that hold only sign. makeSign runs before this check, so a
        // null map also reaches it.
        if (parameters == null || parameters.size() <= 0) {
            return params;
        }
        // Entries are copied in the TreeMap's ascending key order.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }

}
