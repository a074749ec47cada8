/*
 * Holds a list row's title, subtitle and icon views.
 */
package com.mivorio.dev245803.app276390;

import android.widget.ImageView;
import android.widget.TextView;

final class ListRowViews {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
