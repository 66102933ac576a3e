/*
 * Fills each row of a user's purchase-record list from a UserDigRecord and chooses one of three
 * layouts per row. A row whose winner is known shows the period, totals and winner details. A row
 * with an announcement time but no winner shows the totals with a countdown notice, and any other
 * row shows prices and a progress bar. Views are cached in a ViewHolder stored as the row's tag,
 * and because rows are recycled, each branch sets the visibility of the winner, tips and progress
 * sections itself.
 */
package com.talvalin.ui.homepage;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.custom.view.MyLinearLayout;
import com.custom.view.MyRelativeLayout;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.user.UserDigRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserKuaiqiangListAdapter extends BaseListAdapter<UserDigRecord> {

	public UserKuaiqiangListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View bindView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_user_kuaiqiang, null);
			holder.layoutProgress = (MyLinearLayout) convertView.findViewById(R.id.layout_progress);
			holder.tvIntroPeriods = (MyTextView) convertView.findViewById(R.id.tv_intro_periods);
			holder.tvIntroNeedNumber = (MyTextView) convertView.findViewById(R.id.tv_intro_need_number);
			holder.tvIntroPartNumber = (MyTextView) convertView.findViewById(R.id.tv_intro_part_number);
			holder.tvIntroTips = (MyTextView) convertView.findViewById(R.id.tv_intro_tips);
			// The countdown text is set only once, when the row is inflated; later binds only show
			// or hide this view.
			holder.tvIntroTips.setText(Html.fromHtml("揭晓倒计时:<font color='#e60027'>正在计算中,请稍后...</font>"));
			holder.tvIntroDetail = (MyTextView) convertView.findViewById(R.id.tv_intro_detail);
			holder.layoutWin = (MyRelativeLayout) convertView.findViewById(R.id.layout_win);
			holder.tvWinUsername = (MyTextView) convertView.findViewById(R.id.tv_win_username);
			holder.tvWinPartNumber = (MyTextView) convertView.findViewById(R.id.tv_win_part_number);
			holder.tvWinLuckNumber = (MyTextView) convertView.findViewById(R.id.tv_win_luck_number);
			holder.tvWinAnnTime = (MyTextView) convertView.findViewById(R.id.tv_win_ann_time);
			holder.tvNowPrice = (MyTextView) convertView.findViewById(R.id.tv_now_price);
			holder.tvOldPrice = (MyTextView) convertView.findViewById(R.id.tv_old_price);
			holder.pbProgressbar = (ProgressBar) convertView.findViewById(R.id.pb_progressbar);
			holder.tvCurrNumber = (MyTextView) convertView.findViewById(R.id.tv_curr_number);
			holder.tvRemainNumber = (MyTextView) convertView.findViewById(R.id.tv_remain_number);

			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvTitle = (MyTextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserDigRecord data = getItem(position);
		if (!TextUtils.isEmpty(data.getImgUrl())) {
			ImageLoader.getInstance().displayImage(data.getImgUrl(), holder.ivImage);
		}
		holder.tvTitle.setText(data.getItemTitle());

		if (!TextUtils.isEmpty(data.getImgUrl())) {
			ImageLoader.getInstance().displayImage(data.getImgUrl(), holder.ivImage);
		}
		// A winner counts as present only when winner info exists and its userId is neither empty
		// nor "0"; a userId of "0" falls through to the next checks.
		if (data.getActiveWinnerInfo() != null && !TextUtils.isEmpty(data.getActiveWinnerInfo().getUserId())
				&& !"0".equals(data.getActiveWinnerInfo().getUserId())) {
			// 已有获得者，显示获得者信息
			holder.tvIntroPeriods.setVisibility(View.VISIBLE);
			holder.tvIntroPeriods.setText("期号:" + data.getPeriods());
			holder.tvIntroNeedNumber.setVisibility(View.VISIBLE);
			holder.tvIntroNeedNumber.setText("总需:" + data.getNeedNumber() + "人次");
			holder.tvIntroPartNumber.setVisibility(View.VISIBLE);
			holder.tvIntroPartNumber.setText(Html.fromHtml("本期参与:<font color='#e60027'>" + data.getPartNumber() + "</font>人次"));

			holder.layoutWin.setVisibility(View.VISIBLE);
			holder.tvWinUsername.setText("获得者:" + data.getActiveWinnerInfo().getNickName());
			holder.tvWinPartNumber.setText("本期参与:" + data.getActiveWinnerInfo().getPartNumber() + "人次");
			holder.tvWinLuckNumber.setText(Html.fromHtml("幸运号码:<font color='#e60027'>" + data.getLuckyNumber() + "</font>"));
			holder.tvWinAnnTime.setText("揭晓时间:" + data.getActiveWinnerInfo().getAnnTime());

			// Hides the progress section and tips, which an earlier row may have shown on this
			// recycled view.
			holder.layoutProgress.setVisibility(View.GONE);
			holder.tvIntroTips.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(data.getAnnouncedTime())) {
			holder.tvIntroPeriods.setVisibility(View.VISIBLE);
			holder.tvIntroPeriods.setText("期号:" + data.getPeriods());
			holder.tvIntroNeedNumber.setVisibility(View.VISIBLE);
			holder.tvIntroNeedNumber.setText("总需:" + data.getNeedNumber() + "人次");
			holder.tvIntroPartNumber.setVisibility(View.VISIBLE);
			holder.tvIntroPartNumber.setText(Html.fromHtml("本期参与:<font color='#e60027'>" + data.getPartNumber() + "</font>人次"));
			holder.tvIntroTips.setVisibility(View.VISIBLE);

			holder.layoutWin.setVisibility(View.GONE);
			holder.layoutProgress.setVisibility(View.GONE);
		} else {
			// Still open for participation: both price labels show needNumber after a ￥ sign, and
			// the progress section reports how many have joined.
			holder.layoutProgress.setVisibility(View.VISIBLE);

			holder.tvNowPrice.setText("￥" + data.getNeedNumber());
			holder.tvOldPrice.setText("￥" + data.getNeedNumber());
			// A null currentNumber is shown as fully taken: progress 100, current equal to
			// needNumber, remaining 0.
			if (data.getCurrentNumber() == null) {
				holder.pbProgressbar.setProgress(100);
				holder.tvCurrNumber.setText("" + data.getNeedNumber());
				holder.tvRemainNumber.setText("0");
			} else {
				// The percentage uses integer division and truncates: currentNumber 30 of
				// needNumber 120 gives 3000 / 120 = 25, with current 30 and remaining 90.
				holder.pbProgressbar.setProgress(data.getCurrentNumber() * 100 / data.getNeedNumber());
				holder.tvCurrNumber.setText("" + data.getCurrentNumber());
				holder.tvRemainNumber.setText("" + (data.getNeedNumber() - data.getCurrentNumber()));
			}

			holder.layoutWin.setVisibility(View.GONE);
			holder.tvIntroTips.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the looked-up views of one row so that bindView can reuse them through the row's tag.
	 */
	private static class ViewHolder {
		MyLinearLayout layoutProgress;
		MyTextView tvCurrNumber;
		MyTextView tvRemainNumber;
		MyTextView tvTitle;
		MyTextView tvNowPrice;
		MyTextView tvOldPrice;
		ProgressBar pbProgressbar;
		MyTextView tvIntroPeriods;
		MyTextView tvIntroNeedNumber;
		MyTextView tvIntroPartNumber;
		MyTextView tvIntroTips;
		MyTextView tvIntroDetail;
		MyRelativeLayout layoutWin;
		MyTextView tvWinUsername;
		MyTextView tvWinPartNumber;
		MyTextView tvWinLuckNumber;
		MyTextView tvWinAnnTime;
		ImageView ivImage;
	}
}
