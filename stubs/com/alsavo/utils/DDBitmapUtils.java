package com.alsavo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Replacement of the app framework (stubs/): bitmap helpers. */
public class DDBitmapUtils {
    /** Decodes the file at no more than about 480 x 800 pixels. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 480 || options.outHeight / sample > 800) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
