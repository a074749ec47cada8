package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Queues icon requests and loads them off the main thread from the activity_icons typed array,
 * delivering results on the main thread.
 */
public final class ActivityIconLoader {
    final DrawableCache cache;
    /**
     * Created on the constructing thread's looper, so the loader must be built on the main thread
     * for deliveries to land there.
     */
    final Handler mainHandler = new Handler();
    final IconLoaderRunnable loaderRunnable = new IconLoaderRunnable(this, (byte) 0);
    final ArrayList requests;
    /**
     * Held weakly; when cleared the loader thread obtains the array again through refreshArray.
     */
    WeakReference arrayRef = null;
    private int iconArrayId;
    WeakReference contextRef = null;
    Thread loaderThread;

    ActivityIconLoader(DrawableCache cache, Context context) {

        this.iconArrayId = 0;
        this.loaderThread = new Thread(loaderRunnable);
        this.cache = cache;
        this.requests = new ArrayList();
        iconArrayId = R.array.activity_icons;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            arrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
        }
    }

    /**
     * Returns the cached icon, or queues a load on the loader thread and returns null; the
     * callback then gets the icon on the main thread.
     */
    public final Drawable loadDrawable(int position, DrawableCallback callback) {
        if (cache.contains(position)) {
            Drawable drawable = cache.get(position);
            if (drawable != null) {
                return drawable;
            }
        }
        IconRequest request = new IconRequest(this, (byte) 0);
        request.iconId = position;
        request.callback = callback;
        synchronized (requests) {
            requests.add(request);
        }
        // The runnable ends when the queue is empty, and a thread about to end may miss this
        // request, so a new one is started; the runnable's own lock keeps them one at a time.
        loaderThread = new Thread(loaderRunnable);
        loaderThread.start();
        return null;
    }

    /**
     * A collected array cannot be recycled; nothing is done in that case.
     */
    public final void recycleArray() {
        if (arrayRef != null) {
            TypedArray array = (TypedArray) arrayRef.get();
            if (array != null) {
                array.recycle();
            }
        }
    }

    /**
     * Recycles the old array first so only one obtained array is open at a time.
     */
    public final void refreshArray(Resources resources) {
        recycleArray();
        if (resources != null) {
            arrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }
}
