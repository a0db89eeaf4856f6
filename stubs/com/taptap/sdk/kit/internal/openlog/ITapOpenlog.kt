/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal.openlog) - not the real library; only
 * the member this project calls.
 */
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {

    fun reportBusinessLog(action: String, params: Map<String, String>)
}
