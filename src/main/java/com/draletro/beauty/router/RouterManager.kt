package com.draletro.beauty.router

import android.net.Uri
import com.lemon.faceu.common.appconfig.AppConfig
import com.lemon.faceu.sdk.utils.Logger

/**
 * The app's link router: resolves app links (the app scheme, host "main" or "web") into
 * RouteHandlers.
 */
object RouterManager {

    private val dispatcher = Dispatcher()

    fun getDispatcher(): Dispatcher = dispatcher

    class Dispatcher {
        /**
         * The handler of an app link, null for another scheme or an unknown host.
         */
        fun resolve(uri: Uri?): RouteHandler? {
            if (uri == null || AppConfig.getScheme() != uri.scheme) {
                return null
            }
            val host = uri.host ?: return null
            if (RouterKeys.MAIN != host && RouterKeys.WEB != host) {
                Logger.i(RouterKeys.TAG, "unknown route host $host")
                return null
            }
            val child = uri.pathSegments.firstOrNull() ?: ""
            return RouteHandler(uri, host, child)
        }
    }
}
