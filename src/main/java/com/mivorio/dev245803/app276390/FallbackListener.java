package com.mivorio.dev245803.app276390;

import android.view.View;

/**
 * Told by an ad panel to show the next fallback network in a view, or to start the search over.
 */
interface FallbackListener {
    void loadNextFallback(View view);

    /**
     * After this, the next loadNextFallback starts again from the first network.
     */
    void resetFallback();
}
