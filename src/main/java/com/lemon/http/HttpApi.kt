/*
 * Builds and caches Retrofit service instances from annotations on their interfaces, all sharing
 * one lazily created OkHttpClient with a disk cache and two interceptors. createService reads the
 * Endpoint URL. When RequestRewrite is also present, it appends a numbered ".lmid" tag to the host
 * and stores the transformer under that number in endpoints. At request time
 * HostRewriteInterceptor strips the tag and runs the stored transformer. CacheControlInterceptor
 * then forces the cache when offline, retries unsuccessful responses and rewrites Cache-Control.
 * endpoints, serviceCache and endpointSeq are mutable state shared by every created service.
 */
package com.lemon.http

import com.lemon.faceu.common.config.AppConstants
import com.lemon.faceu.common.util.NetworkUtils

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object HttpApi {

    val TAG = "HttpApi"
    /**
     * 50 MiB disk cache limit.
     */
    val CACHE_SIZE = 50 * 1024 * 1024L
    /**
     * Seconds in 28 days (2,419,200), used as max-stale when offline.
     */
    val MAX_STALE = 60 * 60 * 24 * 28L
    val MAX_AGE = 0L
    val CONNECT_TIME_OUT = 10L
    val READ_TIME_OUT = 20L
    val WRITE_TIME_OUT = 20L
    val ENDPOINT_ID = ".lmid"

    /**
     * Captures the digits after a trailing ".lmid", e.g. "api.host.lmid3" gives "3"; an empty
     * capture fails toIntOrNull and is ignored.
     */
    private val PATTERN = """\.lmid(\d*)$""".toRegex()

    val httpClient: OkHttpClient? by lazy {
        ClientInit.createClient()
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    var endpoints = ConcurrentHashMap<Int, RequestTransformer?>()

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    var serviceCache = ConcurrentHashMap<Any, Any>()

    /**
     * Next tag number; each rewritten service takes one, so tags are unique per process run.
     */
    var endpointSeq = 0

    @Throws(IllegalStateException::class)
    inline fun <reified T : Any> createService(): T {
        // Keyed by KClass, so each interface is built once and later calls return the same
        // instance.
        var cachetag = serviceCache[T::class]

       if (cachetag != null && cachetag is T) {
          return cachetag as T
       }

        // A service interface without Endpoint cannot be created.
        val annotation = T::class.annotations.filterIsInstance<Endpoint>().firstOrNull() ?:
         throw IllegalStateException("${T::class.simpleName}必须声明ENDPOINT注解!")

        // An unparseable URL makes HttpUrl.parse return null and the !! throw.
        var url = HttpUrl.parse(annotation.value)!!

        // Tag the host with an id so the interceptor can apply the registered transformer
        T::class.annotations.filterIsInstance<RequestRewrite>().firstOrNull()?.let {
            // objectInstance is non-null only when the transformer class is a Kotlin object
            // declaration.
            url = url.newBuilder().host(url.host() + ENDPOINT_ID + (endpointSeq++).also { eid ->
                endpoints[eid] = it.value.objectInstance
            }).build()
        }

        var builder = HttpApi.newRetrofitBuilder(url.toString())


        var client  =  httpClient

       return builder.client(client)
                .build().create(T::class.java).also {
                    serviceCache[T::class] = it
                }

    }

    /**
     * Wraps the async RxJava2 adapter in ResponseClosingFactory and decodes bodies with Gson.
     */
    fun newRetrofitBuilder(url: String) =  Retrofit.Builder().baseUrl(url)
            .addCallAdapterFactory(
                    ResponseClosingFactory(RxJava2CallAdapterFactory.createAsync())
            ).addConverterFactory(GsonConverterFactory.create())



    private object HostRewriteInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {

            // Strips the ".lmid<n>" host suffix and applies the transformer registered under <n>
            val url = chain.request().url()
            val match = PATTERN.find(url.host())
            val eid = match?.groupValues?.get(1)?.toIntOrNull()
            // Hosts with no tag, or a tag not in endpoints, pass through unchanged.
            if (eid != null && endpoints.containsKey(eid)) {
                val newUrl = url.newBuilder().host(url.host().replace(match!!.groupValues[0], "")).build()
                val newRq = chain.request().newBuilder().url(newUrl).build()
                // The transformer sees the request with its real host restored, and its result
                // continues to CacheControlInterceptor.
                return chain.proceed(endpoints[eid]!!.transform(newRq))
            }
            return chain.proceed(chain.request())

        }

    }

    private object CacheControlInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()

            // Offline, requests may only be answered from the cache.
            if (!NetworkUtils.isConnected()) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            }

            var response = chain.proceed(request)

            var retry = 3
            // Pre-decrement gives up to three retries, four attempts in all; each failed body is
            // closed before the next attempt.
            while (!response.isSuccessful && --retry >= 0) {
                response.body()?.close()
                response = chain.proceed(request)
            }

            val maxAge = MAX_AGE
            val maxStale = MAX_STALE

            // Online responses get max-age 0; offline responses allow cached data up to 28 days
            // stale.
            val cacheControl = if (NetworkUtils.isConnected())
                "public, max-age=$maxAge"
                else
                    "public, only-if-cached, max-stale=$maxStale"

            return response.newBuilder().
                    header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build()
            }
        }

    private object ClientInit {

        fun createClient(): OkHttpClient {

            val builder = OkHttpClient.Builder()

            // Creates the cache directory first if it is missing.
            val cacheDir = File(AppConstants.VOLATILE_CACHE_DIR)
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            builder.cache(Cache(cacheDir, CACHE_SIZE))
                    .retryOnConnectionFailure(true)
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(HostRewriteInterceptor)

            // Added after HostRewriteInterceptor, so it sees the rewritten request and untagged
            // host.
            builder.addInterceptor(CacheControlInterceptor)

            return builder.build()
        }

    }
}
