package com.alsavo.commons.constants;

/** Replacement of the app framework (stubs/): shared constants. API_HOST is a setting. */
public class DDConstants {
    /** The forum server; the system property seekhelp.api.host points it elsewhere. */
    public static final String API_HOST = System.getProperty("seekhelp.api.host", "http://localhost:8360/");
    public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";
}
