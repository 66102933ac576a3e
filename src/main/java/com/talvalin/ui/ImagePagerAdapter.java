/*
 * Pager adapter whose pages are image URL strings. bindView inflates a fresh item_image view for
 * each page and shows the image with FIT_CENTER scaling. A non-empty URL is loaded through
 * ImageLoader with pic_load_error as its display drawable. An empty or null URL leaves the view as
 * inflated, with no load and no click listener.
 */
package com.talvalin.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talvalin.R;
import com.talvalin.common.base.BaseViewPagerAdapter;
import com.talvalin.common.util.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePagerAdapter extends BaseViewPagerAdapter<String> {

	public ImagePagerAdapter(Context context) {
		super(context);
	}

	@Override
	public View bindView(final int position) {
		View view = View.inflate(mContext, R.layout.item_image, null);
		ImageView mImage = (ImageView) view.findViewById(R.id.image);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final String imageUrl = getItem(position);
		// Both the load and the click listener are set only for a non-empty URL.
		if(!TextUtils.isEmpty(imageUrl)){
			ImageLoader.getInstance().displayImage(imageUrl, mImage, UIHelper.buildDisplayImageOptions(R.drawable.pic_load_error, true));
			mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getList() != null && !getList().isEmpty()) {
						//县在这里写点击事件
					}
				}
			});
		}
		return view;
	}
}
