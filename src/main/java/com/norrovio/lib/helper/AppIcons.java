package com.norrovio.lib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Notification icons: the application's icon, or the platform's default one when it has none.
 */
public class AppIcons {
    private Context context;

    public AppIcons(Context context) {
        this.context = context;
    }

    public int getSmallIconId() {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    public Bitmap getLargeIconBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId());
    }
}
