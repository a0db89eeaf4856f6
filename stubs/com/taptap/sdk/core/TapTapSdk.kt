/*
 * Stand-in for TapTap SDK core (com.taptap.sdk.core) - not the real library; only the members
 * this project calls. init records the options and, the first time (or after stopKoin), starts
 * Koin with the two services the share module injects: InitializerService and CoreService.
 * Later inits only replace the options; the services always answer from the latest ones.
 */
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.openlog.TapOpenlog
import com.taptap.sdk.kit.internal.service.CoreService
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

object TapTapSdk {

    /** The options of the last init, or null before the first. */
    @JvmStatic
    var options: TapTapSdkOptions? = null
        private set

    @JvmStatic
    @Synchronized
    fun init(context: Context, options: TapTapSdkOptions) {
        this.options = options
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                modules(module {
                    single<InitializerService> { OptionsInitializerService() }
                    single<CoreService> { OpenlogCoreService() }
                })
            }
        }
    }
}

private class OptionsInitializerService : InitializerService {

    override fun getAppId(): String = TapTapSdk.options!!.clientId

    // Stand-in value: the real service gets its share address from TapTap; here it is the app
    // page built from the client id, whatever the type.
    override fun getShareUrl(type: String): String = "https://www.taptap.cn/app/" + getAppId()
}

private class OpenlogCoreService : CoreService {

    override fun obtainOpenlog(module: String, version: String): ITapOpenlog = TapOpenlog(module)
}
