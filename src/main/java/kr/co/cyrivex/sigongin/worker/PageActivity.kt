/*
 * Hosts one web page in a WebView inside a toolbar screen, set up from the intent extras url,
 * title, left_type and view_type. onCreate registers the page in MyApplication.pendingRequests and
 * the static instance, wires WebClient, ChromeClient and the refresh and click listeners, then
 * loads the url. onDestroy undoes that registration. File-chooser results arrive under request
 * code 101, are turned into file: URIs and are handed to uploadCallback, and permission results
 * either reopen the image chooser, refresh AppUtils.deviceId or show a message dialog.
 */
package kr.co.cyrivex.sigongin.worker

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppUtils
import app.core.ScreenType
import app.media.util.MediaUtils
import app.ui.BaseToolbarActivity
import app.ui.PageClickListener
import app.ui.PageRefreshListener
import com.google.android.gms.common.util.ArrayUtils
import kr.co.cyrivex.sigongin.worker.web.ChromeClient
import kr.co.cyrivex.sigongin.worker.web.WebClient
import java.io.File
import java.lang.ref.WeakReference

class PageActivity : BaseToolbarActivity() {
    
    @JvmField
    var  dialog: AlertDialog? = null

    /**
     * Set in onCreate; onActivityResult and onRequestPermissionsResult dereference them with !!,
     * so those paths rely on onCreate having run first.
     */
    var appContextRef: WeakReference<Context>? = null
    var activityRef: WeakReference<Context>? = null

    @JvmField
    var swipeRefresh:SwipeRefreshLayout?=null

    lateinit var webView : WebView
    /**
     * On a non-OK result both callbacks receive null and are cleared; on RESULT_OK only
     * uploadCallback is answered and cleared.
     */
    @JvmField
    var legacyUploadCallback: ValueCallback<Uri>? = null
    @JvmField
    var uploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Read only when the result intent carries neither a data string nor clip data, as the source
     * image to compress and return.
     */
    @JvmField
    var pendingUri: String? = null
    var chromeClient:ChromeClient? = null

    @JvmField
    var dialogShowing :Boolean = false

    /**
     * Null or empty URLs, as judged by AppUtils.isEmptyString, are skipped, and any exception from
     * loadUrl is swallowed.
     */
    fun loadPage(url:String?){
        if(!AppUtils.isEmptyString(url)){
            if(webView!=null) {
                try {
                    webView.loadUrl(url!!)
                } catch (e: Exception) {
                    // a failed load is ignored
                }
            }
        }
    }

