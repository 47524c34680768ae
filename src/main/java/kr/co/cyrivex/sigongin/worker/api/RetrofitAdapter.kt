package kr.co.cyrivex.sigongin.worker.api

import converter.JsonConverterFactory
import app.cookie.CookieJarImpl
import http.HttpClient
import http.HttpClientBuilder
import http.WebUrlBuilder
import logging.LoggingInterceptor
import rest.Preconditions
import rest.RestClient
import rest.RuntimePlatform
import rest.StandardConverterFactory
import rxadapter.RxCallAdapterFactory
import util.StringUtils
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URI
import java.util.Collections
import java.util.Hashtable

object RetrofitAdapter {
    private const val TIMEOUT = 20L

    private val _instances = Hashtable<String, RestClient>()

    @Synchronized
    fun getInstance(baseUrl: String, encrypt: Boolean = false, decrypt: Boolean = false): RestClient {
        val key = "$baseUrl $encrypt $decrypt"

        if (!_instances.containsKey(key)) {
            _instances[key] = createInstanceWithUrl(baseUrl, encrypt, decrypt)
        }

        return _instances[key] ?: throw NullPointerException()
    }

    fun getInstance(baseUri: URI, encrypt: Boolean = false, decrypt: Boolean = false): RestClient {
        return getInstance(baseUri.toString(), encrypt, decrypt)
    }

    private fun createInstanceWithUrl(baseUrl: String, encrypt: Boolean, decrypt: Boolean): RestClient {
        val gson = GsonHelper.gson()

        if (decrypt && !encrypt) {
            throw IllegalArgumentException("decrypt 할 경우, 반드시 encrypt 도 되어야 한다.")
        }

        if (!encrypt && decrypt) {
            throw IllegalArgumentException("encrypt 안 할 경우, 반드시 decrypt 도 안해야 한다.")
        }

        val converterFactory = if (encrypt) {
            throw RuntimeException("EncryptConverterFactory(gson, encrypt, decrypt)")
        } else {
            if (gson == null) {
                throw NullPointerException("gson == null")
            }
            JsonConverterFactory(gson)
        }

        val platform = RuntimePlatform.current

        val converterFactories = ArrayList<Any>()

        val adapterFactories = ArrayList<Any>()

        Preconditions.checkNotNull(baseUrl, "baseUrl == null")
        val urlBuilder = WebUrlBuilder()
        urlBuilder.parse(null, baseUrl)
        val baseUrlObj = urlBuilder.build()
        val pathSegments = baseUrlObj.pathSegments
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrlObj")
        }

        val callFactory = createClient()
        Preconditions.checkNotNull(callFactory, "client == null")

        adapterFactories.add(RxCallAdapterFactory())
        converterFactories.add(converterFactory)

        val callbackExecutor = platform.defaultCallbackExecutor()

        // Make a defensive copy of the adapters and add the default call adapters.
        val adapterFactories2 = ArrayList<Any>(adapterFactories)
        adapterFactories2.addAll(platform.defaultCallAdapterFactories(callbackExecutor))

        // Make a defensive copy of the converters.
        val converterFactories2 = ArrayList<Any>(converterFactories.size + 1 + platform.defaultConverterFactoriesSize())

        // Add the built-in converter factory first. This prevents overriding its behavior but also
        // ensures correct behavior when using converters that consume all types.
        StandardConverterFactory().also { it.enabled = true }.let {
            converterFactories2.add(it)
        }
        converterFactories2.addAll(converterFactories)

        // Add the built-in platform converters last.
        converterFactories2.addAll(platform.defaultConverterFactories())

        return RestClient(callFactory, baseUrlObj,
                Collections.unmodifiableList(converterFactories2),
                Collections.unmodifiableList(adapterFactories2))
    }

    private fun createClient(): HttpClient {
        return HttpClient(createHttpClientBuilder())
    }

    fun createHttpClientBuilder(): HttpClientBuilder {
        val builder = HttpClientBuilder()

        StringUtils.checkDuration(TIMEOUT).apply {
            builder.connectTimeout = this
            builder.readTimeout = this
            builder.writeTimeout = this
        }

        builder.cookieJar = CookieJarImpl(cookieManager(), 3)
        builder.interceptors.add(httpLoggingInterceptor())
        return builder
    }

    private fun cookieManager(): CookieManager {
        return CookieManager().also {
            it.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        }
    }

    private fun httpLoggingInterceptor(): LoggingInterceptor {
        return LoggingInterceptor().also {
            it.level = 1
        }
    }
}
