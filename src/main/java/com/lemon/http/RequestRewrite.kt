/*
 * Class annotation naming the RequestTransformer that createService registers for that service's
 * requests.
 */
package com.lemon.http

import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS) @Retention(AnnotationRetention.RUNTIME) @MustBeDocumented
annotation class RequestRewrite(val value: KClass<out RequestTransformer>)
