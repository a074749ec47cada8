/*
 * Sets a loaded drawable on an ImageView only while the view's tag still equals the expected
 * Integer. A recycled view whose tag has changed keeps its image.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedImageTarget implements DrawableCallback {
    private final int tagId;
    private final SoftReference viewRef;

    public TagCheckedImageTarget(ImageView imageView, int expectedTag) {
        // A soft reference lets the view be collected while a load is pending; a collected view
        // just skips delivery.
        viewRef = new SoftReference(imageView);
        tagId = expectedTag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView view = (ImageView) viewRef.get();
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && (tag instanceof Integer)) {
                Integer tagObj = (Integer) tag;
                if (tagObj.intValue() == tagId) {
                    // The tag is cleared on delivery, so a second delivery with the same id no
                    // longer matches.
                    view.setTag(null);
                    view.setImageDrawable(drawable);
                }
            }
        }
    }
}
