package com.alsavo.commons.dbbean;

/** Replacement of the app framework (stubs/): one cached answer, keyed by its URL. */
public class DDCacheBean {
    public final String url;
    public final String data;
    public String savetime = String.valueOf(System.currentTimeMillis());

    public DDCacheBean(String url, String data) {
        this.url = url;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getSavetime() {
        return savetime;
    }
}
