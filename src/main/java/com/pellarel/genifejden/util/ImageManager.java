/*
 * Caches decoded drawable bitmaps by resource id, so repeat requests reuse one Bitmap. isActive is
 * true once at least one id has been requested. recycleBitmaps frees every cached bitmap and
 * empties the map, so later requests decode again.
 */
package com.pellarel.genifejden.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Decodes drawable resources once and keeps the bitmaps until recycleBitmaps is called.
 */
public class ImageManager {
    private Context context;
    private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    public ImageManager(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap(int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // A null result is stored as well, but get then returns null for it, so that resource
            // is decoded again on its next request.
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    public boolean isActive() {
        return !bitmaps.isEmpty();
    }

    public void recycleBitmaps() {
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
