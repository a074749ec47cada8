/*
 * Posted to the main thread when a requested icon was already cached. It reads the cache again at
 * run time and calls the request's callback only if that read returns a drawable.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.Drawable;

final class DeliverCachedRunnable implements Runnable {
    final IconLoaderRunnable runner;
    final IconRequest request;

    DeliverCachedRunnable(IconLoaderRunnable loaderRunner, IconRequest iconRequest) {
        this.runner = loaderRunner;
        this.request = iconRequest;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            // The cache is read at run time, so an entry evicted since the check is silently
            // dropped and the callback is not called.
            Drawable drawable = runner.loader.cache.get(request.iconId);
            if (drawable != null) {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
