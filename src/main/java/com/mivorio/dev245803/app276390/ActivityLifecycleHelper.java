package com.mivorio.dev245803.app276390;

import android.app.Activity;

/**
 * Lifecycle hooks the screens call; the start, resume and pause of an activity reach the ad
 * panels, the others have nothing to do.
 */
final class ActivityLifecycleHelper {

    static void onCreate(Activity activity) {}

    static void onStart(Activity activity) {
        AdFallbackManager.dispatchStart(activity);
    }

    static void onRestart() {}

    static void onResume(Activity activity) {
        AdFallbackManager.dispatchResume(activity);
    }

    static void onPause() {}

    /**
     * This overload reaches the ad panels; the onPause without an activity does nothing.
     */
    static void onPause(Activity activity) {
        AdFallbackManager.dispatchPause(activity);
    }

    static void onStop() {}

    static void onDestroy(Activity activity) {}

    static void onBackPressed(Activity activity) {}
}
