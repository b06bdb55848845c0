package com.alsavo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app framework (stubs/): fetches and decodes images off the main thread, shows
 * the loading image first and the failure image when the fetch fails.
 */
public class DDImageLoader {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);
    /** The URL each view waits for, so a recycled row shows only its latest image. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();
    private static volatile int generation;

    public static void loadImage(String url, ImageView view, DDFirstFadeInDisplay display) {
        loadImage(url, view, null, display);
    }

    public static void loadImage(final String url, final ImageView view, final DDImageConfig config,
            DDFirstFadeInDisplay display) {
        final DDFirstFadeInDisplay shower = display == null ? DDFirstFadeInDisplay.getDefaultListener() : display;
        WANTED.put(view, url);
        if (config != null) {
            view.setImageResource(config.loadingImage);
        }
        Bitmap cached = TextUtils.isEmpty(url) ? null : CACHE.get(url);
        if (cached != null || TextUtils.isEmpty(url)) {
            show(view, config, shower, cached, false);
            return;
        }
        final int started = generation;
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            if (started != generation) {
                return;
            }
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
            Bitmap result = bitmap;
            main.post(() -> {
                if (started != generation || !url.equals(WANTED.get(view))) {
                    return;
                }
                if (result != null) {
                    CACHE.put(url, result);
                }
                show(view, config, shower, result, true);
            });
        });
    }

    private static void show(ImageView view, DDImageConfig config, DDFirstFadeInDisplay display,
            Bitmap bitmap, boolean fromNetwork) {
        if (bitmap != null) {
            display.display(view, bitmap, fromNetwork);
        } else if (config != null) {
            view.setImageResource(config.failImage);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** Loads here carry no tag of their own, so a cancel drops every load not yet shown. */
    public static void cancel(String tag) {
        generation++;
    }
}
