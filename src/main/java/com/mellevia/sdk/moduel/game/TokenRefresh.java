/*
 * Spaces token refreshes about ten seconds apart across both the async and blocking paths, which
 * share lastRefreshTime and the class lock. Each path checks the network first, then the stamp,
 * then delegates the actual request to GameRequestApi.
 */
package com.mellevia.sdk.moduel.game;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;

import java.util.Map;

public class TokenRefresh {
    private final static String TAG = "TokenRefresh";

    /**
     * Start time in ms of the last refresh allowed through; it starts at 0 so the first call
     * passes.
     */
    private static long lastRefreshTime = 0;

    public static synchronized void refresh(final IRequestListener<Map<String, String>> listener) {
        // The network check comes before the stamp, so an offline call does not use up the
        // ten-second window.
        if (!NetworkUtils.isNetworkConnected(SdkSession.getInstance().getAppContext())) {
            LogUtil.errorLog(TAG, "refresh token: " + "no network");
            if (null != listener)
                listener.failed(0, null);
            return;
        }
        LogUtil.errorLog(TAG, "refresh token");
        // Trace with last = 100000: now = 95000 gives a negative gap (the clock moved back) and
        // passes; now = 111000 gives 11000 and passes; now = 105000 gives 5000 and is refused. A
        // gap of exactly 10000 matches no branch and passes without moving the stamp.
        if (System.currentTimeMillis() - lastRefreshTime < 0){
            lastRefreshTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000){
            lastRefreshTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRefreshTime < 10 * 1000) {
            // A throttled call fails like an offline one: code 0 and a null message.
            LogUtil.errorLog(TAG, "refresh token" + " 10s interval");
            if (null != listener)
                listener.failed(0, null);
            return;
        }
        GameRequestApi.tokenRefresh(listener);
    }

    public static boolean tokenRefreshSync() {
        // Same checks as refresh, but returns false wherever refresh would report failure to its
        // listener.
        if (!NetworkUtils.isNetworkConnected(SdkSession.getInstance().getAppContext())) {
            LogUtil.errorLog(TAG, "refresh token: " + "no network");
            return false;
        }
        LogUtil.errorLog(TAG, "refresh token");
        // The stamp is checked under refresh's lock; the request itself runs outside it.
        synchronized (TokenRefresh.class) {
            if (System.currentTimeMillis() - lastRefreshTime < 0){
                lastRefreshTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000){
                lastRefreshTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastRefreshTime < 10 * 1000) {
                LogUtil.errorLog(TAG, "refresh token" + " 10s interval");
                return false;
            }
        }
        return GameRequestApi.tokenRefreshSync();
    }

}
