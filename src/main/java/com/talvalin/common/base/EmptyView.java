/*
 * Inflates one scrollable placeholder layout when constructed and keeps references to its message
 * text, image, transparent overlay and button row. The reset and set methods then switch that same
 * view between no-data, no-network and data-error states by changing the message and showing or
 * hiding the image and buttons. The retry button passes clicks to a listener supplied by the
 * caller, and the settings button opens the system wireless settings. Callers get the view from
 * getView and add it to their own layout.
 */
package com.talvalin.common.base;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvalin.R;

public class EmptyView {

	private Context mContext;
	private LayoutInflater inflater;

	private ViewGroup mNetworkAbnormalLayout;

	private TextView mNAText;

	private TextView mNATransparent;
	
	private ImageView mNAImage;

	private Button mNABtnRetryConnection;

	private Button mNABtnSetNetworks;
	
    private LinearLayout mNAButtons;
	
	private View.OnClickListener mRetryListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param inflater
	 * @param retryListener
	 */
	public EmptyView(Context context, LayoutInflater inflater, View.OnClickListener retryListener) {
		mContext = context;
		this.inflater = inflater;
		mRetryListener = retryListener;
		// initNetworkAbnormalLayouts reads mRetryListener, so the listener must be assigned before
		// this call or the retry button starts with no click handler.
		initNetworkAbnormalLayouts();
	}
	
	/**
	 * 设置EmptyView中重试按钮的监听事件
	 * @param retryListener
	 */
	public void setDoRetryListener(View.OnClickListener retryListener) {
		mRetryListener = retryListener;
		// The button already exists after construction, so this can be called at any time, and it
		// replaces whatever handler the constructor attached.
		mNABtnRetryConnection.setOnClickListener(mRetryListener);
	}
	
	/**
	 * 获取EmptyView,获取到之后才开始进行setVisibility,
	 * 获取到进行getParent()才能执行addView()
	 * @return 
	 */
	public ViewGroup getView(){
		// Every call returns the same view instance, so it can sit in only one parent at a time.
		return mNetworkAbnormalLayout;
	}
	
	private void initNetworkAbnormalLayouts() {
		// Inflating without a parent drops the root's layout params, which is why match-parent
		// params are set explicitly on the next statement.
		mNetworkAbnormalLayout = (ScrollView) inflater.inflate(
				R.layout.empty_view_layout, null);
        mNetworkAbnormalLayout.setLayoutParams(
        		new LinearLayout.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    			);
		

		mNATransparent = (TextView) mNetworkAbnormalLayout
				.findViewById(R.id.network_abnormal_transparent);
		mNAText = (TextView) mNetworkAbnormalLayout
				.findViewById(R.id.network_abnormal_text);
		mNAImage = (ImageView) mNetworkAbnormalLayout
				.findViewById(R.id.network_abnormal_image_view);

		mNAButtons = (LinearLayout) mNetworkAbnormalLayout
				.findViewById(R.id.network_abnormal_buttons);

		mNABtnRetryConnection = (Button) mNetworkAbnormalLayout
				.findViewById(R.id.network_abnormal_button_retry_connection);
		// With a null listener the button has no handler until setDoRetryListener is called.
		if (null != mRetryListener) {
			mNABtnRetryConnection.setOnClickListener(mRetryListener);
		}

		mNABtnSetNetworks = (Button) mNetworkAbnormalLayout
				.findViewById(R.id.network_abnormal_button_set_networks);
		mNABtnSetNetworks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				// The new-task flag lets startActivity work when mContext is not an Activity, such
				// as an application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * resetNA2NoData(). Reset the Layout to 'No Data'.
	 */
	public void resetNA2NoData() {
		mNAText.setText(getString(R.string.network_abnormal_text_no_data));
		// Hiding the container hides both buttons, whatever their own visibility is.
		mNAButtons.setVisibility(View.GONE);
		this.mNAImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * resetNA2NODataByRecord(). Reset the Layout to the given text without image and buttons.
	 */
	public void resetNA2NODataByRecord(String textByRecord) {
		mNAText.setText(textByRecord);
		mNAButtons.setVisibility(View.GONE);
		this.mNAImage.setVisibility(View.GONE);
	}

	/**
	 * resetNA2NoDataAndTerriblySorry(). Reset the Layout to 'No Data' with the common empty image.
	 */
	public void resetNA2NoDataAndTerriblySorry() {
		mNAText.setText(getString(R.string.network_abnormal_text_no_data));
		mNAButtons.setVisibility(View.GONE);
		// The new drawable stays in place afterwards, because resetNA2NoData only shows the image
		// and does not set it back.
		this.mNAImage.setImageResource(R.drawable.empty_common);
		this.mNAImage.setVisibility(View.VISIBLE);
	}
   
	/**
	 * resetNA2NoNetwork(). Reset the Layout to 'No Network' and show the
	 * 'Set Networks' button.
	 */
	public void resetNA2NoNetwork() {
		mNAText.setText(getString(R.string.network_abnormal_text_no_network));
		// Set explicitly because resetNA2ErrorData hides this button, and showing the container
		// alone would not bring it back.
		mNABtnSetNetworks.setVisibility(View.VISIBLE);
		mNAButtons.setVisibility(View.VISIBLE);
		this.mNAImage.setVisibility(View.GONE);
	}
	
	private CharSequence getString(int stringId) {
		return mContext.getString(stringId);
	}
	/**
     * resetNA2ErrorData(). Reset the Layout to 'Data Error' and the
     * 'Set Networks' button will be invisible.
    */
	public void resetNA2ErrorData() {
		mNAText.setText(getString(R.string.network_abnormal_text_error_data));
		mNABtnSetNetworks.setVisibility(View.GONE);
		mNAButtons.setVisibility(View.VISIBLE);
		this.mNAImage.setVisibility(View.GONE);
	}

	public void setTransparentOpaque() {
		mNATransparent.setVisibility(View.VISIBLE);
	}
	
	public void setErrorResult(int resId) {
		mNAText.setText(resId);
		mNAButtons.setVisibility(View.GONE);
		this.mNAImage.setVisibility(View.GONE);
	}
	
	public void setErrorText(int resId){
		// Changes only the message, so the image and buttons stay as the last reset left them.
		mNAText.setText(resId);
	}
	public void setErrorText(Spanned text){
		mNAText.setText(text);
	}
	public void setImageResource(int resId){
		mNAImage.setImageResource(resId);
	}
}
