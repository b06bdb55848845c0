package com.alsavo.commons.bean;

import java.io.Serializable;

/** Replacement of the app framework (stubs/): an image as the server describes it, by its URL. */
public class DDImage implements Serializable {
    public String url;

    /** The server keeps one size of each image, so every size is the same URL. */
    public String getImageUrl(int size) {
        return toString();
    }

    @Override
    public String toString() {
        return url == null ? "" : url;
    }
}
