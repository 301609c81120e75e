/*
 * Copies the last logged-in user's stored settings from the per-uid UserDataStore into the app's
 * user config, and records a preference flag once the copy is done. transfer() first asks
 * needsTransfer(), which checks that flag, the environment's skip switch and the build version
 * code. When no copy is needed it sets the flag anyway. The flag is set after a copy only if the
 * user config's flush() reports success. A missing account, missing login info, an exception or a
 * failed flush leave the flag unset, so a later call tries again.
 */
package com.lemon.faceu.ktmain

import com.lemon.faceu.common.config.AppConstants
import com.lemon.faceu.common.core.AppEnvironment
import com.lemon.faceu.common.contact.ContactManager
import com.lemon.faceu.common.user.UserDataReader
import com.lemon.faceu.common.user.UserDataStore
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.faceu.sdk.utils.StringUtils

object UserDataTransfer {
    private val TAG = "UserDataTransfer"

    /**
     * A copy runs only when AppConstants.VERSION_CODE is strictly greater than this value; an
     * equal or lower build never copies.
     */
    private val TRANSFER_VERSION_THRESHOLD = 271581189

    /**
     * 转移用户数据，成功后标记已转移
     */

    fun transfer() {
        if (!needsTransfer()) {
            Logger.w(TAG, "transfer->no need to transfer")
            // Setting the flag here too means later calls stop at the flag check, even when the
            // skip switch or version check was the reason.
            markTransferred()
            return
        }

        val startTime = System.currentTimeMillis()

        //读取最后登陆用户信息,如果没有,直接返回
        val account = AppEnvironment.getInstance().getPreferences().getString("account", "")
        if (StringUtils.isEmpty(account)) {
            Logger.w(TAG, "transfer->lastLoginAccount not found!")
            // Returns without setting the flag, so the next transfer() call repeats the whole
            // check.
            return
        }
        val loginInfo = ContactManager.getLoginInfo(account)
        if (loginInfo == null) {
            Logger.w(TAG, "transfer->loginInfo is null!")
            return
        }

        Logger.i(TAG, "transfer->load last login info success, uid = ${loginInfo.uid}")

        //从旧存储中读取用户配置并进行存储
        var success = false
        try {
            // Both the source store and its reader are keyed by this uid, so the data copied
            // belongs only to the last logged-in account.
            val uid = loginInfo.uid

            val from = UserDataStore(AppEnvironment.getInstance().context, uid)
            val stringHash = UserDataReader(from).readAll()
            // A null or empty read still falls through to flush(), so a user with no stored data
            // is marked as transferred when the flush succeeds.
            if (stringHash == null || stringHash.isEmpty()) {
                Logger.i(TAG, "transfer->no data to transfer!")
            } else {
                AppEnvironment.getInstance().getUserConfig().putAll(stringHash)
            }
            // success comes only from flush(); an exception from the reader, putAll or flush skips
            // this assignment and leaves success false.
            success = AppEnvironment.getInstance().getUserConfig().flush()
        } catch (e: Exception) {
            Logger.e(TAG, "transfer->failed, ${e.message}")
        }

        if (success) {
            Logger.i(TAG, "transfer->success, spent time :${System.currentTimeMillis() - startTime}")
            // startTime is taken after the needsTransfer() check, so the logged duration covers
            // only the login lookup, the read and the flush.
            markTransferred()
        }
    }

    /**
     * 判断是否需要进行数据转移
     */
    private fun needsTransfer(): Boolean {
        //是否已经转储过了，是 -> 不需要数据转移
        if (AppEnvironment.getInstance().getPreferences().getBoolean("is_user_config_transfered", false)) {
            return false
        }

        if (AppEnvironment.getInstance().skipUserDataTransfer()) {
            return false
        }

        //当前版本不符合要求，无需数据转移
        return AppConstants.VERSION_CODE > TRANSFER_VERSION_THRESHOLD
    }

    /**
     * 标记已经转移
     */
    private fun markTransferred() {
        // Writes the same key that needsTransfer() reads first, so later calls return false
        // without any other check.
        val editor = AppEnvironment.getInstance().getPreferences().edit()
        editor.putBoolean("is_user_config_transfered", true)
        editor.apply()
    }
}
