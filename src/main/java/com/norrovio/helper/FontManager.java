/*
 * Caches typefaces loaded from asset fonts and applies one to every text view in a view tree;
 * getTypeface supplies the typeface that markAsIconContainer then sets.
 */
package com.norrovio.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads icon fonts from the assets once and applies them to views.
 */
public class FontManager {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized because the shared map is a plain HashMap; the first call for a path loads the
     * asset, and later calls return that same instance.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Recurses through nested groups; views that are neither groups nor text views are left
     * unchanged.
     */
    public static void markAsIconContainer(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markAsIconContainer(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
