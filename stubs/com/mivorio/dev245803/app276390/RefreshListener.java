package com.mivorio.dev245803.app276390;

/**
 * Stand-in for the pull-to-refresh library's refresh listener (inlined in the app under another
 * name, not available).
 */
public interface RefreshListener {
    void onRefresh();
}
