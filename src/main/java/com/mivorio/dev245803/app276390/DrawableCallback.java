/*
 * Receives a loaded drawable on the main thread.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
