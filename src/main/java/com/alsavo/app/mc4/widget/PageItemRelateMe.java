/*
 * Binds a PageRelateMeBean entry: who acted and when, then either a praise mark or the comment
 * text, then either a thumbnail or the item's orgContent. One listener serves the whole row plus
 * the avatar and name. Avatar and name taps lead to the member's home page; any other tap opens
 * the item's detail screen by cid. setData stores the bean in mDetail, which the listener reads on
 * tap, so binding must come first.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpDetailActivity;
import com.alsavo.app.mc4.SeekhelpUtil;
import com.alsavo.app.mc4.bean.PageRelateMeBean;
import com.alsavo.app.mc4.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundImageView;
import com.alsavo.ui.widget.DDImageView;

public class PageItemRelateMe extends ViewHolder{

	@InjectByName
	private RoundImageView seekhelp2_page_header;
	@InjectByName
	private TextView seekhelp2_page_name;
	@InjectByName
	private TextView seekhelp2_page_time;
	@InjectByName
	private TextView seekhelp2_page_comment;
	@InjectByName
	private DDImageView seekhelp2_page_image;
	@InjectByName
	private TextView seekhelp2_page_content;
	@InjectByName
	private TextView seekhelp2_page_praise;

	private PageRelateMeBean mDetail;
	private OnClickListener clicker;

	public PageItemRelateMe(Context context) {
		super(context);
		holder = DDUIApplication.getView(R.layout.seekhelp4_page_relate_item);
		Injection.init2(this, holder);
		clicker=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId()==R.id.seekhelp2_page_header
						||v.getId()==R.id.seekhelp2_page_name) {
					// The entry's member is compared with the logged-in user through
					// TextUtils.equals. When they match, nothing happens, so one's own avatar
					// leads nowhere.
					if (!TextUtils.equals(DDUserSharePreference.getSp().getUser().memberId, mDetail.memberId)) {
						SeekhelpUtil.goToHomePage(mContext, mDetail.memberId);
					}
				} else {
					SeekhelpDetailBean bean = new SeekhelpDetailBean();
					bean.id = mDetail.cid;
					Intent intent = new Intent(mContext, SeekhelpDetailActivity.class);
					intent.putExtra(SeekhelpUtil.SEEKHELP_DATA, bean);
					mContext.startActivity(intent);
				}
			}
		};
	}

	@Override
	public void setData(int position, Object data) {
		holder.setOnClickListener(clicker);
		seekhelp2_page_header.setOnClickListener(clicker);
		seekhelp2_page_name.setOnClickListener(clicker);
		mDetail = (PageRelateMeBean) data;
		// Both DATA_TYPE_JOINT and DATA_TYPE_COM_JOINT show the praise mark and hide the comment
		// text. Every other type shows content as a comment.
		if (TextUtils.equals(mDetail.type, SeekhelpUtil.DATA_TYPE_JOINT)
				||TextUtils.equals(mDetail.type, SeekhelpUtil.DATA_TYPE_COM_JOINT)) {
			seekhelp2_page_praise.setVisibility(View.VISIBLE);
			seekhelp2_page_comment.setVisibility(View.GONE);
		} else {
			seekhelp2_page_praise.setVisibility(View.GONE);
			seekhelp2_page_comment.setVisibility(View.VISIBLE);
			seekhelp2_page_comment.setText(mDetail.content);
		}
		seekhelp2_page_name.setText(mDetail.memberName);
		seekhelp2_page_time.setText(mDetail.createTime);
		// A non-empty image list wins over text: the first image loads at 100 and orgContent is
		// hidden. A null or empty list shows orgContent instead.
		if (mDetail.contentImage != null && mDetail.contentImage.size() > 0) {
			seekhelp2_page_image.setVisibility(View.VISIBLE);
			seekhelp2_page_content.setVisibility(View.GONE);
			DDImage image = mDetail.contentImage.get(0);
			// A null first entry passes an empty URL rather than calling getImageUrl on it.
			DDImageLoader.loadImage(image == null?"":image.getImageUrl(100), seekhelp2_page_image,
					DDFirstFadeInDisplay.getDefaultListener());
		} else {
			seekhelp2_page_image.setVisibility(View.GONE);
			seekhelp2_page_content.setVisibility(View.VISIBLE);
			seekhelp2_page_content.setText(mDetail.orgContent);
		}
		// seekhelp4_default_portrait is passed as both DDImageConfig arguments. A null
		// memberAvatar passes an empty URL, and the 80 size is used otherwise.
		DDImageLoader.loadImage(mDetail.memberAvatar==null?"":mDetail.memberAvatar.getImageUrl(80), seekhelp2_page_header, new DDImageConfig(R.drawable.seekhelp4_default_portrait,R.drawable.seekhelp4_default_portrait), null);
	}
	
}
