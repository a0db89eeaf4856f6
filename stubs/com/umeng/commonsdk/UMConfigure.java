/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk) - not the real library; only the
 * member this project calls (from com.cs.unitysdk.GA). Pre-init is only printed.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appkey, String channel) {
        System.out.println("UMConfigure preInit " + appkey + " " + channel);
    }
}
