/*
 * Click debouncer. Subclasses implement onNoDulicateClick and are attached as ordinary
 * View.OnClickListeners, and onClick filters by wall-clock time before forwarding.
 */
package com.mellevia.sdk.moduel.floatview;

import android.view.View;

/**
 * Drops a click that comes within MIN_CLICK_DELAY_TIME of the last accepted one and forwards the
 * rest to onNoDulicateClick.
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Starts at 0, so the very first click always passes. This is per instance, so one listener
     * shared by several views debounces them together.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The gap is measured from the last accepted click, not the last click: clicks at 1000,
        // 1300 and 1600 ms forward 1000 and 1600.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDulicateClick(v);
        }
    }

    public abstract void onNoDulicateClick(View v);
}
