/*
 * Runs on ActivityIconLoader's worker threads and drains the shared request queue oldest first. An
 * icon missing from the cache is loaded from the icon TypedArray, cached, and posted to the main
 * thread with DeliverDrawableRunnable. An icon already cached is posted with
 * DeliverCachedRunnable.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderRunnable implements Runnable {
    final ActivityIconLoader loader;

    private IconLoaderRunnable(ActivityIconLoader iconLoader) {
        loader = iconLoader;
    }

    IconLoaderRunnable(ActivityIconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    @Override
    public final void run() {
        TypedArray array;
        // Locking on this runnable, which all of the loader's threads share, lets only one thread
        // drain the queue at a time. Threads started later find the queue empty and return at
        // once.
        synchronized (this) {
            while (loader.requests.size() > 0) {
                IconRequest request = (IconRequest) loader.requests.remove(0);
                if (request != null) {
                    // An entry that is present but reads back null counts as missing and is loaded
                    // again.
                    if (!loader.cache.contains(request.iconId) || loader.cache.get(request.iconId) == null) {
                        Context context = null;
                        if (loader.contextRef != null) {
                            context = (Context) loader.contextRef.get();
                        }
                        array = null;
                        if (loader.arrayRef != null) {
                            array = (TypedArray) loader.arrayRef.get();
                        }
                        // The TypedArray is held weakly. If it was collected, it is obtained again
                        // from the context's resources and then read back.
                        if (array == null && context != null) {
                            loader.refreshArray(context.getResources());
                            if (loader.arrayRef != null) {
                                array = (TypedArray) loader.arrayRef.get();
                            }
                        }
                        // The request is dropped with no callback if the context is gone, there is
                        // no array, or the id is negative, at or above the fixed limit, or at or
                        // past the array's length. For example, with 10 icons, id 10 is dropped.
                        if (context != null && array != null && request != null && request.iconId >= 0 && request.iconId < 16777215 && request.iconId < array.length()) {
                            try {
                                Drawable drawable = array.getDrawable(request.iconId);
                                if (drawable != null) {
                                    // The drawable is cached before delivery, so later requests
                                    // for this id take the cached path.
                                    loader.cache.put(request.iconId, drawable);
                                    loader.mainHandler.post(new DeliverDrawableRunnable(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException ignored) {
                            }
                        }
                    } else {
                        loader.mainHandler.post(new DeliverCachedRunnable(this, request));
                    }
                }
            }
        }
    }
}
