/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal) - not the real library; only the
 * members this project calls. Writes to android.util.Log, and only while the options of the last
 * TapTapSdk.init have logging on.
 */
package com.taptap.sdk.kit.internal

import android.util.Log
import com.taptap.sdk.core.TapTapSdk

object TapLogger {

    @JvmStatic
    fun logi(tag: String, msg: String) {
        if (TapTapSdk.options?.isEnableLog == true) {
            Log.i(tag, msg)
        }
    }

    @JvmStatic
    fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) {
        if (TapTapSdk.options?.isEnableLog == true) {
            Log.e(tag, msg ?: "", throwable)
        }
    }
}
