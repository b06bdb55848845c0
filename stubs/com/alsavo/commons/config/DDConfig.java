package com.alsavo.commons.config;

import com.alsavo.commons.constants.DDConstants;

/** Replacement of the app framework (stubs/): the app's configuration. */
public class DDConfig {
    public static AppConfig appConfig = new AppConfig();

    public static class AppConfig {
        public AppInfo appInfo = new AppInfo();
    }

    public static class AppInfo {
        public int id = 1;
        public String sortId = "1";
        public String shareUrl = DDConstants.API_HOST;
    }
}
