/*
 * Wraps another CallAdapter.Factory so that every adapter it returns goes through
 * ResponseClosingAdapter. That adapter defers response type and adaptation to the original.
 */
package com.lemon.http

import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Call
import retrofit2.Retrofit

class ResponseClosingFactory(val stub: CallAdapter.Factory) : CallAdapter.Factory() {
    /**
     * Returns null when the wrapped factory cannot handle the type, so Retrofit moves on to its
     * next factory.
     */
    override fun get(returnType: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): CallAdapter<*, *>? {
        return stub.get(returnType, annotations, retrofit)?.let {
            ResponseClosingAdapter(it)
        }
    }

    class ResponseClosingAdapter<R, T>(val orig: CallAdapter<R, T>) : CallAdapter<R, T> {
        override fun adapt(call: Call<R>?): T {
            call?.request()?.cacheControl()
            return orig.adapt(call)
        }

        override fun responseType(): Type {
            return orig.responseType()
        }
    }
}
