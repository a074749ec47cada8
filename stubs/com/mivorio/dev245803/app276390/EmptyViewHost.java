package com.mivorio.dev245803.app276390;

import android.view.View;

/**
 * Stand-in for the pull-to-refresh library's empty-view interface (not available): the list's own
 * setEmptyView, reached past the redirect to the outer view.
 */
public interface EmptyViewHost {
    void setListEmptyView(View view);
}
