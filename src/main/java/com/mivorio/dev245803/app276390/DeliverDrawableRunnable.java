/*
 * Posted to the main thread after a fresh load. It hands the drawable loaded on the worker thread
 * to the request's callback, if one is set.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {
    final Drawable drawable;
    final IconLoaderRunnable runner;
    final IconRequest request;

    DeliverDrawableRunnable(IconLoaderRunnable loaderRunner, IconRequest iconRequest, Drawable iconDrawable) {
        this.runner = loaderRunner;
        this.request = iconRequest;
        this.drawable = iconDrawable;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
