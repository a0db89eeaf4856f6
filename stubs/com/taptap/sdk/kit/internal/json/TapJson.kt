/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal.json) - not the real library; only the
 * member this project calls: the shared kotlinx-serialization Json instance.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {

    val json: Json = Json.Default
}
