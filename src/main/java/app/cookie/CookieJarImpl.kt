/*
 * One class plays several roles, chosen by the integer kind and by what target holds: an OkHttp
 * cookie jar backed by a java.net.CookieManager, a network callback that resumes a Continuation, a
 * Gson object constructor, a Play services task listener that stores a messaging token, or a
 * wrapper over a name/value list, a route set or a plain set. Each method casts target to the type
 * it needs, so callers must pair kind and target with the methods they use; a mismatch fails with
 * ClassCastException.
 */
package app.cookie

import errors.Failure
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Route
import okhttp3.internal.Util
import okhttp3.internal.platform.Platform
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.media.util.MediaUtils
import app.core.AppUtils
import app.net.calls.Call
import app.net.calls.Callback as NetCallback
import app.net.calls.Continuation
import app.net.calls.Response
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kr.co.cyrivex.sigongin.worker.MainActivity
import messaging.TokenResult
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.CookieHandler
import java.net.CookieManager
import java.util.Collections

class CookieJarImpl(
    @JvmField
    val target: Any?,
    @JvmField
    val kind: Int
) : OnCompleteListener<TokenResult>,
    CookieJar,
    NetCallback,
    ObjectConstructor<Any> {

    companion object {
        /**
         * Volatile so a value written on one thread is seen by reads on other threads.
         */
        @Volatile
        @JvmField
        var instance: CookieJarImpl? = null
    }

    /**
     * Creates an empty target: kind 2 gives the name/value list used by add and removeByName, kind
     * 4 the insertion-ordered route set used by remove, any other kind the HashSet read by
     * snapshot.
     */
    constructor(kind: Int) : this(
        target = when (kind) {
            2 -> ArrayList<String>(20)
            4 -> LinkedHashSet<Route>()
            else -> HashSet<Any>()
        },
        kind = kind
    )

    /**
     * For kind 6 a successful raw response resumes the continuation with only the body, and an
     * unsuccessful one resumes it with a Failure wrapping the response; any other kind resumes
     * with the whole response, successful or not.
     */
    override fun onResponse(
        response: Response
    ) {
        when (kind) {
            6 -> {
                val continuation = target as Continuation
                if (response.raw.isSuccessful()) {
                    continuation.resume(response.body)
                } else {
                    continuation.resumeWithException(Failure(response))
                }
            }
            else -> (target as Continuation).resume(response)
        }
    }

    override fun onFailure(
        call: Call,
        e: Throwable
    ) {
        (target as Continuation).resumeWithException(e)
    }

    /**
     * Passes cookies to the CookieManager as a server reply would: each cookie becomes its
     * Set-Cookie string and all go in one list under a single Set-Cookie key. A null target makes
     * this a no-op, and an IOException from storage is logged as a warning rather than thrown.
     */
    override fun saveFromResponse(
        url: HttpUrl,
        cookies: List<Cookie>
    ) {
        val cookieManager: CookieHandler? = target as CookieManager?

        if (cookieManager != null) {
            val cookieStrings: MutableList<String> = ArrayList<String>()
            for (cookie in cookies) {
                cookieStrings.add(cookie.toString())
            }

            val headerMap: Map<String, List<String>> =
                java.util.Collections.singletonMap("Set-Cookie", cookieStrings)

            try {
                cookieManager.put(url.uri(), headerMap)
            } catch (e: IOException) {
                // Resolves "/..." against the URL so the logged form hides its path and query.
                val redactedUrl = try {
                    url.newBuilder("/...")
                } catch (e1: IllegalArgumentException) {
                    null
                }
                Platform.get().log(
                    Log.WARN,
                    "Saving cookies failed for " + redactedUrl?.build(),
                    e
                )
            }
        }
    }

    /**
     * Kind 8 calls the no-arg Constructor in target; an exception from the constructor body is
     * rethrown as RuntimeException with that exception as cause. Any other kind reads target as a
     * parameterized EnumSet type and returns an empty EnumSet of its first type argument, e.g.
     * EnumSet<Color> gives EnumSet.noneOf(Color); a raw type, or an argument that is not a plain
     * class, raises JsonIOException.
     */
    override
    fun construct(
    ): Any {
        when (kind) {
            8 -> {
                val constructor = target as Constructor<Any>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke " + constructor + " with no args", e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(
                        "Failed to invoke " + constructor + " with no args",
                        e.targetException
                    )
                } catch (e: IllegalAccessException) {
                    throw AssertionError(e)
                }
            }
            else -> {
                val elementType = (target as Type).let {
                    if (it !is ParameterizedType) {
                        throw JsonIOException("Invalid EnumSet type: " + it.toString())
                    }
                    val attributes = it.actualTypeArguments[0]
                    if (attributes !is Class<*>) {
                        throw JsonIOException("Invalid EnumSet type: " + it.toString())
                    }
                    attributes
                }
                return java.util.EnumSet.noneOf(elementType as Class<Nothing>)
            }
        }
    }

    /**
     * Asks the CookieManager what to send to this URL, passing no request headers, and parses
     * every value under a Cookie or Cookie2 key; a lookup IOException is logged and gives an empty
     * list. The list is made only when a matching non-empty header appears, so otherwise the
     * result is an empty list rather than an unmodifiable one.
     */
    override
    fun loadForRequest(
        url: HttpUrl
    ): List<Cookie> {
        val cookieHeaderMap = try {
            (target as CookieManager).get(url.uri(), emptyMap<String?, List<String>>())
        } catch (e: IOException) {
            // Resolves "/..." against the URL so the logged form hides its path and query.
            val redactedUrl = try {
                url.newBuilder("/...")
            } catch (e1: IllegalArgumentException) {
                null
            }
            Platform.get().log(
                Log.WARN,
                "Loading cookies failed for " + redactedUrl?.build(),
                e
            )
            return emptyList()
        }

        var cookies: MutableList<Cookie>? = null

        for (entry in cookieHeaderMap.entries) {
            val key = entry.key

            if (("Cookie".equals(key, ignoreCase = true) ||
                    "Cookie2".equals(key, ignoreCase = true)) && !entry.value.isEmpty()
            ) {
                for (header in entry.value) {
                    if (cookies == null) {
                        cookies = ArrayList()
                    }

                    // Parse the Cookie header.
                    run {
                        val result = ArrayList<Cookie>()

                        val headerLength = header.length
                        var headerPos = 0
                        while (headerPos < headerLength) {
                            // Pairs end at ';' or ',' and a name ends at the first '=' inside its
                            // pair; delimiterOffset returns the limit when the character is
                            // absent. For a=1; b="x", c this gives a=1, b=x, and c with an empty
                            // value.
                            val pairEnd = Util.delimiterOffset(header, headerPos, headerLength, ";,")
                            val equalsSign = Util.delimiterOffset(header, headerPos, pairEnd, '=')
                            val name = Util.trimSubstring(header, headerPos, equalsSign)
                            // Names beginning with $ are skipped; in RFC 2965 Cookie headers such
                            // names carry attributes like $Version or $Path.
                            if (!name.startsWith("$")) {
                                val value =
                                    (if (equalsSign < pairEnd) {
                                        Util.trimSubstring(header, equalsSign + 1, pairEnd)
                                    } else {
                                        ""
                                    }).let {
                                        // One pair of surrounding double quotes is removed, so "x"
                                        // becomes x.
                                        if (it.startsWith("\"") && it.endsWith("\"")) {
                                            it.substring(1, it.length - 1)
                                        } else {
                                            it
                                        }
                                    }

                                val cookieBuilder = Cookie.Builder()

                                require(name.trim() == name) { "name is not trimmed" }
                                cookieBuilder.name(name)

                                if (value == null) {
                                    throw NullPointerException("value == null")
                                }
                                require(value.trim() == value) { "value is not trimmed" }
                                cookieBuilder.value(value)

                                // A Cookie header carries no domain, so each cookie gets the
                                // canonicalized request host; a host that cannot be canonicalized
                                // raises IllegalArgumentException.
                                val domain = url.host().let {
                                    if (it == null) {
                                        throw NullPointerException("domain == null")
                                    }
                                    val canonicalHost = Util.canonicalizeHost(it)
                                    requireNotNull(canonicalHost) { "unexpected domain: " + it }
                                }
                                cookieBuilder.domain(domain)

                                result.add(cookieBuilder.build())
                            }

                            headerPos = pairEnd + 1
                        }

                        cookies!!.addAll(result)
                    }
                }
            }
        }

        return if (cookies != null) {
            java.util.Collections.unmodifiableList(cookies)
        } else {
            emptyList()
        }
    }


    /**
     * Keeps the list as alternating name and value, e.g. add("Accept", " text ") appends Accept
     * and then text; the value loses leading and trailing characters at or below a space, control
     * characters included.
     */
    fun add(
        name: String,
        value: String
    ) {
        (target as ArrayList<String>).apply {
            add(name)
            add(value.trim { it <= ' ' })
        }
    }


    /**
     * Locks this object, not the set, so it excludes only other synchronized methods of this
     * instance.
     */
    @Synchronized
    fun remove(handle: Route) {
        (target as LinkedHashSet<Route>).remove(handle)
    }


    /**
     * The set is locked while it is wrapped, but the result is a read-only view, not a copy, so
     * later changes to the set show through it.
     */
    fun snapshot(): Set<*> = synchronized(target as HashSet<*>) {
        Collections.unmodifiableSet(target as HashSet<*>)
    }


    /**
     * Only even indices hold names, so the scan steps by two and compares names without regard to
     * case. After a pair is removed the next pair shifts into index i, and i -= 2 cancels the step
     * so that pair is checked too: [A,1,a,2,B,3] with name a leaves [B,3].
     */
    fun removeByName(
        name: String
    ) {
        var i = 0
        while (i < (target as ArrayList<String>).size) {
            if (name.equals((target as ArrayList<String>)[i], ignoreCase = true)) {
                (target as ArrayList<String>).apply {
                    removeAt(i) // name
                    removeAt(i) // value
                }
                i -= 2
            }
            i += 2
        }
    }


    /**
     * Headers.of is called only for its checks, throwing IllegalArgumentException on an invalid
     * name or value before the list changes; then every pair with that name is replaced by one new
     * pair.
     */
    fun setHeader(name: String, value: String) {
        Headers.of(name, value)
        removeByName(name)
        add(name, value)
    }


    /**
     * Failed tasks are ignored. A token that passes the emptiness check is stored under a fixed
     * key in the app's private preferences, reached through MainActivity's application context;
     * commit writes synchronously on the calling thread.
     */
    override
    fun onComplete(task: Task<TokenResult>) {
        if (!task.isSuccessful) return

        val newToken: String? = task.result!!.token
        MediaUtils.debugLog("FCM token received")

        if (!AppUtils.isEmptyString(newToken)) {
            run {
                val context: Context = (target as MainActivity).applicationContext

                val editor: SharedPreferences.Editor = context.getSharedPreferences(
                    "PREFERENCE_SIGONGIN(WORKER)",
                    Context.MODE_PRIVATE
                ).edit()
                editor.putString("PREFERENCE_SIGONGIN(WORKER)_registration_id", newToken)
                editor.commit()
            }
        }
    }
}
