/*
 * Shows one period of an activity, identified by the activeId and periods intent extras, and lets
 * the user put a chosen quantity of it into a cart. onCreate reads the extras, initView binds the
 * views and wires every listener, and initData fires three independent requests: the detail, the
 * first page of participation records and the cart count. The detail response fills activeDetail,
 * which the quantity popup, its text watcher and the add-to-cart path read; until it arrives they
 * fall back to defaults or do nothing. When the announcement countdown hands off to its callback,
 * the announcement result is requested, and if a winner exists the detail is loaded again so the
 * winner section replaces the countdown.
 */
package com.talvalin.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;

import com.custom.view.MyButton;
import com.custom.view.MyEditText;
import com.custom.view.MyImageView;
import com.custom.view.MyLinearLayout;
import com.custom.view.MyRelativeLayout;
import com.custom.view.MyTextView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderLayout.Transformer;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.Ad;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.bean.goods.ActiveDetailModel;
import com.talvalin.common.bean.goods.ActiveReordsResult;
import com.talvalin.common.bean.goods.MapiActiveResult;
import com.talvalin.common.data.ConstantDef;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.ActiveReordsResponse;
import com.talvalin.common.response.ActiveWinnerInfoResponse;
import com.talvalin.common.response.AddCartResultResponse;
import com.talvalin.common.response.GoodsDetailResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.CircleImageView;
import com.talvalin.common.view.NoScrollListView;
import com.talvalin.common.view.TimeCallback;
import com.talvalin.common.view.TimeTextView;
import com.talvalin.ui.BtnModelListAdapter;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.login.LoginActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the cart icon, the two cart buttons and the popup
 * controls; onClick dispatches on the view id, and each slide registers this as its slider click
 * listener.
 */
