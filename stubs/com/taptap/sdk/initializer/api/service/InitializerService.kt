/*
 * Stand-in for TapTap SDK initializer (com.taptap.sdk.initializer.api.service) - not the real
 * library; only the members this project calls. TapTapSdk.init puts an implementation in Koin.
 */
package com.taptap.sdk.initializer.api.service

interface InitializerService {

    /** The client id of the last TapTapSdk.init. */
    fun getAppId(): String

    /** The address a share of the given kind ("browser") is sent to. */
    fun getShareUrl(type: String): String
}
