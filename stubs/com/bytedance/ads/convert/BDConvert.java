/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads.convert) - not the real
 * library; only the members this project calls. init is only printed.
 */
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

public class BDConvert {

    private static final BDConvert INSTANCE = new BDConvert();

    private BDConvert() {
    }

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
        System.out.println("BDConvert init");
    }
}
