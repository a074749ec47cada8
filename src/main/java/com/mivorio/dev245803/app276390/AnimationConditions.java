package com.mivorio.dev245803.app276390;

import android.app.Activity;

/**
 * Whether a panel may animate in an activity; always allowed.
 */
final class AnimationConditions {

    /**
     * The activity is not consulted, so the answer never varies.
     */
    static boolean canAnimate(Activity activity) {
        return true;
    }
}
