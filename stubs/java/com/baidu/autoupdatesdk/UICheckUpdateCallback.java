/*
 * Stand-in for the Baidu auto-update SDK, which cannot be had here: the update-check callback.
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
