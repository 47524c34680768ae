/*
 * One Gson, created on first use of the object, serves every caller.
 */
package kr.co.cyrivex.sigongin.worker.api

import com.google.gson.Gson

/**
 * The Gson instance the API client's converter uses.
 */
object GsonHelper {
    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson? = gson
}
