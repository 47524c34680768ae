/*
 * Builds and caches Retrofit clients, one for each combination of base URL and encrypt/decrypt
 * flags, so repeated calls with the same arguments share one Retrofit and its OkHttp client.
 * getInstance turns a URI into its string form and looks the key up under a lock. Only on a miss
 * does it run createInstanceWithUrl, which checks the flags and URL, picks a Gson converter and
 * attaches a client from createHttpClientBuilder. That builder is public, so other code can start
 * from the same timeouts, cookie jar and logging.
 */
package kr.co.cyrivex.sigongin.worker.api

import app.cookie.CookieJarImpl
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URI
import java.util.Hashtable
import java.util.concurrent.TimeUnit

object RetrofitAdapter {
    private const val TIMEOUT = 20L

    /**
     * Entries are never removed, so each distinct key keeps its client for the life of the
     * process.
     */
    private val _instances = Hashtable<String, Retrofit>()

    @Synchronized
    fun getInstance(baseUrl: String, encrypt: Boolean = false, decrypt: Boolean = false): Retrofit {
        val key = "$baseUrl $encrypt $decrypt"

        if (!_instances.containsKey(key)) {
            _instances[key] = createInstanceWithUrl(baseUrl, encrypt, decrypt)
        }

        return _instances[key] ?: throw NullPointerException()
    }

    fun getInstance(baseUri: URI, encrypt: Boolean = false, decrypt: Boolean = false): Retrofit {
        return getInstance(baseUri.toString(), encrypt, decrypt)
    }

    private fun createInstanceWithUrl(baseUrl: String, encrypt: Boolean, decrypt: Boolean): Retrofit {
        val gson = GsonHelper.gson()

        // Rejects decrypt without encrypt. Every other flag combination gets past these checks.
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
            // Without encryption, bodies are converted through the shared Gson instance. A null
            // Gson fails here, before any URL or client setup.
            GsonConverterFactory.create(gson)
        }

        val baseUrlObj = HttpUrl.get(baseUrl)
        val pathSegments = baseUrlObj.pathSegments()
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrlObj")
        }

        // Each cached Retrofit gets a newly built OkHttpClient, and with it a separate cookie
        // store.
        return Retrofit.Builder()
                .baseUrl(baseUrlObj)
                .client(createClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(converterFactory)
                .build()
    }

    private fun createClient(): OkHttpClient {
        return createHttpClientBuilder().build()
    }

    /**
     * Sets 20-second connect, read and write timeouts, a cookie jar backed by a new in-memory
     * CookieManager that accepts every cookie, and request logging.
     */
    fun createHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()

        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS)

        builder.cookieJar(CookieJarImpl(cookieManager(), 3))
        builder.addInterceptor(httpLoggingInterceptor())
        return builder
    }

    private fun cookieManager(): CookieManager {
        return CookieManager().also {
            it.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        }
    }

    private fun httpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().also {
            // BASIC logs only the request and response lines, not headers or bodies.
            it.level = HttpLoggingInterceptor.Level.BASIC
        }
    }
}
