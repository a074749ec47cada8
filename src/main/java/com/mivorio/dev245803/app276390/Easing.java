/*
 * Cubic ease-out from 0 to c as t goes from 0 to d. For example, t = d/2 gives 0.875c.
 */
package com.mivorio.dev245803.app276390;

public final class Easing {

    public static float easeOutCubic(float t, float c, float d) {
        t /= d;
        t--;
        return c*(t*t*t + 1);
    }
}