public class GoodsDetailActivity extends BaseActivity implements
		OnSliderClickListener, OnClickListener {

	/**
	 * Both identifiers arrive as strings from the intent; the detail and record requests pass them
	 * through Integer.parseInt, so they must hold decimal integers, and they are also substituted
	 * into the web-view URL formats.
	 */
	private String activeId;
	/**
	 * Compared as a string with the latest active's maxPeriod to decide whether a newer period
	 * exists, and shown as-is in the countdown and winner headers.
	 */
	private String periods;
	/**
	 * "0" means no newer period is known, and the go-to-new button (btnGotoNewActive) does nothing
	 * while it holds.
	 */
	private String latestPeriods = "0";

	/**
	 * Auto-cycling is stopped in onStop and restarted in onRestart; its slides are rebuilt from
	 * the detail's image URLs on every successful detail load.
	 */
	private SliderLayout mSliderLayout;

	private MyTextView title;
	private MyTextView tvPeriods;

	private ProgressBar pbProgressbar;
	private MyTextView tvNeedNumber;
	private MyTextView tvRemainNumber;
	/**
	 * Label and colors come from the response's statusLabel, chosen in loadActiveDetail.
	 */
	private MyButton btnStatus;

	/**
	 * Quantity field of the popup; the text watcher caps typed values at the remaining count, and
	 * the minus and plus buttons step it.
	 */
	private MyEditText etPopupInput;
	private MyButton btnPopupDesc;
	private MyButton btnPopupAdd;

	// 我的参与
	private MyLinearLayout layoutNoAttend;
	private MyLinearLayout layoutMyAttend;

	private MyTextView tvMyAttendTimes;
	private MyTextView tvMyAttendNumber;

	// 获得者
	private MyLinearLayout layoutHasWinner;
	private MyTextView tvWinUsername;
	private MyTextView tvWinPeriods;
	private MyTextView tvWinUserid;
	private MyTextView tvWinAttendTimes;
	private MyTextView tvWinAnnTime;
	private CircleImageView ivWinHeaderImage;
	private MyTextView tvWinLuckNumber;
	/**
	 * Visible only when the logged-in user is the winner and the response's confirmAddress is "N";
	 * it then takes the place of layoutLuckNumber.
	 */
	private MyRelativeLayout layoutWinGotoConfirmAddress;

	private MyTextView tvLuckNumber;
	private MyButton btnCalcDetail;
	private MyLinearLayout layoutLuckNumber;

	private MyRelativeLayout layoutDescTime;
	private MyTextView tvDescTimePeriods;
	private MyButton btnCalcDetail2;
	/**
	 * Countdown view; loadActiveDetail seeds it with hours, minutes and seconds, and its callback
	 * requests the announcement result.
	 */
	private TimeTextView tvDescTimeAnnTime;

	/**
	 * Shown by loadFailAnnResult, either on a zero countdown or when the announcement result has
	 * no winner.
	 */
	private MyRelativeLayout layoutAnnError;

	/**
	 * Null until the first successful detail response; the popup handlers and the text watcher
	 * check for null before reading it.
	 */
	private ActiveDetailModel activeDetail;

	private ListView lvDetailPeriodsAndShare;
	private MyButton btnCartAdd; // 购物车(立即抢)
	private MyButton btnCartAddSheet; // 购物车(加入清单)
	private MyButton btnGotoNewActive;

	/**
	 * In every branch of the detail response at most one of this bar and layoutToolbar is visible.
	 */
	private MyRelativeLayout layoutGotoNewActive;

	private BtnModelListAdapter btnModelListAdapter;

	private MyLinearLayout layoutIntro;
	private MyButton btnConfirmAddress;

	/**
	 * One popup is created once in initView and shared by both cart buttons; the label written to
	 * btnPopupWindow records which of them opened it.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private MyImageView ivCloseBtn;
	private MyButton btnPopupWindow;

	private MyImageView cartBtn;
	/**
	 * Shows the server's cart count for a logged-in user, otherwise the number of entries in the
	 * locally cached cart map.
	 */
	private MyTextView tvCartCount;
	private MyRelativeLayout layoutToolbar;

	private NoScrollListView commentListView;
	private ListCommentAdapter commentAdapter; // 评论adapter
	/**
	 * The same list instance is handed to commentAdapter, so pages are cleared or appended in
	 * place and then announced with notifyDataSetChanged.
	 */
	private List<ActiveReordsResult> commentList; // 评论

	/**
	 * Paging cursor for the records: recordId is the id of the last record received and
	 * recordPageNo the next page to ask for; pull-down resets them to 0 and 1.
	 */
	private int recordId = 0;
	private int recordPageNo = 1;
	private int recordPageSize = 10;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	// comment头部
	private MyTextView tvStartTime;

	/**
	 * The extras are read before initView because its listeners and the countdown header use
	 * periods and activeId; initData runs after the views exist since every response writes into
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		activeId = getIntent().getStringExtra("activeId");
		periods = getIntent().getStringExtra("periods");
		initView();
		initData();
	}

	private void initView() {
		mSliderLayout = (SliderLayout) findViewById(R.id.sliderLayout);
		mSliderLayout.setPresetTransformer(Transformer.Stack);
		mSliderLayout
				.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSliderLayout.setCustomAnimation(new DescriptionAnimation());
		mSliderLayout.setDuration(4000);

		tvCartCount = (MyTextView) findViewById(R.id.tv_cart_count);
		cartBtn = (MyImageView) findViewById(R.id.cartBtn);
		cartBtn.setOnClickListener(this);
		title = (MyTextView) findViewById(R.id.title);
		tvPeriods = (MyTextView) findViewById(R.id.tv_periods);
		pbProgressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		tvNeedNumber = (MyTextView) findViewById(R.id.tv_need_number);
		tvRemainNumber = (MyTextView) findViewById(R.id.tv_remain_number);
		btnStatus = (MyButton) findViewById(R.id.btn_status);
		lvDetailPeriodsAndShare = (ListView) findViewById(R.id.lv_detail_periods_and_share);
		btnCartAdd = (MyButton) findViewById(R.id.btn_cart_add);
		btnCartAddSheet = (MyButton) findViewById(R.id.btn_cart_add_sheet);
		btnCartAdd.setOnClickListener(this);
		btnCartAddSheet.setOnClickListener(this);

		layoutNoAttend = (MyLinearLayout) findViewById(R.id.layout_no_attend);
		layoutMyAttend = (MyLinearLayout) findViewById(R.id.layout_my_attend);

		tvMyAttendTimes = (MyTextView) findViewById(R.id.tv_my_attend_times);
		tvMyAttendNumber = (MyTextView) findViewById(R.id.tv_my_attend_number);

		tvLuckNumber = (MyTextView) findViewById(R.id.tv_luck_number);

		btnCalcDetail = (MyButton) findViewById(R.id.btn_calc_detail);
		// This button and btnCalcDetail2 open the same calculation page built from activeId and
		// periods.
		btnCalcDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = String.format(RequestUrlDef.WEB_VIEW_CALC_DETAIL,
						activeId, periods);
				WebViewActivity.goToThisActivity(mContext, url, "计算详情");
			}
		});

		layoutHasWinner = (MyLinearLayout) findViewById(R.id.layout_has_winner);

		tvWinUsername = (MyTextView) findViewById(R.id.tv_win_username);
		tvWinPeriods = (MyTextView) findViewById(R.id.tv_win_periods);
		tvWinUserid = (MyTextView) findViewById(R.id.tv_win_userid);
		tvWinAttendTimes = (MyTextView) findViewById(R.id.tv_win_attend_times);
		tvWinAnnTime = (MyTextView) findViewById(R.id.tv_win_ann_time);
		ivWinHeaderImage = (CircleImageView) findViewById(R.id.iv_win_header_image);
		tvWinLuckNumber = (MyTextView) findViewById(R.id.tv_win_luck_number);
		layoutWinGotoConfirmAddress = (MyRelativeLayout) findViewById(R.id.layout_win_goto_confirm_address);

		layoutLuckNumber = (MyLinearLayout) findViewById(R.id.layout_luck_number);

		layoutIntro = (MyLinearLayout) findViewById(R.id.layout_intro);

		btnConfirmAddress = (MyButton) findViewById(R.id.btn_confirm_address);
		// The address page URL takes the orderId of the loaded activeDetail along with activeId
		// and periods.
		btnConfirmAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = String.format(
						RequestUrlDef.WEB_VIEW_CONFIRM_ADDRESS, activeId,
						periods, activeDetail.getOrderId() + "");
				WebViewActivity.goToThisActivity(mContext, url, "确认地址");
			}
		});

		layoutDescTime = (MyRelativeLayout) findViewById(R.id.layout_desc_time);
		tvDescTimePeriods = (MyTextView) findViewById(R.id.tv_desc_time_periods);
		// Uses the periods extra, not the period reported by the loaded detail.
		tvDescTimePeriods.setText("期号：" + periods);
		btnCalcDetail2 = (MyButton) findViewById(R.id.btn_calc_detail2);
		btnCalcDetail2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = String.format(RequestUrlDef.WEB_VIEW_CALC_DETAIL,
						activeId, periods);
				WebViewActivity.goToThisActivity(mContext, url, "计算详情");
			}
		});

		tvDescTimeAnnTime = (TimeTextView) findViewById(R.id.tv_desc_time_ann_time);
		// When the countdown hands off to this callback, the announcement result is fetched. On
		// code "00" with a non-empty userId other than "0" the whole detail is reloaded so the
		// winner section appears; on "00" without a winner the error layout is shown; any other
		// code only removes the loading view.
		tvDescTimeAnnTime.setCallback(new TimeCallback() {

			@Override
			public void callback() {
				RequestApi.doAnnResult(mContext, RequestUrlDef.API_ANN_RESULT_URL,
						activeId, periods, new JsonHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								setLoadingView();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								removeLoadingEmptyView();
							}

							// The JSON-error overload forwards to the string overload, so both
							// kinds of failure remove the loading view; the other request handlers
							// in this class use the same pairing.
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								removeLoadingEmptyView();
								Gson gson = new Gson();
								ActiveWinnerInfoResponse activeWinnerInfoResponse = gson
										.fromJson(response.toString(),
												ActiveWinnerInfoResponse.class);
								if ("00".equals(activeWinnerInfoResponse
										.getCode())) {
									if (activeWinnerInfoResponse.getResult() != null
											&& !TextUtils
													.isEmpty(activeWinnerInfoResponse
															.getResult()
															.getUserId())
											&& !"0".equals(activeWinnerInfoResponse
													.getResult().getUserId())) {
										// 再次加载数据
										loadActiveDetail();
									} else {
										loadFailAnnResult();
									}
								}
							}
						});
			}
		});

		layoutAnnError = (MyRelativeLayout) findViewById(R.id.layout_ann_error);
		layoutToolbar = (MyRelativeLayout) findViewById(R.id.layout_toolbar);
		layoutGotoNewActive = (MyRelativeLayout) findViewById(R.id.layout_goto_new_active);
		btnGotoNewActive = (MyButton) findViewById(R.id.btn_goto_new_active);
		btnGotoNewActive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"0".equals(latestPeriods)) {
					// Starts a fresh instance of this screen for the same activeId at
					// latestPeriods; this instance is not finished, so it remains behind the new
					// one.
					GoodsDetailActivity.goToThisActivity(mActivity, activeId,
							latestPeriods);
				}
			}
		});

		// The click handler below dispatches on these labels, so renaming one label means changing
		// the matching comparison there as well.
		List<PictureAndTextBtnModel> btnList = new ArrayList<PictureAndTextBtnModel>();
		btnList.add(new PictureAndTextBtnModel("图文详情")
				.setIntro("建议在wifi下查看"));
		btnList.add(new PictureAndTextBtnModel("往期揭晓"));
		btnList.add(new PictureAndTextBtnModel("晒单分享"));

		btnModelListAdapter = new BtnModelListAdapter(mContext,
				R.layout.item_btn);
		btnModelListAdapter.setList(btnList);
		lvDetailPeriodsAndShare.setAdapter(btnModelListAdapter);
		lvDetailPeriodsAndShare
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String name = btnList.get(position).getName();
						if ("图文详情".equals(name)) {
							WebViewActivity.goToThisActivity(
									mContext,
									String.format(
											RequestUrlDef.WEB_VIEW_ACTIVE_INTRO_DETAIL,
											activeId, periods), "图文详情");
						} else if ("往期揭晓".equals(name)) {
							WebViewActivity.goToThisActivity(
									mContext,
									String.format(
											RequestUrlDef.WEB_VIEW_ACTIVE_OLD_LIST,
											activeId), "往期揭晓");
						} else if ("晒单分享".endsWith(name)) {
							WebViewActivity.goToThisActivity(
									mContext,
									Settings.generateRequestUrl(String.format(
											RequestUrlDef.WEB_VIEW_ACTIVE_SHARE_LIST,
											activeId)), "晒单分享");
						}
					}
				});

		commentList = new ArrayList<ActiveReordsResult>();
		commentAdapter = new ListCommentAdapter(mContext, commentList);
		commentListView = (NoScrollListView) findViewById(R.id.commentListview);
		// The header is inflated into the comment list and holds tvStartTime, which the detail
		// response fills with the item's start time.
		View header = getLayoutInflater().inflate(R.layout.comment_header,
				null, false);
		commentListView.addHeaderView(header);
		commentListView.setAdapter(commentAdapter);

		tvStartTime = (MyTextView) header.findViewById(R.id.tv_start_time);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.contentScrollView);
		// Pull-down restarts paging from page 1 with recordId 0, and that first page replaces the
		// list on success; pull-up requests the next page after the current cursor.
		mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				recordPageNo = 1;
				recordId = 0;
				loadRecord(recordPageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadRecord(recordPageSize);
			}
		});

		// The left title button finishes this activity through AppManager rather than calling
		// finish directly.
		setLButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});

		popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_window_goods_detail, null);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		btnPopupWindow = (MyButton) popupView
				.findViewById(R.id.btn_popup_window);
		btnPopupWindow.setOnClickListener(this);

		ivCloseBtn = (MyImageView) popupView.findViewById(R.id.iv_close_btn);
		ivCloseBtn.setOnClickListener(this);

		etPopupInput = (MyEditText) popupView.findViewById(R.id.et_popup_input);
		// Caps typed quantities at need minus current. Example: need 100, current 37, so remain is
		// 63; typing 80 is replaced by "63", and the watcher fires again on that text, which then
		// passes. With a null current number remain is 0, so any positive entry becomes "0".
		// Before the detail loads nothing is checked.
		etPopupInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (activeDetail != null) {
					String text = s.toString();
					int remain = 0;
					if (activeDetail.getCurrentNumber() == null) {
						remain = 0;
					} else {
						remain = activeDetail.getNeedNumber()
								- activeDetail.getCurrentNumber();
					}
					if (!TextUtils.isEmpty(text)) {
						Integer now = Integer.parseInt(text);
						if (now > remain) {
							etPopupInput.setText(remain + "");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnPopupDesc = (MyButton) popupView.findViewById(R.id.btn_popup_desc);
		btnPopupDesc.setOnClickListener(this);
		btnPopupAdd = (MyButton) popupView.findViewById(R.id.btn_popup_add);
		btnPopupAdd.setOnClickListener(this);

		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0cccccc);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Restores full window opacity on every dismissal, undoing the 0.8 set when either cart
		// button opens the popup.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}

		});
	}

	@Override
	protected void onStop() {
		// Stops the slide cycle while the screen is not visible; onRestart resumes it, and the
		// first start after onCreate does not pass through onRestart.
		mSliderLayout.stopAutoCycle();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mSliderLayout.startAutoCycle();
	}

	/**
	 * The three requests are independent and their responses may arrive in any order; each request
	 * shows the loading view in onStart, and the detail and record requests remove it when they
	 * complete.
	 */
	private void initData() {
		setTitleName("奖品详情");
		loadActiveDetail();
		loadRecord(recordPageSize);
		initCartCount();
	}

	/**
	 * 加载购物车的数量
	 */
	public void initCartCount() {
		// A userId above 0 counts as logged in. The server count is shown only on code "00",
		// otherwise the badge keeps its previous text; logged out, the badge shows the size of the
		// local cart map, which counts distinct items.
		if (UserPreferences.getInstance(mContext).getUserId() > 0) {
			RequestApi.doCartCount(mActivity, Settings
					.generateRequestUrl(RequestUrlDef.API_CART_COUNT),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Gson gson = new Gson();
							AddCartResultResponse addCartResultResponse = gson
									.fromJson(response.toString(),
											AddCartResultResponse.class);
							if ("00".equals(addCartResultResponse.getCode())) {
								tvCartCount.setText(addCartResultResponse
										.getResult().getNumber() + "");
								tvCartCount.setVisibility(View.VISIBLE);
							}
						}
					});
		} else {
			tvCartCount.setText(""
					+ DataCachePreference.getInstance(mContext).getCartMap()
							.size());
			tvCartCount.setVisibility(View.VISIBLE);
		}
	}

	private void loadFailAnnResult() {
		layoutDescTime.setVisibility(View.GONE);
		layoutAnnError.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载活动详情
	 */
	private void loadActiveDetail() {
		// Both identifiers are parsed to int for the request, so a non-numeric extra fails here.
		RequestApi.doGoodsDetail(mContext, RequestUrlDef.API_GOODS_DETAIL,
				Integer.parseInt(activeId), Integer.parseInt(periods),
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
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
						onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						removeLoadingEmptyView();
						Gson gson = new Gson();
						GoodsDetailResponse goodsDetailResponse = gson
								.fromJson(response.toString(),
										GoodsDetailResponse.class);
						// On code "00" the item becomes activeDetail and the screen is filled in
						// this order: the new-period or toolbar bar, the winner, countdown or
						// intro section, the user's own participation, the image slider, and
						// finally title, progress, status, remaining count and start time. Any
						// other code only shows the server message.
						if ("00".equals(goodsDetailResponse.getCode())) {
							activeDetail = goodsDetailResponse.getResult()
									.getItem();
							MapiActiveResult latestActive = goodsDetailResponse
									.getResult().getLatestActive();
							// 最新一期，新一期活动显示View
							if (latestActive != null
									&& !periods.equals(latestActive
											.getMaxPeriod() + "")) {
								layoutGotoNewActive.setVisibility(View.VISIBLE);
								layoutToolbar.setVisibility(View.GONE);
								latestPeriods = latestActive.getPeriods() + "";
							} else if (activeDetail.getCurrentNumber() != null
									&& !activeDetail.getCurrentNumber().equals(
											activeDetail.getNeedNumber())) {
								// 满员的和自动进入下一期的，隐藏
								layoutToolbar.setVisibility(View.VISIBLE);
								layoutGotoNewActive.setVisibility(View.GONE);
							} else {
								layoutToolbar.setVisibility(View.GONE);
								layoutGotoNewActive.setVisibility(View.GONE);
							}

							UserModel userModel = UserPreferences.getInstance(
									mContext).getUserModel();
							// 开奖时间
							if (!TextUtils.isEmpty(activeDetail.getUserId())
									&& !"0".equals(activeDetail.getUserId())) {
								// 获得者
								layoutIntro.setVisibility(View.GONE);
								tvLuckNumber.setText(""
										+ activeDetail.getLuckyNumber());
								// The nickname and the optional address are wrapped in colored
								// font tags and rendered through Html.fromHtml.
								String winUsername = "获得者：<font color='#0777f5'>"
										+ activeDetail.getNickName() + "</font>";
								if (!TextUtils.isEmpty(activeDetail
										.getFromAddress())) {
									winUsername += "&nbsp;&nbsp;<font color='#1a8f49'>("
											+ activeDetail.getFromAddress()
											+ ")</font>";
								}
								tvWinUsername.setText(Html
										.fromHtml(winUsername));
								tvWinPeriods.setText("期号：" + periods);
								tvWinUserid.setText("用户ID："
										+ activeDetail.getUserId()
										+ "（唯一不变标识）");
								tvWinAttendTimes.setText(Html
										.fromHtml("本期参与：<font color='#eb3e5a'>"
												+ activeDetail
														.getPartNumber()
												+ "</font>人次"));
								tvWinAnnTime.setText("揭晓时间："
										+ activeDetail.getAnnTime());
								tvWinLuckNumber
										.setText(Html
												.fromHtml("幸运号：<font color='#eb3e5a'>"
														+ activeDetail
																.getLuckyNumber()
														+ "</font>"));
								ImageLoader.getInstance().displayImage(
										activeDetail.getHeadImage(),
										ivWinHeaderImage);

								layoutHasWinner.setVisibility(View.VISIBLE);
								layoutDescTime.setVisibility(View.GONE);

								// The winner id is compared as a string with the logged-in user's
								// id.
								if (activeDetail.getUserId().equals(
										userModel.getId() + "")
										&& "N".equals(goodsDetailResponse
												.getResult()
												.getConfirmAddress())) {
									layoutWinGotoConfirmAddress
											.setVisibility(View.VISIBLE);
									layoutLuckNumber.setVisibility(View.GONE);
								} else {
									layoutWinGotoConfirmAddress
											.setVisibility(View.GONE);
									layoutLuckNumber.setVisibility(View.VISIBLE);
								}
							} else {
								// 设置开奖时间
								if (!TextUtils.isEmpty(activeDetail
										.getAnnTime())) {
									String hh = activeDetail.getHh();
									String mm = activeDetail.getMm();
									String ss = activeDetail.getSs();

									int hhInt = Integer.parseInt(hh);
									int mmInt = Integer.parseInt(mm);
									int ssInt = Integer.parseInt(ss);

									// A countdown of 00:00:00 with an announce time set is treated
									// as a failed announcement. Otherwise the TimeTextView counts
									// down from h, m and s, and its callback (set in initView) asks for the
									// result.
									if (hhInt == 0 && mmInt == 0 && ssInt == 0) {
										loadFailAnnResult();
									} else {
										layoutDescTime
												.setVisibility(View.VISIBLE);
										// The array holds hours, minutes and seconds parsed from
										// the detail, with 0 as the fourth element.
										tvDescTimeAnnTime
												.setTimes(new long[] {
														Integer.parseInt(hh),
														Integer.parseInt(mm),
														Integer.parseInt(ss), 0 });
										tvDescTimeAnnTime.run();
									}
								} else {
									layoutDescTime.setVisibility(View.GONE);
									layoutIntro.setVisibility(View.VISIBLE);
									layoutHasWinner.setVisibility(View.GONE);
									layoutLuckNumber.setVisibility(View.GONE);
								}
							}

							// 设置参与信息
							if (activeDetail.getLuckyNumbers() == null
									|| activeDetail.getLuckyNumbers().size() == 0
									|| userModel.getId() == 0) {
								layoutNoAttend.setVisibility(View.VISIBLE);
								layoutMyAttend.setVisibility(View.GONE);
							} else {
								layoutNoAttend.setVisibility(View.GONE);
								tvMyAttendTimes.setText(activeDetail
										.getLuckyNumbers().size() + "次");
								String num = "";
								// Numbers are separated by two non-breaking spaces, with a line
								// break after every fourth. At the fifth number a "查看更多" link is
								// appended and the loop stops, so at most five numbers appear.
								// Example: six numbers a to f give "a b c d", a break, then "e"
								// and the link.
								for (int i = 0; i < activeDetail
										.getLuckyNumbers().size(); i++) {
									num += activeDetail.getLuckyNumbers()
											.get(i);
									if ((i + 1) % 4 == 0) {
										num += "<br>";
									} else {
										num += "&nbsp;&nbsp;";
									}
									if (i == 4) {
										String href = String
												.format("http://m.shop.example/user/duobao/number?uid=%s&aid=%s&periods=%s",
														UserPreferences
																.getInstance(
																		mContext)
																.getUserId()
																+ "",
														activeId + "",
														periods + "");
										num += "<a href='" + href
												+ "'>查看更多</a>";
										break;
									}
								}
								tvMyAttendNumber.setText(Html.fromHtml(num));
								tvMyAttendNumber
										.setMovementMethod(LinkMovementMethod
												.getInstance());

								// Html.fromHtml produces plain URLSpans; the text is copied, every
								// span is cleared, and each link range is covered again with a
								// MyURLSpan built from the same URL and the context, so clicks are
								// routed through MyURLSpan.
								CharSequence text = tvMyAttendNumber.getText();
								if (text instanceof Spannable) {
									int end = text.length();
									Spannable sp = (Spannable) tvMyAttendNumber
											.getText();
									URLSpan[] urls = sp.getSpans(0, end,
											URLSpan.class);
									SpannableStringBuilder style = new SpannableStringBuilder(
											text);
									style.clearSpans();// should clear old
														// spans

									for (URLSpan url : urls) {
										MyURLSpan myURLSpan = new MyURLSpan(
												mContext, url.getURL());
										style.setSpan(myURLSpan,
												sp.getSpanStart(url),
												sp.getSpanEnd(url),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									}

									tvMyAttendNumber.setText(style);
								}
								layoutMyAttend.setVisibility(View.VISIBLE);
							}

							// Each image URL is wrapped in an Ad as its cover. Existing slides are
							// removed before the new ones are added, so a reload does not
							// duplicate them, and each slide's bundle carries its Ad under
							// INTENT_EXTRA_OBJECT. An empty list hides the slider.
							List<Ad> adList = new ArrayList<Ad>();
							List<String> imgUrls = activeDetail.getImgUrls();
							if (imgUrls.size() > 0) {
								for (String str : imgUrls) {
									Ad ad = new Ad();
									ad.setCover(str);
									adList.add(ad);
								}
								mSliderLayout.removeAllSliders();
								for (Ad item : adList) {
									TextSliderView textSliderView = new TextSliderView(
											mActivity);
									textSliderView
											.image(item.getCover())
											.setScaleType(
													BaseSliderView.ScaleType.CenterCrop)
											.setOnSliderClickListener(
													GoodsDetailActivity.this);
									textSliderView.bundle(new Bundle());
									textSliderView.getBundle().putSerializable(
											ConstantDef.INTENT_EXTRA_OBJECT, item);
									mSliderLayout.addSlider(textSliderView);
								}
							} else {
								mSliderLayout.setVisibility(View.GONE);
							}

							// The activity name is rendered after a run of non-breaking spaces.
							title.setText(Html
									.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
											+ activeDetail.getActiveName()));
							tvPeriods.setText("期号:" + activeDetail.getPeriods());
							pbProgressbar
									.setProgress(activeDetail.getProgress());
							tvNeedNumber.setText("总需"
									+ activeDetail.getNeedNumber() + "人次");
							// "进行中" gives purple, "已结束" gray, "已揭晓" green, and any other label,
							// including null, falls back to purple.
							String statusLabel = goodsDetailResponse
									.getResult().getStatusLabel();
							btnStatus.setText(statusLabel);
							if ("进行中".equals(statusLabel)) {
								btnStatus.setTextColor(getResources().getColor(
										R.color.color_main_purple));
								btnStatus
										.setBackground(getResources()
												.getDrawable(
														R.drawable.btn_shape_transparent_purple));
							} else if ("已结束".equals(statusLabel)) {
								btnStatus.setTextColor(getResources().getColor(
										R.color.color_main_gray));
								btnStatus
										.setBackground(getResources()
												.getDrawable(
														R.drawable.btn_shape_transparent_gray));
							} else if ("已揭晓".equals(statusLabel)) {
								btnStatus.setTextColor(getResources().getColor(
										R.color.color_05c800));
								btnStatus
										.setBackground(getResources()
												.getDrawable(
														R.drawable.btn_shape_transparent_green));
							} else {
								btnStatus
										.setTextColor(getResources()
												.getColor(
														R.color.color_main_purple));
								btnStatus
										.setBackground(getResources()
												.getDrawable(
														R.drawable.btn_shape_transparent_purple));
							}
							// Remaining is need minus current, for example 100 - 37 = 63; a null
							// current number shows "0".
							if (activeDetail.getCurrentNumber() == null) {
								tvRemainNumber.setText("0");
							} else {
								tvRemainNumber.setText((activeDetail
										.getNeedNumber() - activeDetail
										.getCurrentNumber()) + "");
							}
							tvStartTime.setText(goodsDetailResponse.getResult()
									.getItem().getStartTime());
						} else {
							ToastManager.showToast(goodsDetailResponse
									.getMessage());
						}
					}
				});
	}

	/**
	 * 参加记录
	 * 
	 * @param pageSize
	 */
	private void loadRecord(int pageSize) {
		// Requests one page for this activity and period, starting after recordId at page
		// recordPageNo.
		RequestApi.doGoodsRecord(mContext, RequestUrlDef.API_GOODS_RECORD,
				Integer.parseInt(activeId), Integer.parseInt(periods),
				recordId, recordPageNo, pageSize, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						setLoadingView();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// The pull indicator is completed on failure as well as on success, so it
						// does not stay in its refreshing state.
						mPullToRefreshScrollView.onRefreshComplete();
						removeLoadingEmptyView();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						mPullToRefreshScrollView.onRefreshComplete();
						removeLoadingEmptyView();
						Gson gson = new Gson();
						ActiveReordsResponse activeReordsResponse = gson
								.fromJson(response.toString(),
										ActiveReordsResponse.class);
						if ("00".equals(activeReordsResponse.getCode())) {
							List<ActiveReordsResult> recordList = activeReordsResponse
									.getResult();
							// A non-empty page moves the cursor to its last record's id, replaces
							// the list when it is page 1 or appends otherwise, and advances the
							// page number. Example: the first ten records set recordPageNo to 2.
							// An empty page beyond the first shows "已经没有更多了"; an empty first page
							// leaves the list as it is.
							if (recordList != null && recordList.size() > 0) {
								recordId = recordList.get(
										recordList.size() - 1).getId();

								if (recordPageNo == 1) {
									commentList.clear();
								}
								commentList.addAll(recordList);
								recordPageNo++;
								commentAdapter.notifyDataSetChanged();
							} else {
								if (recordPageNo != 1) {
									ToastManager.showToast("已经没有更多了");
								}
							}
						} else {
							ToastManager.showToast(activeReordsResponse
									.getMessage());
						}
					}
				});
	}

	/**
	 * Puts the two extras under the same keys onCreate reads and starts this activity from the
	 * given one.
	 */
	public static void goToThisActivity(Activity activity, String activeId,
			String periods) {
		Intent intent = new Intent();
		intent.putExtra("activeId", activeId);
		intent.putExtra("periods", periods);
		intent.setClass(activity, GoodsDetailActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Slides register this listener, but a click on a slide does nothing.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hands off to AppManager with the argument 3, the same call made after a successful
		// "立即快抢" add.
		case R.id.cartBtn: // 打开购物车
			AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(
					3);
			break;
		// Both cart buttons label the popup's action button, dim the window to 0.8 and prefill the
		// quantity: an empty or "0" field becomes singlePrice once the detail is loaded, otherwise
		// "1", so a singlePrice of 10 prefills "10". A non-empty quantity from earlier is kept.
		case R.id.btn_cart_add: // 立即买
			btnPopupWindow.setText("立即快抢");
			backgroundAlpha(0.8f);
			String numberStr = etPopupInput.getText().toString();
			if (TextUtils.isEmpty(numberStr) || "0".equals(numberStr)) {
				if (activeDetail != null) {
					numberStr = activeDetail.getSinglePrice() + "";
				} else {
					numberStr = "1";
				}
			}
			etPopupInput.setText(numberStr);
			popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_cart_add_sheet: // 加入清单
			btnPopupWindow.setText("加入清单");
			backgroundAlpha(0.8f);
			numberStr = etPopupInput.getText().toString();
			if (TextUtils.isEmpty(numberStr) || "0".equals(numberStr)) {
				if (activeDetail != null) {
					numberStr = activeDetail.getSinglePrice() + "";
				} else {
					numberStr = "1";
				}
			}
			etPopupInput.setText(numberStr);
			popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
			break;
		// Opacity is also restored by the dismiss listener; setting it here as well keeps the
		// close button self-contained.
		case R.id.iv_close_btn:
			backgroundAlpha(1.0f);
			popupWindow.dismiss();
			break;
		// Steps the quantity down and clamps it at 0. Example with the ten-step: "30" becomes 20
		// and "5" becomes 0; with the one-step "1" becomes 0. An empty field counts as 0.
		case R.id.btn_popup_desc:
			if (activeDetail == null) { // 详情未加载完
				break;
			}
			String popupInput = etPopupInput.getText().toString();
			int popupDesc = 0;
			if (!TextUtils.isEmpty(popupInput)) {
				popupDesc = Integer.parseInt(popupInput);
			}
			// Step size is 10 only when isDouble is true, activeType is "0" and singlePrice is 10;
			// otherwise it is 1. The same three-part test is used in the btn_popup_add and
			// btn_popup_window cases, so change all three together.
			if (activeDetail.isDouble()
					&& "0".equals(activeDetail.getActiveType())
					&& activeDetail.getSinglePrice() == 10) {
				popupDesc -= 10;
			} else {
				popupDesc--;
			}
			if (popupDesc < 0) {
				popupDesc = 0;
			}
			etPopupInput.setText(popupDesc + "");
			break;
		// Steps up, then caps at need minus current. Example: remain 63 and "60" with the ten-step
		// gives 70, capped to 63; with a null current number remain is 0, so the value becomes 0.
		case R.id.btn_popup_add:
			if (activeDetail == null) { // 详情未加载完
				break;
			}
			String popupAdd = etPopupInput.getText().toString();
			int addValue = 0;
			if (!TextUtils.isEmpty(popupAdd)) {
				addValue = Integer.parseInt(popupAdd);
			}
			if (activeDetail.isDouble()
					&& "0".equals(activeDetail.getActiveType())
					&& activeDetail.getSinglePrice() == 10) {
				addValue += 10;
			} else {
				addValue++;
			}

			int remain = 0;
			if (activeDetail.getCurrentNumber() != null) {
				remain = activeDetail.getNeedNumber()
						- activeDetail.getCurrentNumber();
			}
			if (addValue > remain) {
				addValue = remain;
			}
			etPopupInput.setText(addValue + "");
			break;
		// Resolves the final quantity: an empty or "0" field takes singlePrice, the value is
		// clamped to between 0 and remain, and in the ten-step case a value that is not a multiple
		// of 10 is replaced by singlePrice. Example: remain 63 and input 80 give 63, then 10.
		case R.id.btn_popup_window: // 点购物车按钮，加购物车
			if (activeDetail == null) { // 详情未加载完
				break;
			}
			// The clicked view is btnPopupWindow; it is captured as final so the response handler
			// can read the label set when the popup was opened.
			final MyButton btn = (MyButton) v;
			String cartInput = etPopupInput.getText().toString();
			if (TextUtils.isEmpty(cartInput) || "0".equals(cartInput)) {
				if (activeDetail != null) {
					cartInput = activeDetail.getSinglePrice() + "";
				} else {
					cartInput = "1";
				}
			}

			int cartNumber = Integer.parseInt(cartInput);

			int remainNumber = 0;
			if (activeDetail.getCurrentNumber() != null) {
				remainNumber = activeDetail.getNeedNumber()
						- activeDetail.getCurrentNumber();
			}
			if (cartNumber < 0) {
				cartNumber = 0;
			} else if (cartNumber > remainNumber) {
				cartNumber = remainNumber;
			}

			if (activeDetail.isDouble()
					&& "0".equals(activeDetail.getActiveType())
					&& activeDetail.getSinglePrice() == 10
					&& cartNumber % 10 != 0) {
				cartNumber = activeDetail.getSinglePrice();
			}

			final int num = cartNumber;
			// A logged-in user's quantity goes to the server; on a non-"00" code, isLogin "false"
			// opens the login screen and any other failure shows the server message.
			if (UserPreferences.getInstance(mContext).getUserId() > 0) {
				RequestApi.doCartAdd(mContext, RequestUrlDef.API_CART_ADD_OR_UPDATE,
						activeId, periods, num + "",
						new JsonHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								setLoadingView();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								removeLoadingEmptyView();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								removeLoadingEmptyView();
								Gson gson = new Gson();
								AddCartResultResponse addCartResultResponse = gson
										.fromJson(response.toString(),
												AddCartResultResponse.class);
								if ("00".equals(addCartResultResponse.getCode())) {
									// The branch is chosen by the popup button's label, which is
									// set in the btn_cart_add and btn_cart_add_sheet cases.
									// Renaming either label requires changing these comparisons
									// and those in the logged-out branch below.
									if ("立即快抢".equals(btn.getText())) {
										AppManager
												.getAppManager()
												.finishAllActivityExceptMainAndSkipPage(
														3);
									} else if ("加入清单".equals(btn.getText())) {
										// 关闭购物项
										backgroundAlpha(1.0f);
										popupWindow.dismiss();
									}
								} else {
									if ("false"
											.equals(addCartResultResponse
													.getIsLogin())) {
										LoginActivity
												.goToThisActivity(mActivity);
									} else {
										ToastManager
												.showToast(addCartResultResponse
														.getMessage());
									}
								}
							}
						});
			} else {
				// A logged-out user's cart is kept locally, keyed by "activeId-periods". Adding
				// the same item again overwrites its entry, so the badge counts distinct items
				// rather than quantities. addCart adds to the old number, so the difference is added.
				Integer oldNumber = DataCachePreference.getInstance(mContext)
						.getCartMap().get(activeDetail.getActiveId() + "-"
								+ activeDetail.getPeriods());
				DataCachePreference.getInstance(mContext).addCart(
						activeDetail.getActiveId() + "",
						activeDetail.getPeriods() + "",
						num - (oldNumber == null ? 0 : oldNumber));
				tvCartCount.setText(DataCachePreference.getInstance(mContext)
						.getCartMap().size() + "");
				// A logged-out "立即快抢" stores the item locally and then opens the login screen,
				// while "加入清单" just closes the popup.
				if ("立即快抢".equals(btn.getText())) {
					LoginActivity.goToThisActivity(mActivity);
				} else if ("加入清单".equals(btn.getText())) {
					// 关闭购物项
					backgroundAlpha(1.0f);
					popupWindow.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}

	/** 设置添加屏幕的背景透明度 **/
	public void backgroundAlpha(float bgAlpha) {
		// Sets the window-wide alpha: 0.8 while the popup is open and 1.0 when it closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