    /**
     * appInfo true shows the permission-request message and false the success message. Once a
     * dialog is shown, dialogShowing turns later calls into no-ops; in this class only onCreate
     * resets it.
     */
    fun showMessageDialog(context: Context, appInfo: Boolean) {
        if( dialogShowing == true)
            return
        val callBack = applicationContext.getString(R.string.msg_pms_success)
        val message = if (appInfo) applicationContext.getString(R.string.msg_pms_request) else callBack
        dialog = AppUtils.createAlertDialog(context, message, null, null,PageClickListener(this,0),null)
        dialog!!.show()
        dialogShowing = true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {

                // With RESULT_OK but no waiting callback, the superclass gets the result and the
                // method returns here.
                if (uploadCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent)
                    return
                }

                var results: Array<Uri>? = null
                // Single pick: the path from MediaUtils.getRealPathFromUri gets a file: prefix
                // unless it already has one, so /sdcard/a.jpg becomes file:/sdcard/a.jpg.
                if (intent != null && intent.clipData == null && !TextUtils.isEmpty(intent.dataString)) {
                    val dataString = intent.dataString
                    val newPath = MediaUtils.getRealPathFromUri(activityRef!!.get()!!, Uri.parse(dataString))
                    results = arrayOf(Uri.parse(if (newPath.startsWith("file:")) newPath else "file:$newPath"))
                } else if (intent != null && intent.clipData != null) {
                    val numSelected = intent.clipData!!.getItemCount()
                    if (numSelected > 0) {
                        // The limit stays 1 if MediaUtils.getSelectCount throws or returns null,
                        // since the !! turns null into an exception that is caught here.
                        var availablecnt = 1
                        try {
                            availablecnt = MediaUtils.getSelectCount(this)!!.toInt()
                        } catch (e: Exception) {
                        }
                        // When the limit is below the selection, a dialog shows how many images
                        // will be sent.
                        if (availablecnt < numSelected) {
                            dialog = AppUtils.createAlertDialog(this, "" + availablecnt + "개의 이미지가 전송됩니다.", null, null,PageClickListener(this,2),null)
                            dialog!!.show()
                        }

                        // Worked numbers: 5 picked with a limit of 3 sends the first 3, a limit of
                        // 8 sends all 5, and a negative limit sends none.
                        val numSent = availablecnt.coerceIn(0, numSelected)
                        val realPathArray = arrayOfNulls<Uri>(numSent)
                        for (i in 0 until numSent) {
                            realPathArray[i] = intent.clipData!!.getItemAt(i).uri
                            var newPath = MediaUtils.getRealPathFromUri(activityRef!!.get()!!, realPathArray[i]!!)
                            newPath = if (newPath.startsWith("file:")) newPath else "file:$newPath"
                            realPathArray[i] = Uri.parse(newPath)
                        }

                        // Every slot below numSent was filled in the loop, so these !! conversions
                        // into a non-null array hold.
                        results = Array<Uri>(numSent) { realPathArray[it]!! }
                    }
                } else if (pendingUri != null) {
                    // Camera-style result with no intent data: pendingUri is resolved to a file
                    // path, compressed by MediaUtils.compressAndSaveImage, and the saved path is
                    // returned.
                    val origPath = MediaUtils.resolveFilePath(this, Uri.parse(pendingUri))
                    var newPath = MediaUtils.compressAndSaveImage(activityRef!!.get()!!, origPath)
                    newPath = if (newPath.startsWith("file:")) newPath else "file:$newPath"
                    results = arrayOf(Uri.parse(newPath))
                }

                // results is still null when no branch filled it, for example a clip with zero
                // items, and the callback then receives null.
                uploadCallback!!.onReceiveValue(results)
                uploadCallback = null

            } else {
                if (uploadCallback != null)
                    uploadCallback!!.onReceiveValue(null)
                if (legacyUploadCallback != null)
                    legacyUploadCallback!!.onReceiveValue(null)
                uploadCallback = null
                legacyUploadCallback = null
            }
        }

        // Runs for every request code, including after a handled 101 result.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        appContextRef = WeakReference(applicationContext)
        // onDestroy removes this page's own entry, so the list stays the stack of open pages.
        MyApplication.pendingRequests.add(this)
        MediaUtils.debugLog("Page:PageSize2:"+MyApplication.pendingRequests.size)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page)
        setHeaderMode(ScreenType.NO_MAIN)
        // instance points at the newest page; onDestroy clears it only while it is still this
        // page, so closing an older page leaves a newer one in place.
        instance = this
        activityRef = WeakReference(this)
        swipeRefresh =findViewById(R.id.swipeLayout)

        dialogShowing = false

        var intent = this@PageActivity.getIntent()
        var url    = intent.getStringExtra("url")
        var title    = intent.getStringExtra("title")
        var left_type    = intent.getStringExtra("left_type")
        var view_type    = intent.getStringExtra("view_type")

        // left_type "1" shows loginPanel, and any other value or a missing extra hides it.
        if (!"1".equals(left_type)) loginPanel.setVisibility(View.GONE) else loginPanel.setVisibility(View.VISIBLE)
        if(!AppUtils.isEmptyString(title)) statusText.setText(title);

        // True only for view_type "1"; it is passed on to WebClient.
        var scrollPoss =  "1".equals(view_type)

        // Kept in a field so onRequestPermissionsResult can reopen its image chooser after
        // permission is granted.
        chromeClient = ChromeClient(appContextRef!!.get(), activityRef!!.get(),false)
        webView = findViewById<WebView>(R.id.context_webview)

        webView.webViewClient = WebClient(appContextRef!!.get()!!,activityRef!!.get()!!,webView,scrollPoss)
        webView.webChromeClient = chromeClient
        loadPage(url)
        findViewById<FrameLayout>(R.id.btLeftPanel).setOnClickListener(PageClickListener(this,1))
        swipeRefresh!!.setOnRefreshListener(PageRefreshListener(this))
    }

    override fun onDestroy() {
        val pendingRequests = MyApplication.pendingRequests
        MediaUtils.debugLog("Page:Destory:"+pendingRequests.size)
        pendingRequests.remove(this)
        if (instance === this) {
            instance = null
        }

        super.onDestroy()
    }

    companion object {
        @JvmField
        var instance: PageActivity? = null

        @JvmStatic
        fun reload(activity: PageActivity) {
            // webView is lateinit, so this throws if the page's onCreate has not yet run.
            activity.webView.reload()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On one fixed step page every key, back included, is consumed. Elsewhere back walks the
        // WebView history while AppUtils.gpsChecked is false and history exists; otherwise the
        // superclass handles it.
        if (webView.url.equals("https://www.worker-app.example/worker/step01.php")) {
            return true
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (!AppUtils.gpsChecked) && (webView.canGoBack())) {
                webView.goBack()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array does nothing. For code 6, a grant creates the app storage
        // directory and reopens the chooser, and a denial shows the request dialog. For code 133,
        // a grant refreshes deviceId and a denial shows the dialog.
        if (grantResults.size > 0) {

            if (requestCode == 6 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                val path = AppUtils.appStorageDir
                File(path).mkdirs()
                chromeClient!!.androidImageChooser()

            } else if (requestCode == 6) {
                showMessageDialog(this, true)
            } else if (requestCode == 133) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    AppUtils.deviceId = AppUtils.getDeviceId(activityRef!!.get()!!)
                else
                    showMessageDialog(activityRef!!.get()!!, true)

            } else if (requestCode == 1) {

                val path = AppUtils.appStorageDir
                // For code 1, when at least one permission was granted, denials are counted and
                // deviceId is refreshed if read-external-storage was granted. Any denial shows the
                // success-message variant, and if nothing was granted the request message is
                // shown.
                if (ArrayUtils.contains(grantResults, PackageManager.PERMISSION_GRANTED)) {

                    var permissionDenied = 0;
                    for (i in permissions.indices) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionDenied++;
                        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            AppUtils.deviceId = AppUtils.getDeviceId(activityRef!!.get()!!);
                        }
                    }

                    if (permissionDenied > 0) {
                        showMessageDialog(activityRef!!.get()!!, false)
                    }


                } else {
                    showMessageDialog(activityRef!!.get()!!, true)
                }

            }

        }
    }

}
