/*
 * Implements DrawableCache on Picasso's LruCache, which stores bitmaps keyed by the icon id as a
 * decimal string. put turns any drawable into a bitmap. get wraps the stored bitmap in a new
 * BitmapDrawable, so callers never share a drawable object. The context is held weakly and used
 * only for resources in get.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class DrawableLruCache implements DrawableCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public DrawableLruCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable get(int iconId) {
        // Keys are decimal strings, so icon 12 is stored under "12".
        Bitmap bitmap = lruCache.get(Integer.toString(iconId));
        Resources resources = null;
        if (contextRef != null) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // A missing bitmap or a collected context both return null, which callers treat as not
        // cached.
        return bitmap != null && resources != null ? new BitmapDrawable(resources, bitmap) : null;
    }

    @Override
    public final void put(int iconId, Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables that are not bitmaps are drawn onto a new ARGB_8888 bitmap at their
            // intrinsic size.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Some drawables, such as a plain color, report -1 as their size. Those sizes are
            // clamped to 1 so that createBitmap, which rejects sizes of 0 or less, does not throw.
            if (width <= 0) {
                width = 1;
            }
            if (height <= 0) {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(iconId), bitmap);
        }
    }

    @Override
    public final boolean contains(int iconId) {
        // contains does a full lookup, so a contains-then-get pair reads the cache twice.
        return lruCache.get(Integer.toString(iconId)) != null;
    }

}
