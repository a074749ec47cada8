/*
 * Icon drawables stored by their index in the icon array.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
    boolean contains(int index);

    Drawable get(int index);

    void put(int index, Drawable drawable);
}
