package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout (not served here): the layout handed to the
 * refresh and load-more listeners.
 */
public interface RefreshLayout {
}
