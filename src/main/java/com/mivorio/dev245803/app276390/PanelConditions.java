package com.mivorio.dev245803.app276390;

import android.app.Activity;

/**
 * Whether a panel may be inflated into an activity.
 */
final class PanelConditions {

    /**
     * False for a null activity or one that is finishing, so nothing is inflated into a closing
     * screen.
     */
    static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
