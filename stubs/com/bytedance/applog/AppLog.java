/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog) - not the real library; only the
 * members this project calls.
 * Nothing is sent anywhere: each call prints what it would report, e.g.
 * "AppLog onEventV3 exit {"account":"123"}".
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class AppLog {

    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    /** The instance that BDConvert.init is given. */
    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
        System.out.println("AppLog setEncryptAndCompress " + enable);
    }

    public static void init(Context context, InitConfig config) {
        System.out.println("AppLog init " + config);
    }

    /**
     * The activity is ignored here, unlike the real AppLog, which uses it to track the page
     * already open.
     */
    public static void init(Context context, InitConfig config, Activity activity) {
        System.out.println("AppLog init " + config);
    }

    public static void onEventV3(String event, JSONObject params) {
        System.out.println("AppLog onEventV3 " + event + " " + params);
    }
}
