/*
 * Title bar that inflates a fixed layout into itself and looks up a left image button, a title
 * text and a right text button. XML attributes supply the title resource, the style code and the
 * left image. The style code then shows or hides the two buttons. The public setters change text,
 * colour, background, click listeners and visibility after inflation.
 */
package com.talvalin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.view.MyRelativeLayout;
import com.talvalin.R;

public class TitleView extends MyRelativeLayout {
	/**
	 * These values match the integers of the title_style attribute read in the constructor.
	 */
	public static final int TITLE_NONE = 0;//标题无按钮
	public static final int TITLE_WITH_LEFT_BUTTON = 1;//标题有左按钮
	public static final int TITLE_WITH_RIGHT_BUTTON = 2;// 标题有右按钮
	public static final int TITLE_WITH_BOTH_BUTTONS = 3;// 两边都有按钮
	private int mStyle = TITLE_NONE;// 默认无按钮

	private TextView mRightName;
	private ImageView mLeftButton;
	private TextView mTitleText;

	private int mTitleRes;
	private float mTitleLeftPadding;
	private int mLeftButtonBG = 0;
	private int mRightButtonBG = 0;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor returns before inflating, so all child view fields
		// stay null.
		if (isInEditMode()) {
			return;
		}
		// Only attributes present in the XML are visited. If reading fails, the stack trace is
		// printed and any field not yet read keeps its default.
		try {
			TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.TitleView);
			int N = array.getIndexCount();
			for (int i = 0; i <N; i++) {
				int attr = array.getIndex(i);
				if (attr == R.styleable.TitleView_title_name) {
					mTitleRes = array.getResourceId(R.styleable.TitleView_title_name, 0);
				} else if (attr == R.styleable.TitleView_title_style) {
					mStyle = array.getInt(R.styleable.TitleView_title_style, 0);
				} else if (attr == R.styleable.TitleView_title_padding_left) {
					mTitleLeftPadding = array.getDimension(R.styleable.TitleView_title_padding_left, 0);
				} else if (attr == R.styleable.TitleView_left_background) {
					mLeftButtonBG = array.getResourceId(R.styleable.TitleView_left_background, 0);
				} else if (attr == R.styleable.TitleView_right_background) {
					mRightButtonBG = array.getResourceId(R.styleable.TitleView_right_background, 0);
				}
			}
			array.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Attaching the inflated children to this view lets the findViewById calls below find
		// them.
		LayoutInflater.from(context).inflate(R.layout.titleview, this,true);

		mLeftButton = (ImageView) findViewById(R.id.left_button);
		// Zero means no left_background attribute was given, so the layout's own image stays.
		if (mLeftButton != null && mLeftButtonBG != 0) {
			mLeftButton.setImageResource(mLeftButtonBG);
		}
		mTitleText = (TextView) findViewById(R.id.title_name);
		// The selected state is set before the null check, so the layout must contain title_name.
		mTitleText.setSelected(true);
		if (mTitleText != null && mTitleRes != 0) {
			mTitleText.setText(mTitleRes);
		}
		mRightName = (TextView) findViewById(R.id.right_name);
		// The style is applied last, after both button views have been looked up.
		setTitleStyle(mStyle);
	}

	public void setTitleStyle(int type){
		// Codes outside 0 to 3 match no case and leave visibility unchanged.
		switch (type) {
		case TITLE_NONE:
			if (mLeftButton != null) {
				mLeftButton.setVisibility(GONE);
			}
			if (mRightName != null) {
				mRightName.setVisibility(GONE);
			}
			break;
		case TITLE_WITH_LEFT_BUTTON:
			if (mLeftButton != null) {
				mLeftButton.setVisibility(VISIBLE);
			}
			if (mRightName != null) {
				mRightName.setVisibility(GONE);
			}
			break;
		case TITLE_WITH_RIGHT_BUTTON:
			if (mLeftButton != null) {
				mLeftButton.setVisibility(GONE);
			}
			if (mRightName != null) {
				mRightName.setVisibility(VISIBLE);
			}
			break;
		case TITLE_WITH_BOTH_BUTTONS:
			if (mLeftButton != null) {
				mLeftButton.setVisibility(VISIBLE);
			}
			if (mRightName != null) {
				mRightName.setVisibility(VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * 设置标题文字
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (mTitleText != null) {
			mTitleText.setText(title);
		}
	}

	public void setLButtonText(String text) {
	}
	
	/**
	 * 设置右标题的文字
	 * 
	 * @param text
	 */
	public void setRTitleText(String text) {
		if (mRightName != null) {
			mRightName.setText(text);
		}
	}
	/**
	 * 设置右标题的文字的颜色
	 * 
	 * @param color
	 */
	public void setRTitleColor(int color) {
		if (mRightName != null) {
			mRightName.setTextColor(color);
		}
	}
	/**
	 * 设置右按钮的图片
	 * @param    resId
	 */
	public void setRBackground(int resId){
		// Sets the background of the right text view; this is how the right button gets its
		// picture.
		if (mRightName != null) {
			mRightName.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置左按钮的图片
	 * @param    resId
	 */
	public void setLButtonBackground(int resId){
		if (mLeftButton != null) {
			mLeftButton.setImageResource(resId);
		}
	}
	/**
	 * 设置左按钮的点击事件
	 * @param listener
	 */
	public void setLButtonOnClickListener(View.OnClickListener listener){
		if (mLeftButton != null) {
			mLeftButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置右按钮的点击事件
	 * @param listener
	 */
	public void setRButtonOnClickListener(View.OnClickListener listener){
		if (mRightName != null) {
			mRightName.setOnClickListener(listener);
		}
	}
	/**
	 * 设置右按钮的显示状态
	 * @param visible
	 */
	public void setRButtonVisible(boolean visible){
		// Unlike the other setters, this one has no null check. It needs right_name to exist and
		// the view to be built outside edit mode.
		if(visible){
			mRightName.setVisibility(View.VISIBLE);
		}else{
			mRightName.setVisibility(View.GONE);
		}
	}
}
