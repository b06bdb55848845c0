package com.alsavo.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Replacement of the app framework (stubs/): covers content while it loads, is empty or failed. */
public class DDCoverLayer extends FrameLayout {
    private final ProgressBar progress;
    private final TextView message;
    private OnClickListener emptyClick;
    private OnClickListener failureClick;

    public DDCoverLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.GRAY);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hideAll();
    }

    public void setProgressBarColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setEmptyClickListener(OnClickListener listener) {
        emptyClick = listener;
    }

    public void setFailureClickLisntener(OnClickListener listener) {
        failureClick = listener;
    }

    public void showLoading() {
        show(true, "", null);
    }

    public void showEmpty() {
        show(false, "暂无数据", emptyClick);
    }

    public void showFailure() {
        show(false, "加载失败，点击重试", failureClick);
    }

    public void hideAll() {
        setVisibility(GONE);
    }

    private void show(boolean loading, String text, OnClickListener click) {
        setVisibility(VISIBLE);
        progress.setVisibility(loading ? VISIBLE : GONE);
        message.setText(text);
        message.setOnClickListener(click);
    }
}
