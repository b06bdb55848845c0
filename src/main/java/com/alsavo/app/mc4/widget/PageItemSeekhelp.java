/*
 * Binds a page-list post to a row showing its date and content text. Tapping the text opens its
 * detail screen with id, section data and is_joint. setData attaches the constructor's listener
 * and stores the bean in detail, which the listener reads at tap time.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpDetailActivity;
import com.alsavo.app.mc4.SeekhelpUtil;
import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

public class PageItemSeekhelp extends ViewHolder {
	@InjectByName
	private LinearLayout ll_date_layout;
	@InjectByName
	private TextView mypage_publish_mon;
	@InjectByName
	private TextView mypage_publish_date;
	@InjectByName
	private TextView mypage_publish_content;
	private PageListDetailBean detail;
	
	private OnClickListener clicker;

	public PageItemSeekhelp(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.seekhelp4_page_item_publish);
		Injection.init2(this, holder);
		clicker = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SeekhelpDetailBean bean = new SeekhelpDetailBean();
				// The post's own id is used here, where the comment and praise rows use cid.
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
		mypage_publish_content.setOnClickListener(clicker);
		detail = (PageListDetailBean) data;
		// Sides are fixed at 15 dip; the top padding is taken per item from the bean.
		holder.setPadding(DDScreenUtils.toDip(15), detail.paddingTop, DDScreenUtils.toDip(15), 0);
		// The date shows only if isTimeShow is set and timeLine is non-null. Otherwise it is
		// INVISIBLE, keeping its space.
		if (detail.isTimeShow && detail.timeLine != null) {
			ll_date_layout.setVisibility(View.VISIBLE);
			mypage_publish_mon.setText(detail.timeLine.month);
			mypage_publish_date.setText(detail.timeLine.day);
		} else {
			ll_date_layout.setVisibility(View.INVISIBLE);
		}
		mypage_publish_content.setText(detail.content);
	}

}
