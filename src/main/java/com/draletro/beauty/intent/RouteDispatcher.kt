package com.draletro.beauty.intent

import android.os.Bundle

/**
 * Description ：路由信息解析器接口
 */
interface RouteDispatcher {

    /**
     * dispatch：分发路由信息
     * @param getFrag：路由信息解析回调
     *
     * */
    fun dispatch(getFrag: (String, Bundle) -> Unit)

}
