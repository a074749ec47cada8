package com.mivorio.dev245803.app276390;

import android.app.Activity;
import android.content.Context;

/**
 * Records the application context at start-up for the helpers that have no Context of their own.
 */
public final class AppInitHelper {
    static Context appContext;

    static void init(Activity activity) {
        // Holding the application context, not the activity, keeps the activity from being
        // retained here.
        appContext = activity.getApplicationContext();
    }
}
