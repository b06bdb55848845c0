package com.alsavo.image;

/** Replacement of the app framework (stubs/): the images shown while loading and on failure. */
public class DDImageConfig {
    public final int loadingImage;
    public final int failImage;

    public DDImageConfig(int loadingImage, int failImage) {
        this.loadingImage = loadingImage;
        this.failImage = failImage;
    }
}
