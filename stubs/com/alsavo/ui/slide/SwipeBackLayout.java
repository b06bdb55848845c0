package com.alsavo.ui.slide;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * Replacement of the app framework (stubs/): wraps an activity's window so that a swipe from the
 * left edge over a third of the width closes it.
 */
public class SwipeBackLayout extends FrameLayout {
    private Activity activity;
    private float downX;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && fromEdge()
                && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean fromEdge() {
        return downX < DDScreenUtils.toDip(24);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!fromEdge()) {
            return false;
        }
        float dx = Math.max(0, ev.getX() - downX);
        View content = getChildAt(0);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(dx);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            content.setTranslationX(0);
            if (dx > getWidth() / 3f) {
                activity.finish();
            }
        }
        return true;
    }
}
