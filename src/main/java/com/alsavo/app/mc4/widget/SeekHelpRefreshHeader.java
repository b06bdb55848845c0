/*
 * Pull-to-refresh header whose icon turns with the pull distance and spins while refreshing.
 * setVisiableHeight resizes the content view and rotates the icon. setState switches between
 * ready, refreshing and done. setRefreshEnable hides or shows the content. getVisiableHeight reads
 * back the same LinearLayout params that setVisiableHeight writes, so the content view must sit in
 * a LinearLayout.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.BaseXHeader;

public class SeekHelpRefreshHeader extends BaseXHeader {
	private ImageView refreshIcon;
	private RotateAnimation animation;
	private View xlistview_header_content;
	

	public SeekHelpRefreshHeader(Context context, int headerLayoutId, int height) {
		super(context);
		// Inflates the given layout into this header; default and refreshing heights are both set
		// to height.
		DDUIApplication.getView(headerLayoutId, this);
		xlistview_header_content = findViewById(R.id.xlistview_header_content);
		refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
		setDefaultHeight(height);
		setRefreshingHeight(height);
		// Pivots on the icon's centre and makes one turn per second at constant speed. It repeats
		// until cleared in state 3.
		animation = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(RotateAnimation.RESTART);
		animation.setRepeatCount(RotateAnimation.INFINITE);
	}

	@Override
	public void setState(int state) {
		// A repeated state is ignored, so a second call with 2 does not restart the spin.
		if (state == mState)
			return;
		// 1: ready, 2: refreshing, 3: done
		switch (state) {
		case 1:
			refreshIcon.setVisibility(View.VISIBLE);
			break;
		case 2:
			refreshIcon.startAnimation(animation);
			break;
		case 3:
			refreshIcon.clearAnimation();
			refreshIcon.setVisibility(View.GONE);
			break;
		}
		mState = state;
	}

	@Override
	public void setRefreshEnable(boolean isEnable) {
		if (!isEnable) {
			// INVISIBLE keeps the content's space, so the header height is unchanged.
			xlistview_header_content.setVisibility(View.INVISIBLE);
		} else {
			xlistview_header_content.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setRefreshTime(String refreshTime) {
	}

	@Override
	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0 before being written to the layout params.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) xlistview_header_content.getLayoutParams();
		lp.height=height;
		xlistview_header_content.setLayoutParams(lp);
		// The rotation in degrees equals the height, so a 90 px pull gives a quarter turn and 360
		// px a full turn.
		refreshIcon.setRotation(height);
	}

	@Override
	public int getVisiableHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) xlistview_header_content.getLayoutParams();
		return lp.height;
	}

}
