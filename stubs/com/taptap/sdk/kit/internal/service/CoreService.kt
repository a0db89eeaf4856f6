/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal.service) - not the real library; only
 * the member this project calls. TapTapSdk.init puts an implementation in Koin.
 */
package com.taptap.sdk.kit.internal.service

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

interface CoreService {

    /** The business-log reporter of a module (name, version); null drops its reports. */
    fun obtainOpenlog(module: String, version: String): ITapOpenlog?
}
