package com.alsavo.image;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/** Replacement of the app framework (stubs/): fades an image in when it comes from the network. */
public class DDFirstFadeInDisplay {
    private static final DDFirstFadeInDisplay DEFAULT = new DDFirstFadeInDisplay();

    public static DDFirstFadeInDisplay getDefaultListener() {
        return DEFAULT;
    }

    public void display(ImageView view, Bitmap bitmap, boolean fromNetwork) {
        view.setImageBitmap(bitmap);
        if (fromNetwork) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            view.startAnimation(fade);
        }
    }
}
