/*
 * Acts as a core module that starts itself on init and, when the environment asks for its cache to
 * be cleared, resets the posture manager and writes fixed default values into account storage. On
 * release it stops. When the app returns to the foreground with more than one activity, it creates
 * a sticker loader once and asks it to refresh, but only if that loader already holds a sticker.
 */
package com.draletro.beauty.effect3

import com.lemon.faceu.common.core.AppStateListener
import com.lemon.faceu.common.core.AppEnvironment
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.framework.core.BaseCore
import com.draletro.beauty.posture.PostureManager

class EffectSubCore : BaseCore(), AppStateListener {
    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms, passed as the interval on each foreground refresh.
     */
    private val refreshIntervalMs = 5 * 60 * 1000L
    private var stickerLoader: StickerLoader? = null

    companion object {
        /**
         * Builds a new instance on every call; nothing is cached here.
         */
        fun getCore(): EffectSubCore {
            return EffectSubCore()
        }

        /**
         * 清空美颜配置
         */
        fun clear() {
            PostureManager.getInstance().clear()
            AppEnvironment.getInstance().run {
                account.run {
                    storage.run {
                        // The first six keys are zeroed and the last three are set to 1.
                        setLong(20204, 0)
                        setLong(20205, 0)
                        setLong(20210, 0)

                        setInt(20214, 0)
                        setInt(20215, 0)
                        setInt(20213, 0)

                        setInt(1011, 1)
                        setInt(1012, 1)
                        setInt(1013, 1)
                    }
                }
            }
        }
    }

    override fun init() {
        start()
        AppEnvironment.getInstance().apply {
            if (shouldClearCache()) {
                EffectSubCore.clear()
            }
        }
    }

    override fun onReset() {

    }

    override fun release() {
        stop()
    }

    override fun onForeground(activityCnt: Int) {
        Logger.i("EffectSubCore", "从后台切换到了前台，尝试拉新贴纸信息")
        if (activityCnt > 1) {
            if (stickerLoader == null) {
                stickerLoader = StickerLoaderImpl()
            }
            if (stickerLoader?.sticker != null) {
                stickerLoader?.refresh(false, refreshIntervalMs)
            }
        }
    }
}
