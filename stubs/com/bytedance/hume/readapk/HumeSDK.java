/*
 * Stand-in for the ByteDance Hume channel reader (com.bytedance.hume.readapk) - not the real
 * library; only the member this project calls. It answers as for an APK that carries no channel
 * block: an empty channel.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
