/*
 * Starts an animation on a view when run, usually after a post. The view is held weakly, so a
 * pending post does not keep a discarded view alive.
 */
package com.mivorio.dev245803.app276390;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public DelayedAnimationStarter(View view, Animation anim) {
        viewRef = new WeakReference(view);
        animation = anim;
    }

    @Override
    public final void run() {
        View v = (View) viewRef.get();
        Animation anim = animation;
        // A gone or collected view, or a null animation, is skipped.
        if (!(v == null || anim == null || v.getVisibility() == View.GONE)) {
            v.startAnimation(anim);
        }
    }
}
