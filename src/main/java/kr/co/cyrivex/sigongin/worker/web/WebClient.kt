/*
 * Configures a WebView for the app's web pages and handles its navigation events. The constructor
 * turns on JavaScript, pop-up windows, DOM storage, a wide viewport and optional zoom, and turns
 * off caching. It also appends a marker to the user agent and exposes WebClientInterface to page
 * scripts as "sigongin". While browsing, onPageStarted keeps MainActivity's tab bar in step with
 * the current page, and onReceivedError swaps a failed page for a bundled error page, recording
 * the failed URL in MyApplication. shouldOverrideUrlLoading hands intent, external-link, mail and
 * phone URLs to other apps through the current MainActivity.
 */
package kr.co.cyrivex.sigongin.worker.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.kaopiz.kprogresshud.KProgressHUD
import app.core.AppUtils
import app.core.LoadingIndicator
import app.media.util.MediaUtils
import java.net.URISyntaxException
import kr.co.cyrivex.sigongin.worker.MainActivity
import kr.co.cyrivex.sigongin.worker.MyApplication
import kr.co.cyrivex.sigongin.worker.R

@SuppressLint("NewApi")
class WebClient(context: Context, mContext: Context, webView: WebView, isEnableZoom: Boolean) : WebViewClient() {
    private var mLoadingIndicator: LoadingIndicator? = null
    /**
     * Context used to show the SSL error dialog.
     */
    private var mContext: Context

    init {
        mLoadingIndicator = LoadingIndicator()
        KProgressHUD.create(mContext)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setWindowColor(mContext.resources.getColor(R.color.blue_1))
            .setAnimationSpeed(2)

        this.mContext = mContext

        with(webView.settings) {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)

            // Every load goes to the network and never uses the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // isEnableZoom switches pinch and built-in zoom together. On-screen zoom buttons stay
            // hidden in both cases.
            if (isEnableZoom) {
                this.setSupportZoom(true)
                builtInZoomControls = true
            } else {
                this.setSupportZoom(false)
                builtInZoomControls = false
            }

            displayZoomControls = false

            // Pages are laid out at their viewport width and zoomed out to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true

            domStorageEnabled = true

            this.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            // A hardware layer is used only above SDK 20, that is, from API 21.
            if (AppUtils.sdkVersion > 20) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }

        webView.isHorizontalScrollBarEnabled = false

        // user agent
        val userAgent = webView.settings.userAgentString
        // The marker is appended with no separator, so "...Safari/537.36" becomes
        // "...Safari/537.36SIGONGIN".
        webView.settings.userAgentString = userAgent + "SIGONGIN"

        // add WebClientInterface for javascript call
        webView.addJavascriptInterface(WebClientInterface(context, mContext), "sigongin")
    }


    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String, favIcon: Bitmap?) {
        super.onPageStarted(view, url, favIcon)
        MediaUtils.debugLog("LoadURL{$url}")

        // Tabs are matched by exact URL string, so a query string or fragment leaves the highlight
        // unchanged. The root and main pages both map to tab 0, and four other pages map to tabs 1
        // to 4. With no MainActivity instance, nothing changes.
        val mainActivity = MainActivity.getInstance()
        if (mainActivity != null) {
            if (url == "https://www.jobsite.example/worker/" || url == "https://www.jobsite.example/worker/main.php") {
                mainActivity.updateTabHighlight(0)
            } else if (url == "https://www.jobsite.example/worker/today_work.php") {
                mainActivity.updateTabHighlight(1)
            } else if (url == "https://www.jobsite.example/worker/my_work.php") {
                mainActivity.updateTabHighlight(2)
            } else if (url == "https://www.jobsite.example/worker/my_job.php") {
                mainActivity.updateTabHighlight(3)
            } else if (url == "https://www.jobsite.example/worker/my_info.php") {
                mainActivity.updateTabHighlight(4)
            }
        }
    }

    /**
     * gpsChecked is set true here and false on every call to shouldOverrideUrlLoading.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        AppUtils.gpsChecked = true
        // Each cleanup call is wrapped separately, so an exception in one does not stop the rest
        // of the recovery.
        try {
            view.stopLoading()
        } catch (e: Exception) {
        }

        try {
            view.clearView()
        } catch (e: Exception) {
        }

        // Steps back in history when possible, then loads the bundled error page.
        // MyApplication.failingUrl keeps the failed address for later use.
        if (view.canGoBack()) {
            view.goBack()
        }

        MediaUtils.debugLog("failingUrl {$failingUrl}")
        MyApplication.failingUrl = failingUrl

        view.loadUrl("file:///android_asset/page/onReceivedError.html")

        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * The dialog offers only a cancel button, which aborts the load through handler.cancel.
     * handler.proceed is never called.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        val builder = AlertDialog.Builder(mContext)
        builder.setMessage(R.string.notification_error_ssl_cert_invalid)
        builder.setNegativeButton("취소", DialogInterface.OnClickListener { dialog, which -> handler.cancel() })

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Returning true means the app handled the URL and the WebView does not load it. The super
     * call leaves loading to the WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        AppUtils.gpsChecked = false
        MediaUtils.debugLog("shouldOverrideUrlLoading{$url}")

        // A null or blank page goes straight to default handling.
        if (url == null || url == "about:blank")
        {
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Intent.parseUri with URI_INTENT_SCHEME extracts the target package and data. An
        // unparsable URI returns false, so the WebView tries the URL itself.
        if (url.startsWith("intent://") || url.startsWith("intent:")) {
            var packageName: String? = null
            var intentData: String? = null
            try{
                // 인텐트에서 링크 분리
                val intentUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                packageName = intentUri.getPackage()
                intentData = intentUri.dataString
            }catch(e: URISyntaxException) {
                return false
            }
                // 발행한 링크가 명시적 인텐트일 때
                if (!AppUtils.isEmptyString(intentData)) {
                    try{
                        // 단말 기기 내 설치된 어플리케이션 중 인텐트의 스킴을 실행시킬 수 있는 어플리케이션이 있을 경우 실행
                        MainActivity.getInstance()?.let {
                            it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intentData)))
                            return true
                        }
                    }catch(e: ActivityNotFoundException) {
                        // 단말 기기 내 설치된 어플리케이션 중 인텐트의 스킴을 실행시킬 수 있는 어플리케이션이 없을 경우
                        // 인텐트에 정의되어 있는 패키지 명을 따라 구글마켓 이동
                        if (!AppUtils.isEmptyString(packageName)) {
                            MainActivity.getInstance()?.let {
                                it.startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=$packageName")))
                                return true
                            }
                        }
                        return false
                    }
                }
        }
        else if (url.startsWith("https://www.jobsite.example/out_link.php")) {
            // Out-link pages open in an external viewer. The method returns true either way, so
            // the WebView never loads them, even when no MainActivity exists.
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance()!!.startActivity(intent)
                return true
            } else {
                return true
            }
        }
        else if (url.startsWith("mailto:")) {
            // ACTION_SENDTO opens a mail compose screen. The URL counts as handled even when no
            // activity is available.
            MainActivity.getInstance()?.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            return true
        }
        else if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in but places no call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))

            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance()!!.startActivity(intent)
                return true
            } else {
                return true
            }
        }

        // All other URLs load inside the WebView.
        return super.shouldOverrideUrlLoading(view, url)
    }
}
