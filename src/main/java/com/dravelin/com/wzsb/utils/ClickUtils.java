/*
 * Throttles clicks app-wide through one static timestamp shared by every caller.
 */
package com.dravelin.com.wzsb.utils;

public class ClickUtils {
    private static long lastClickTime;

    /**
     * 判断是否重复点击
     * @return 距上次有效点击不足500毫秒时返回true
     */
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500L) {
            return true;
        }
        // Only accepted clicks move the mark: accepted at 1000 ms, calls at 1300 and 1600 give
        // true, then false.
        lastClickTime = currentTime;
        return false;
    }
}
