/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal.openlog) - not the real library; the
 * reporter CoreService.obtainOpenlog hands out. Nothing is sent to TapTap: each report is printed
 * as one line "TapOpenlog <module> <action> <params>" and the same line is kept in reports, for
 * tests.
 */
package com.taptap.sdk.kit.internal.openlog

import java.util.Collections

class TapOpenlog(private val module: String) : ITapOpenlog {

    override fun reportBusinessLog(action: String, params: Map<String, String>) {
        val line = "TapOpenlog $module $action $params"
        reports.add(line)
        println(line)
    }

    companion object {
        /** Every line printed by any TapOpenlog, oldest first. */
        @JvmField
        val reports: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    }
}
