package com.dratatro.ricettario.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picked photos as previews: a camera photo is decoded at about the screen's width, not at its
 * full size.
 */
public class ImageUtils {

    /**
     * Returns null when the file is not an image.
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, options.outWidth / Resources.getSystem().getDisplayMetrics().widthPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
