/*
 * Debounces clicks using one static timestamp shared by all callers.
 */
package com.mellevia.sdk.utils;

public class ClickUtil {

    private static long lastClickTime;

    private final static int MIN_CLICK_DELAY_TIME = 500;

    /**
     * 判断按钮点击两次点击时间小于500毫秒，则不执行事件。
     */
    public static boolean isOnceClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();

        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Updated even on rejected clicks: taps at 0, 300, 600 ms give true, false, false.
        lastClickTime = curClickTime;

        return flag;
    }
}
