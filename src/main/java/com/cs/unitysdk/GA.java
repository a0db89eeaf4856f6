/*
 * Wraps Umeng's pre-init so the Unity activity needs only its Application to run it.
 */
package com.cs.unitysdk;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

/**
 * Analytics set-up for the Unity activity.
 */
public class GA {

    /**
     * Umeng pre-init: it collects nothing before the user agrees. The null app key and channel
     * make Umeng read UMENG_APPKEY and UMENG_CHANNEL from the manifest meta-data.
     */
    public static void UmengPreInit(Application application) {
        UMConfigure.preInit(application, null, null);
    }
}
