/*
 * Runtime class annotation holding the base URL that createService parses for a service interface.
 */
package com.lemon.http

import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.CLASS) @Retention(AnnotationRetention.RUNTIME) @MustBeDocumented
annotation class Endpoint(val value: String)
