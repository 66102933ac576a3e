/*
 * Shows the user's wallet: a balance text, a three-cell grid for 红包, 分享赚 and 抵价券 with a figure
 * under each, and a button that opens the recharge list. initData first fills the grid with zero
 * placeholders so it draws at once, then calls RequestApi.doInfoRedList. A "00" response code
 * replaces the figures and the balance, and any other code shows the server message as a toast. A
 * cell tap opens WebViewActivity on the page for that cell's name. Clicks match cells by name, but
 * the server update writes them by position 0, 1 and 2, so both depend on the order used in
 * initData.
 */
package com.talvalin.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.custom.view.MyButton;
import com.custom.view.MyTextView;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.bean.user.UserRedInfo;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.UserRedInfoResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.BtnModelListAdapter;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.me.recharge.UserReChargeListActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/******************************************************************************
 * <p>Description: 我的余额<／p>
 *
 ******************************************************************************/
public class UserBalanceActivity extends BaseActivity {
    /**
     * LOG TAG
     */
    private final static String TAG = UserBalanceActivity.class
            .getSimpleName();

    private MyTextView tvBalance;
    private GridView gridCategory;
    private BtnModelListAdapter adapter;
    private List<PictureAndTextBtnModel> dataList;

    private MyButton btnUserChargeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_money);
        initView();
        initData();
    }

    private void initView() {
        setTitleName("我的钱包");
        setLButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(mActivity);
            }
        });

        tvBalance = (MyTextView) findViewById(R.id.tv_balance);

        gridCategory = (GridView) findViewById(R.id.grid_category);
        dataList = new ArrayList<PictureAndTextBtnModel>();
        adapter = new BtnModelListAdapter(mContext,
                R.layout.item_user_balance);
        adapter.setList(dataList);
        gridCategory.setAdapter(adapter);

        gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The tap is dispatched on the cell's display name, so renaming a cell in initData
                // must be mirrored here; a name matching none of the three branches does nothing.
                String name = dataList.get(position).getName();
                if ("红包".equals(name)) {
                    // Settings.generateRequestUrl builds the full page address from the endpoint
                    // constant, and the last argument becomes the web page's title.
                    WebViewActivity.goToThisActivity(mContext,
                            Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_RED_BAG),
                            "我的红包");
                } else if ("分享赚".equals(name)) {
                    WebViewActivity.goToThisActivity(mContext,
                            Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_SHARE_MONEY),
                            "分享赚");
                } else if ("抵价券".equals(name)) {
                    WebViewActivity.goToThisActivity(mContext,
                            Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_RED_QUAN),
                            "我的抵价券");
                }
            }
        });

        btnUserChargeList = (MyButton) findViewById(R.id.btn_user_charge_list);
        btnUserChargeList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserReChargeListActivity.goToThisActivity(mActivity);
            }
        });
    }

    private void initData() {
        // The intro is the text shown under each cell. setImageResId and setIntro return the
        // model, so the calls chain.
        dataList.add(new PictureAndTextBtnModel("红包")
                .setImageResId(R.drawable.red_bag).setIntro("0张"));
        dataList.add(new PictureAndTextBtnModel("分享赚")
                .setImageResId(R.drawable.red_money).setIntro("0"));
        dataList.add(new PictureAndTextBtnModel("抵价券")
                .setImageResId(R.drawable.red_quan).setIntro("0张"));
        // Redraws with the placeholders now, before the network request finishes.
        adapter.notifyDataSetChanged();
        RequestApi.doInfoRedList(mContext, RequestUrlDef.API_INFO_RED,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view shown here is removed on every outcome: the string
                        // failure overload removes it, and onSuccess removes it first.
                        setLoadingView();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        removeLoadingEmptyView();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Turns the JSON error body into text (the word "null" when none came
                        // back) and forwards to the string overload, so the loading view is
                        // removed in one place.
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        // Removed before parsing, so the indicator goes away even when the
                        // response code is not "00".
                        removeLoadingEmptyView();
                        Gson gson = new Gson();
                        // Gson maps the whole response text onto UserRedInfoResponse, which
                        // carries the code, the message and the result.
                        UserRedInfoResponse userRedInfoResponse = gson.fromJson(
                                response.toString(), UserRedInfoResponse.class);
                        // Only "00" counts as success. Any other code, including a missing one,
                        // falls through to the toast.
                        if ("00".equals(userRedInfoResponse.getCode())) {
                            UserRedInfo userRedInfo = userRedInfoResponse.getResult();
                            // A null result leaves the placeholders and the balance text
                            // unchanged.
                            if (userRedInfo != null) {
                                // Writes by fixed position, matching the add order in initData.
                                // For example, a red-bag count of 3 becomes "3张" under the first
                                // cell.
                                dataList.get(0).setIntro(userRedInfo.getRedBagCount() + "张");
                                dataList.get(1).setIntro(userRedInfo.getUserShareMoney() + "");
                                dataList.get(2).setIntro(userRedInfo.getRedQuanCount() + "张");
                                adapter.notifyDataSetChanged();
                                // Concatenating with "" turns the balance into text whatever its
                                // numeric type.
                                tvBalance.setText("" + userRedInfo.getBalance());
                            }
                        } else {
                            ToastManager.showToast(userRedInfoResponse.getMessage());
                        }
                    }

                });
    }

    /**
     * Opens the wallet screen; it needs no extras because all of its data is fetched in initData.
     */
    public static void goToThisActivity(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UserBalanceActivity.class);
        mActivity.startActivity(intent);
    }
}
