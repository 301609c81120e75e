package com.draletro.beauty.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.draletro.beauty.webjs.WebJSActivity
import com.lemon.faceu.common.core.AppEnvironment
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.framework.lifecycle.ActivityTracker

/**
 * One resolved app link (scheme://host/child?query): "main" links open the main screen on the
 * child route (camera, looks, ...), "web" links open the web screen on the link's url when it is
 * an app page, and main/share links start the share they describe.
 */
class RouteHandler(val uri: Uri, val host: String, val child: String) {

    /**
     * Opens the route from [context], or from the app without one; a share needs an activity, so
     * without one it starts from the activity in front. [extras] are added to the screen's
     * intent; [onDone] runs once the route is opened.
     */
    fun handle(context: Context?, extras: Bundle?, onDone: Runnable?) {
        Logger.i(RouterKeys.TAG, "handle $uri")
        if (RouterKeys.MAIN == host && CHILD_SHARE == child) {
            val activity = context as? Activity ?: ActivityTracker.getTopActivityRef().get()
            if (activity != null) {
                StartUpShareHelper(uri).startShare(activity)
            } else {
                Logger.e(RouterKeys.TAG, "no activity to share from")
            }
        } else {
            val from: Context = context ?: AppEnvironment.getInstance().context
            from.startActivity(buildIntent(from, extras))
        }
        onDone?.run()
    }

    fun buildIntent(from: Context, extras: Bundle?): Intent {
        val intent = Intent()
        intent.setClassName(from, ActivityRouter.getActivityClass(host))
        intent.putExtra(RouterKeys.KEY_ROUTE_HOST, host)
        intent.putExtra(RouterKeys.KEY_ROUTE_CHILD, child)
        for (name in uri.queryParameterNames) {
            intent.putExtra(name, uri.getQueryParameter(name))
        }
        if (RouterKeys.WEB == host) {
            // only the app's own pages; another link's web screen gets no page and closes
            intent.putExtra(WebJSActivity.ARG_PAGE_URL, uri.getQueryParameter("url")?.takeIf { WebJSActivity.isAppPage(it) })
        }
        if (extras != null) {
            intent.putExtras(extras)
        }
        if (from !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    companion object {
        const val CHILD_SHARE = "share"
    }
}
