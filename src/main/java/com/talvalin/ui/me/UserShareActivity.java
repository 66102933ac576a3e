/*
 * Shows share-commission rows under a header view in a NoScrollListView through
 * BtnModelListAdapter. initView builds the list, the adapter and the header. initData then adds
 * four rows with the same name and intro text. Other screens open it through goToThisActivity.
 */
package com.talvalin.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.view.NoScrollListView;
import com.talvalin.ui.BtnModelListAdapter;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * <p>Title: UserShareActivity.java<／p>
 * <p>Description: 我的分享赚<／p>
 *
 ******************************************************************************/
public class UserShareActivity extends BaseActivity {
    private NoScrollListView listView;
    private BtnModelListAdapter adapter;
    private List<PictureAndTextBtnModel> dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_share);
        initView();
        initData();
    }

    private void initView() {
        listView = (NoScrollListView) findViewById(R.id.listview);
        dataList = new ArrayList<PictureAndTextBtnModel>();
        // The adapter gets the same list instance that initData later fills, so rows added there
        // show through this adapter.
        adapter = new BtnModelListAdapter(this, R.layout.item_user_share_total);
        adapter.setList(dataList);
        listView.setAdapter(adapter);

        View header = getLayoutInflater().inflate(R.layout.user_share_header,
                null, false);
        // The header takes list position 0, so list positions run one ahead of dataList indexes.
        listView.addHeaderView(header);
    }

    private void initData() {
        // Each of the four rows uses the name 佣金明细 and the intro 累计收入：100.
        dataList.add(new PictureAndTextBtnModel("佣金明细").setIntro("累计收入：100"));
        dataList.add(new PictureAndTextBtnModel("佣金明细").setIntro("累计收入：100"));
        dataList.add(new PictureAndTextBtnModel("佣金明细").setIntro("累计收入：100"));
        dataList.add(new PictureAndTextBtnModel("佣金明细").setIntro("累计收入：100"));
    }

    /**
     * Starts the screen with no extras; all of its rows come from initData.
     */
    public static void goToThisActivity(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UserShareActivity.class);
        mActivity.startActivity(intent);
    }
}
