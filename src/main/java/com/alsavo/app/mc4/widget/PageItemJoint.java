/*
 * Binds a page-list entry that shows a post's seekhelpContent and, when more entries exist, a link
 * to the full list. Taps on the post area open its detail screen by cid. Taps on the link mark the
 * bean LIST_TYPE_JOINT and pass it to the more page. setData stores the bean in detail, which the
 * listener built in the constructor reads at tap time, so binding must come first.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpDetailActivity;
import com.alsavo.app.mc4.SeekhelpPageMoreActivity;
import com.alsavo.app.mc4.SeekhelpUtil;
import com.alsavo.app.mc4.bean.PageListDetailBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;

public class PageItemJoint extends ViewHolder {
	@InjectByName
	LinearLayout ll_date_layout;
	@InjectByName
	TextView mypage_publish_mon;
	@InjectByName
	TextView mypage_publish_date;
	@InjectByName
	TextView mypage_publish_content;
	@InjectByName
	TextView mypage_more_count;
	@InjectByName
	LinearLayout mypage_joint_layout;
	private PageListDetailBean detail;
	
	private OnClickListener clicker;

	public PageItemJoint(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.seekhelp4_page_item_joint);
		Injection.init2(this, holder);
		clicker = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.mypage_joint_layout) {
					SeekhelpDetailBean bean = new SeekhelpDetailBean();
					// Only cid is passed; unlike the other rows, no section data or is_joint is
					// set on the detail bean.
					bean.id = detail.cid;
					Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
					intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, bean);
					mContext.startActivity(intent);
				} else if (v.getId() == R.id.mypage_more_count) {
					// LIST_TYPE_JOINT marks the praise list when the bean is handed to the more
					// page; the bean is changed in place.
					detail.dataType = SeekhelpUtil.LIST_TYPE_JOINT;
					Intent pageList = new Intent(mContext, SeekhelpPageMoreActivity.class);
					pageList.putExtra(SeekhelpUtil.HOMEPAGE_DATA, detail);
					mContext.startActivity(pageList);
				}
			}
		};
	}

	@Override
	public void setData(int position, Object data) {
		mypage_joint_layout.setOnClickListener(clicker);
		mypage_more_count.setOnClickListener(clicker);
		detail = (PageListDetailBean) data;
		// Sides are fixed at 15 dip; the top padding comes from the bean.
		holder.setPadding(DDScreenUtils.toDip(15), detail.paddingTop, DDScreenUtils.toDip(15), 0);
		// Without a time line the date block is INVISIBLE, keeping its space so rows line up.
		if (detail.isTimeShow && detail.timeLine != null) {
			ll_date_layout.setVisibility(View.VISIBLE);
			mypage_publish_mon.setText(detail.timeLine.month);
			mypage_publish_date.setText(detail.timeLine.day);
		} else {
			ll_date_layout.setVisibility(View.INVISIBLE);
		}
		mypage_publish_content.setText(detail.seekhelpContent);
		// With more = 5 the label reads "查看全部5个点赞"; at zero or below it is GONE, so the more page
		// cannot be opened from this row.
		if (detail.more > 0) {
			mypage_more_count.setVisibility(View.VISIBLE);
			mypage_more_count.setText("查看全部" + detail.more + "个点赞");
		} else {
			mypage_more_count.setVisibility(View.GONE);
		}
	}

}
