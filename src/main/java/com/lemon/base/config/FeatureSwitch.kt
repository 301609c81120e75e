package com.lemon.base.config

import com.lemon.faceu.common.core.AppEnvironment

/**
 * Named on/off switches of app features, kept in the app preferences under "feature_<name>";
 * a switch never set is off.
 */
object FeatureSwitch {

    private const val PREFIX = "feature_"

    fun check(name: String): Boolean =
        AppEnvironment.getInstance().preferences.getBoolean(PREFIX + name, false)
}
