/*
 * One queued icon load: its index in the icon array and the callback that receives the drawable.
 */
package com.mivorio.dev245803.app276390;

final class IconRequest {
    public DrawableCallback callback;
    public int iconId;
    final ActivityIconLoader loader;

    private IconRequest(ActivityIconLoader iconLoader) {
        loader = iconLoader;
    }

    IconRequest(ActivityIconLoader iconLoader, byte b) {
        this(iconLoader);
    }
}
