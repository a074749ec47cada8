package com.mivorio.dev245803.app276390;

import android.widget.ImageView;
import android.widget.TextView;

// Optimization: Instead of refetching views every time on calls to getView() (SLOW),
// it is faster to only fetch them once and then store them for reuse (FAST)
final class RowViewHolder {
    TextView titleView = null;
    TextView subtitleView = null;
    ImageView thumbnailView = null;
    /**
     * Not set by the adapter.
     */
    int position = 0;
}
