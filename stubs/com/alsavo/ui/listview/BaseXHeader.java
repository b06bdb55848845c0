package com.alsavo.ui.listview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Replacement of the app framework (stubs/): the pull-to-refresh header of a list. States: 1 pulled,
 * 2 refreshing, 3 done.
 */
public abstract class BaseXHeader extends LinearLayout {
    protected int mState;
    private int defaultHeight;
    private int refreshingHeight;

    public BaseXHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Pulled further than this, the list refreshes when let go. */
    public void setDefaultHeight(int height) {
        defaultHeight = height;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public void setRefreshingHeight(int height) {
        refreshingHeight = height;
    }

    public int getRefreshingHeight() {
        return refreshingHeight;
    }

    public abstract void setState(int state);

    public abstract void setRefreshEnable(boolean isEnable);

    public abstract void setRefreshTime(String refreshTime);

    public abstract void setVisiableHeight(int height);

    public abstract int getVisiableHeight();
}
