package com.alsavo.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/** Replacement of the app framework (stubs/): short messages. */
public class DDToast {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int msg) {
        showToast(context, context.getString(msg));
    }
}
