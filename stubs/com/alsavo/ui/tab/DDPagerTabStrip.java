package com.alsavo.ui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Replacement of the app framework (stubs/): the tabs of a ViewPager. Child 0 is a RadioGroup with
 * one RadioButton per page; tapping a button turns the pager and turning the pager checks the
 * button. The group keeps no listener of its own, so its owner may set one.
 */
public class DDPagerTabStrip extends HorizontalScrollView {
    private final RadioGroup group;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private int indicatorStyle;
    private int indicatorColor;
    private int indicatorHeight;
    private int underlineColor;
    private boolean shouldExpand;
    private int tabPadding;
    private ColorStateList tabTextColor;
    private int textSize = 14;

    public DDPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 0 draws no indicator, any other style a bar under the checked tab. */
    public void setIndicatorStyle(int style) {
        indicatorStyle = style;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
    }

    /** Tabs share the whole width, without their padding. */
    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
    }

    public void setTabPadding(int padding) {
        tabPadding = padding;
    }

    public void setTabTextColor(ColorStateList color) {
        tabTextColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        group.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setSingleLine();
            if (!shouldExpand) {
                button.setPadding(tabPadding, 0, tabPadding, 0);
            }
            button.setText(adapter.getPageTitle(i));
            button.setTextSize(textSize);
            if (tabTextColor != null) {
                button.setTextColor(tabTextColor);
            }
            final int page = i;
            button.setOnClickListener(v -> pager.setCurrentItem(page));
            group.addView(button, shouldExpand ? new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                check(position);
            }
        });
        check(pager.getCurrentItem());
    }

    private void check(int position) {
        View button = group.getChildAt(position);
        if (button != null) {
            group.check(button.getId());
            smoothScrollTo(button.getLeft() - getWidth() / 3, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, bottom - 1, group.getWidth(), bottom, paint);
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        if (checked != null && indicatorStyle != 0) {
            paint.setColor(indicatorColor);
            canvas.drawRect(checked.getLeft(), bottom - indicatorHeight, checked.getRight(), bottom, paint);
        }
    }
}
