package com.alsavo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * Replacement of the app framework (stubs/): the bar at the top of each screen, with an action
 * view on the left, the title in the middle and menus on the right.
 */
public class DDActionBar extends LinearLayout {
    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    private final LinearLayout left;
    private final LinearLayout center;
    private final LinearLayout menus;
    private final OnMenuClickListener listener;

    public DDActionBar(Context context, OnMenuClickListener listener) {
        super(context);
        this.listener = listener;
        left = new LinearLayout(context);
        center = new LinearLayout(context);
        menus = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        center.setGravity(Gravity.CENTER);
        menus.setGravity(Gravity.CENTER_VERTICAL);
        addView(left, new LayoutParams(DDScreenUtils.toDip(64), LayoutParams.MATCH_PARENT));
        addView(center, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(menus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public int getBarHeight() {
        return DDScreenUtils.toDip(48);
    }

    /** An image control for the left side that calls the listener when tapped. */
    public ImageView createActionView(int drawable, OnClickListener onClick) {
        ImageView view = new ImageView(getContext());
        int p = DDScreenUtils.toDip(12);
        view.setPadding(p, p, p, p);
        view.setImageResource(drawable);
        view.setLayoutParams(new LayoutParams(getBarHeight(), getBarHeight()));
        view.setOnClickListener(onClick);
        return view;
    }

    public View setActionView(View view) {
        left.removeAllViews();
        left.addView(view);
        return view;
    }

    public void addCustomerMenu(final int mid, final View view) {
        view.setOnClickListener(v -> listener.onMenuClick(mid, view));
        menus.addView(view);
    }

    public void setTitle(String title) {
        TextView text = new TextView(getContext());
        text.setText(title);
        setTitle(text, text);
    }

    /** Shows view, which holds the title text, in the middle. */
    public void setTitle(TextView title, View view) {
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        center.removeAllViews();
        center.addView(view);
    }
}
