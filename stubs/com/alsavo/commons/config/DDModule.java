package com.alsavo.commons.config;

import com.alsavo.ui.utils.DDScreenUtils;

import java.io.Serializable;

/** Replacement of the app framework (stubs/): one module of the app shell, as it hands it on. */
public class DDModule implements Serializable {
    public DDNavBar navBar = new DDNavBar();
    public int uiPaddingBottom;
    public String themeColor = "#0bbfce";

    public int getThemeColor() {
        return DDScreenUtils.parseColor(themeColor);
    }
}
