/*
 * Reports share-flow events as business logs. Each public track method builds a string map of
 * func_name, session_id where given, caller params and, for failures, error fields. It encodes
 * that map to JSON with TapJson and passes it to reportBizLog as the sole "args" entry, under the
 * action init, start, success or fail. reportBizLog writes a local info log, then forwards the
 * event to the openlog fetched from the injected CoreService.
 */
package com.taptap.sdk.share.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.CoreService
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.jvm.JvmStatic

internal object ShareTracker : KoinComponent {

    private val coreService by inject<CoreService>()

    /**
     * Resolved on the first report, not when the object loads; if obtainOpenlog yields null,
     * events reach only the local TapLogger line.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        coreService.obtainOpenlog(
            "TapShare",
            "4.4.3"
        )
    }

    private fun reportBizLog(action: String, paramMap: Map<String, String> = emptyMap()) {
        TapLogger.logi("TapShareLog", "reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(action, paramMap)
    }

    @JvmStatic
    fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap(),
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        val map = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        // Params go in after func_name and session_id, so a params key with either name replaces
        // the argument, e.g. params {"session_id" to "x"} sends "x".
        map.putAll(params)
        // Error fields are added last and override same-named params; a null code or message
        // leaves that key out entirely.
        errorCode?.let { map["error_code"] = it.toString() }
        errorMessage?.let { map["error_msg"] = it }
        // An encoding failure is logged and the event is still sent, with a fixed placeholder text
        // in place of the JSON.
        val json: String? = try {
            TapJson.json.encodeToString<Map<String, String>>(map)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            "fail", mapOf(
                "args" to (json ?: "json convert error")
            )
        )
    }

    @JvmStatic
    fun trackInit() {
        // Init carries only func_name, with no session id or extra params.
        val map = mutableMapOf(
            "func_name" to "init"
        )
        val json: String? = try {
            TapJson.json.encodeToString<Map<String, String>>(map)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            "init", mapOf(
                "args" to (json ?: "json convert error")
            )
        )
    }

    @JvmStatic
    fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val map = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        map.putAll(params)
        val json: String? = try {
            TapJson.json.encodeToString<Map<String, String>>(map)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            "start", mapOf(
                "args" to (json ?: "json convert error")
            )
        )
    }

    @JvmStatic
    fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = emptyMap()
    ) {
        val map = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        map.putAll(params)
        val json: String? = try {
            TapJson.json.encodeToString<Map<String, String>>(map)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            "success", mapOf(
                "args" to (json ?: "json convert error")
            )
        )
    }

}
