/*
 * Builds the 'me' tab: a header with avatar, nickname and balance, a grid of shortcut buttons, a
 * recharge button and a settings icon. onCreateView inflates the layout and then calls initView,
 * which binds views and listeners and creates the empty button list. initData then fills that list
 * and calls loadUserInfo, which fetches the signed-in user's profile and writes it into the header
 * views that initView looked up. Grid taps are routed by each button's label, so the labels added
 * in initData must match the ones the click listener tests.
 */
package com.talvalin.ui.index;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.custom.view.MyButton;
import com.custom.view.MyTextView;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.bean.user.UserResult;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.UserResultResponse;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.CircleImageView;
import com.talvalin.common.view.NoScrollGridView;
import com.talvalin.ui.AppSettingActivity;
import com.talvalin.ui.BtnModelListAdapter;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.UserBalanceActivity;
import com.talvalin.ui.me.recharge.UserReChargeActivity;
import com.talvalin.ui.me.recharge.UserReChargeListActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的
 *
 */
public class MeFragment extends BaseFragment {
    /**
     * Set to this fragment each time onCreateView runs, so it points at the most recently created
     * instance; nothing here resets it to null.
     */
    public static MeFragment instance = null;
    private CircleImageView ivHeadImage;
    private MyTextView tvUsername;
    private MyTextView tvBalance;
    private NoScrollGridView gridView;
    /**
     * Backing list for the grid; the same list object is handed to the adapter, and item clicks
     * look up the tapped entry in it by position.
     */
    private List<PictureAndTextBtnModel> btnList;
    private BtnModelListAdapter btnAdpter;
    private MyButton btnRecharge;
    private ImageView imSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mContentView = inflater.inflate(R.layout.fragment_tab_me, container, false);
        // Order matters: initView creates btnList and the adapter that initData fills, and it
        // looks up the header views that loadUserInfo writes to.
        initView();
        initData();
        return mContentView;
    }

    public  void initView(){
        imSetting = (ImageView) mContentView.findViewById(R.id.im_setting);
        ivHeadImage = (CircleImageView) mContentView.findViewById(R.id.iv_head_image);
        ivHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the profile-edit page in WebViewActivity, with the URL
                // built by Settings.generateRequestUrl from the constant.
                WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_EDIT), "个人设置");
            }
        });
        tvUsername = (MyTextView) mContentView.findViewById(R.id.tv_username);
        tvBalance = (MyTextView) mContentView.findViewById(R.id.tv_balance);
        gridView = (NoScrollGridView) mContentView.findViewById(R.id.grid_op);
        btnAdpter = new BtnModelListAdapter(mContext,R.layout.item_me_op);
        btnList = new ArrayList<>();
        // The list is registered while still empty; initData adds the entries later and then calls
        // notifyDataSetChanged.
        btnAdpter.setList(btnList);
        gridView.setAdapter(btnAdpter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by label text, not position, so reordering entries in initData does
                // not change what each button opens; a label with no matching branch does nothing
                // when tapped.
                String name = btnList.get(position).getName();
                if("快抢记录".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_DUOBAO_LIST), "快抢记录");
                }else if("我的钱包".equals(name)){
                    // The wallet and recharge-record entries open native activities; every other
                    // matched label opens a WebViewActivity page whose title is that same label.
                    UserBalanceActivity.goToThisActivity(mActivity);
                }else if("中奖记录".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_PRIZE_MONEY), "中奖记录");
                }else if("我的红包".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_RED_BAG), "我的红包");
                }else if("充值记录".equals(name)){
                    UserReChargeListActivity.goToThisActivity(mActivity);
                }else if("我的晒单".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_SHAIDAN_LIST), "我的晒单");
                }else if("分享赚钱".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_SHARE_MONEY), "分享赚钱");
                }else if("约抢记录".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_YUEQIANG), "约抢记录");
                }else if("土豪送记录".equals(name)){
                    WebViewActivity.goToThisActivity(mContext, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_TUHAO), "土豪送记录");
                }
            }
        });
        btnRecharge = (MyButton) mContentView.findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserReChargeActivity.goToThisActivity(getActivity());
            }
        });

        imSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingActivity.goToThisActivity(mActivity);
            }
        });

    }
    public void initData(){
        // The grid shows entries in this order; each label must equal one of the strings tested in
        // the item-click listener, or tapping it does nothing.
        btnList.add(new PictureAndTextBtnModel("快抢记录").setImageResId(R.drawable.op_kuaiqiang));
        btnList.add(new PictureAndTextBtnModel("我的钱包").setImageResId(R.drawable.op_money));
        btnList.add(new PictureAndTextBtnModel("中奖记录").setImageResId(R.drawable.op_prize));
        btnList.add(new PictureAndTextBtnModel("约抢记录").setImageResId(R.drawable.op_yueqiang));
        btnList.add(new PictureAndTextBtnModel("土豪送记录").setImageResId(R.drawable.op_tuhao));
        btnList.add(new PictureAndTextBtnModel("我的红包").setImageResId(R.drawable.op_redbag));
        btnList.add(new PictureAndTextBtnModel("充值记录").setImageResId(R.drawable.op_recharge));
        btnList.add(new PictureAndTextBtnModel("我的晒单").setImageResId(R.drawable.op_shaidan));
        btnList.add(new PictureAndTextBtnModel("分享赚钱").setImageResId(R.drawable.op_share));
        // Needed because the entries were added after the list was handed to the adapter.
        btnAdpter.notifyDataSetChanged();
        loadUserInfo();
    }

    public  void loadUserInfo(){
        // A user id of 0 or below counts as not signed in: no request is sent, and the header
        // keeps the layout's default content.
        final int userId = UserPreferences.getInstance(mContext).getUserId();
        if(userId>0){
            RequestApi.doUserInfo(mContext, RequestUrlDef.API_USER_INFO, new JsonHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    // This loading view is removed in onSuccess and in the string onFailure, which
                    // the JSON onFailure overload also reaches.
                    setLoadingView();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    removeLoadingEmptyView();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Forwards to the string overload so both failure kinds hide the loading view;
                    // String.valueOf turns a null errorResponse into the text "null" instead of
                    // throwing.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    removeLoadingEmptyView();
                    Gson gson = new Gson();
                    UserResultResponse userResultResponse = gson.fromJson(response.toString(), UserResultResponse.class);
                    // Code "00" means success; otherwise the isLogin flag decides between sending
                    // the user to LoginActivity and showing the server message as a toast.
                    if("00".equals(userResultResponse.getCode())){
                        UserResult userResult = userResultResponse.getResult();
                        // A successful reply with no result leaves the header unchanged.
                        if(userResult!=null){
                            ImageLoader.getInstance().displayImage(userResult.getHeadImage(), ivHeadImage);
                            tvUsername.setText(userResult.getNickname());
                            // Only the amount is wrapped in the font tag, so Html.fromHtml colours
                            // just that part; a balance of 12.5 renders as the prefix, then 12.5
                            // in #fff220, then the unit.
                            tvBalance.setText(Html.fromHtml("余额:<font color='#fff220'>" + userResult.getBalance() + "</font>元"));
                        }
                    }else if("false".equals(userResultResponse.getIsLogin())){
                        LoginActivity.goToThisActivity(mActivity);
                    }else {
                        ToastManager.showToast(userResultResponse.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected View getContentView() {
        // Returns null because the layout is inflated in onCreateView instead.
        return null;
    }
}
