package com.alsavo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Replacement of the app framework (stubs/): builds a request URL piece by piece. */
public class DDUrlBuilder {
    private final StringBuilder url;

    public DDUrlBuilder(String host) {
        url = new StringBuilder(host);
    }

    /** Appends the text as it is. */
    public DDUrlBuilder add(String text) {
        url.append(text);
        return this;
    }

    /** Appends key=value, URL-encoded, after '?' or '&'. */
    public DDUrlBuilder add(String key, Object value) {
        int query = url.indexOf("?");
        if (query < 0) {
            url.append('?');
        } else if (query != url.length() - 1) {
            url.append('&');
        }
        try {
            url.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
