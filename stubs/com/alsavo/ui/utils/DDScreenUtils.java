package com.alsavo.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

/** Replacement of the app framework (stubs/): the screen's size and unit conversions. */
public class DDScreenUtils {
    public static int WIDTH = 320;
    public static float DENSITY = 1;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        DENSITY = metrics.density;
    }

    /** dp to pixels. */
    public static int toDip(float dp) {
        return Math.round(dp * DENSITY);
    }

    /** A size on a 320 pixel wide design, scaled to this screen's width. */
    public static int to320(float size) {
        return Math.round(size * WIDTH / 320f);
    }

    /** Takes "#fff", "#0bbfce" and "d9d9d9". */
    public static int parseColor(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        if (hex.length() == 3) {
            hex = hex.replaceAll("(.)", "$1$1");
        }
        return Color.parseColor("#" + hex);
    }
}
