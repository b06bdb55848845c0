/*
 * Binds an image post from a page list to a row showing its date, text, image count and a
 * thumbnail of its first image. A tap on the image area opens the post's detail screen. The
 * constructor inflates the layout, injects the fields and builds the listener. setData attaches
 * the listener and stores the bean in detail, which the listener reads at tap time.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpDetailActivity;
import com.alsavo.app.mc4.SeekhelpUtil;
import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;

public class PageItemImage extends ViewHolder {
	@InjectByName
	LinearLayout ll_date_layout;
	@InjectByName
	TextView mypage_publish_mon;
	@InjectByName
	TextView mypage_publish_date;
	@InjectByName
	TextView mypage_publish_title;
	@InjectByName
	TextView mypage_publish_count;
	@InjectByName
	DDImageView mypage_publish_image;
	@InjectByName
	RelativeLayout mypage_image_layout;
	private PageListDetailBean detail;
	
	private OnClickListener clicker;

	public PageItemImage(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.seekhelp4_page_item_image);
		Injection.init2(this, holder);
		clicker = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the comment and praise rows, the detail id here is the bean's own id.
				SeekhelpDetailBean bean = new SeekhelpDetailBean();
				bean.id = detail.id;
				bean.sectionId = detail.sectionId;
				bean.sectionName = detail.sectionName;
				bean.is_joint = detail.is_joint;
				Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
				intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, bean);
				mContext.startActivity(intent);
			}
		};
	}

	@Override
	public void setData(int position, Object data) {
		mypage_image_layout.setOnClickListener(clicker);
		detail = (PageListDetailBean) data;
		// Sides are fixed at 15 dip; the top padding comes from the bean.
		holder.setPadding(DDScreenUtils.toDip(15), detail.paddingTop, DDScreenUtils.toDip(15), 0);
		// The date block turns INVISIBLE rather than GONE, so it keeps its space in the layout.
		if (detail.isTimeShow && detail.timeLine != null) {
			ll_date_layout.setVisibility(View.VISIBLE);
			mypage_publish_mon.setText(detail.timeLine.month);
			mypage_publish_date.setText(detail.timeLine.day);
		} else {
			ll_date_layout.setVisibility(View.INVISIBLE);
		}
		mypage_publish_title.setText(detail.content);
		// A getImageCount() of 4 gives "共4张".
		mypage_publish_count.setText("共" + detail.getImageCount() + "张");
		DDImage image = detail.contentImage.get(0);
		// A null first entry passes an empty URL; otherwise the URL getImageUrl returns for 80 is
		// loaded, with the default fade-in listener.
		DDImageLoader.loadImage(image == null ? "" : image.getImageUrl(80), mypage_publish_image, DDFirstFadeInDisplay.getDefaultListener());
	}

}
