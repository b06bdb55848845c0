package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Replacement of the app framework (stubs/): the image view that DDImageLoader fills. */
public class DDImageView extends ImageView {
    public DDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
