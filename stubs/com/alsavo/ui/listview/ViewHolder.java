package com.alsavo.ui.listview;

import android.content.Context;
import android.view.View;

/** Replacement of the app framework (stubs/): one row view and what it shows. */
public abstract class ViewHolder {
    public View holder;
    protected Context mContext;

    public ViewHolder() {
    }

    public ViewHolder(Context context) {
        mContext = context;
    }

    public abstract void setData(int position, Object data);
}
