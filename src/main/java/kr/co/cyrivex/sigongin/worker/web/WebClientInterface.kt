/*
 * Page script calls these methods on the WebView's bridge thread, not the main thread; context
 * stores the select count and mContext serves the location lookup.
 */
package kr.co.cyrivex.sigongin.worker.web

import android.content.Context
import android.webkit.JavascriptInterface
import app.core.AppUtils
import app.media.util.MediaUtils
import kr.co.cyrivex.sigongin.worker.MyApplication

/**
 * The page's "sigongin" bridge: how many images its file input takes, the URL that failed to load
 * (for the error page's retry), and the device's location.
 */
class WebClientInterface(private val context: Context, private val mContext: Context) {

    @JavascriptInterface
    fun setSelectCount(count: String?) {
        MediaUtils.setSelectCount(context, count)
    }

    /**
     * Reads failingUrl afresh on each call, returning whatever was stored last.
     */
    @JavascriptInterface
    fun getFailingUrl(): String = MyApplication.failingUrl

    @JavascriptInterface
    fun getLocation(): String = AppUtils.getLocation(mContext)
}
