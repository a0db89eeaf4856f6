/*
 * Statically exposes the app id and the "browser" share URL, both read from the InitializerService
 * that Koin injects on first use.
 */
package com.taptap.sdk.share.utils

import com.taptap.sdk.initializer.api.service.InitializerService
import kotlin.jvm.JvmStatic
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal object TapShareServiceManager : KoinComponent {
    private val initializerService: InitializerService by inject()

    @JvmStatic
    fun getAppId() = initializerService.getAppId()

    @JvmStatic
    fun getUrl() = initializerService.getShareUrl("browser")
}
