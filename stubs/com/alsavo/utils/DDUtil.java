package com.alsavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.ui.context.DDUIApplication;

/** Replacement of the app framework (stubs/): device checks. */
public class DDUtil {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) DDUIApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
