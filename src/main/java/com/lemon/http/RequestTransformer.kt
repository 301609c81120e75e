/*
 * Rewrites an outgoing OkHttp request; HttpApi applies it to requests from services tagged through
 * RequestRewrite.
 */
package com.lemon.http

import okhttp3.Request

interface RequestTransformer {
    fun transform(request: Request): Request
}
