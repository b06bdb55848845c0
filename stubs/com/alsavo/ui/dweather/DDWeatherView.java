package com.alsavo.ui.dweather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the framework's weather widget (stubs/): there is no weather service here, so it
 * only holds its place in the action bar.
 */
public class DDWeatherView extends TextView {
    public DDWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView() {
        return this;
    }

    public void init() {
    }
}
