/*
 * Binds one comment entry of a page list to a recycled row and routes taps on it to two screens.
 * The constructor inflates the row, injects the fields and builds one listener shared by the
 * content text and the "more" label. setData attaches that listener, stores the PageListDetailBean
 * in detail and fills the views. The listener reads detail when tapped, so it acts on the bean
 * bound last, and setData must run before any tap.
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

public class PageItemComment extends ViewHolder {
	@InjectByName
	private LinearLayout ll_date_layout;
	@InjectByName
	private TextView mypage_publish_mon;
	@InjectByName
	private TextView mypage_publish_date;
	@InjectByName
	private TextView mypage_comment_content;
	@InjectByName
	private TextView mypage_more_count;
	private PageListDetailBean detail;

	private OnClickListener clicker;

	public PageItemComment(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.seekhelp4_page_item_comment);
		Injection.init2(this, holder);
		clicker = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text opens the detail screen with the bean's cid, not its id, as the
				// detail id, plus section data and is_joint.
				if (v.getId() == R.id.mypage_comment_content) {
					SeekhelpDetailBean bean = new SeekhelpDetailBean();
					bean.id = detail.cid;
					bean.sectionId = detail.sectionId;
					bean.sectionName = detail.sectionName;
					bean.is_joint = detail.is_joint;
					Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
					intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, bean);
					mContext.startActivity(intent);
				} else if (v.getId() == R.id.mypage_more_count) {
					// The shared detail bean is marked as a comment list before being passed on, so the
					// row's own bean carries that value afterwards.
					detail.dataType = SeekhelpUtil.LIST_TYPE_COMMENT;
					Intent pageList = new Intent(mContext, SeekhelpPageMoreActivity.class);
					pageList.putExtra(SeekhelpUtil.HOMEPAGE_DATA, detail);
					mContext.startActivity(pageList);
				}
			}
		};
	}

	@Override
	public void setData(int position, Object data) {
		mypage_comment_content.setOnClickListener(clicker);
		mypage_more_count.setOnClickListener(clicker);
		detail = (PageListDetailBean) data;
		// Sides are fixed at 15 dip; the top padding comes from each bean.
		holder.setPadding(DDScreenUtils.toDip(15), detail.paddingTop, DDScreenUtils.toDip(15), 0);
		// Without a time line the date block is INVISIBLE, not GONE, so it keeps its space in the
		// layout.
		if (detail.isTimeShow && detail.timeLine != null) {
			ll_date_layout.setVisibility(View.VISIBLE);
			mypage_publish_mon.setText(detail.timeLine.month);
			mypage_publish_date.setText(detail.timeLine.day);
		} else {
			ll_date_layout.setVisibility(View.INVISIBLE);
		}
		mypage_comment_content.setText(detail.content);
		// With more = 3 the label reads "查看全部3个评论"; at zero or below it is GONE and cannot be
		// tapped.
		if (detail.more > 0) {
			mypage_more_count.setVisibility(View.VISIBLE);
			mypage_more_count.setText("查看全部" + detail.more + "个评论");
		} else {
			mypage_more_count.setVisibility(View.GONE);
		}
	}

}
