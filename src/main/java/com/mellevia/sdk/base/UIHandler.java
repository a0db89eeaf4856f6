/*
 * Hands runnables to a Handler bound to the main looper, so they run later on the main thread, in
 * post order.
 */
package com.mellevia.sdk.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class UIHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
