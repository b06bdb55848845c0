package com.alsavo.utils;

import android.text.TextUtils;

/** Replacement of the app framework (stubs/): string checks. */
public class DDStringUtils {
    /** True for null, "" and the text "null". */
    public static boolean isNull(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }
}
