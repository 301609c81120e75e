/*
 * Reads the child route path from the intent's "key_route_child" extra and, when present, passes
 * it with all the intent's extras to the callback.
 */
package com.draletro.beauty.intent

import android.content.Intent
import android.os.Bundle

import com.lemon.faceu.sdk.utils.Logger

/**
 * Description:路由信息解析器
 */
class IntentRouteDispatcher(private  val intent: Intent) :RouteDispatcher {
    override fun dispatch(getFrag: (String, Bundle) -> Unit) {
        if (intent.hasExtra("key_route_child")) {
            val childPath: String = intent.getStringExtra("key_route_child")
            Logger.i("URouter", "intent has extra $childPath")
            getFrag(childPath, intent.extras)
        }
    }
}
