/*
 * Initializes the base and UI modules for the application, passing each the same "beauty" name.
 */
package com.lemon.faceu.ktmain

import android.app.Application
import com.lemon.base.BaseModule
import com.lemon.ltui.LtUiModule

object BeautyInitializer {
    @JvmStatic
    fun init(context: Application) {
        BaseModule.init(context, "beauty");
        LtUiModule.init(context, "beauty");
    }
}
