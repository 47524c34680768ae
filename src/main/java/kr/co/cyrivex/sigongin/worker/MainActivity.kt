/*
 * Hosts the main WebView screen with a four-tab bottom bar, attaching a WebClient and ChromeClient
 * to the WebView and forwarding activity lifecycle calls to it by reflection. onCreate binds the
 * views, starts the shared push manager and picks a start URL, which intent extras may replace
 * only when they point at the site's https host. It may also open a notification page in
 * PageActivity and registers the push token once device, user and token are all known. File picks
 * that return with request code 101 are turned into file: URIs and handed to filePathCallback.
 * onResume asks the server for the push count, and the companion's onPushCheckResult and
 * onPushCheckError show or hide titleText from such a response.
 */
package kr.co.cyrivex.sigongin.worker

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.iid.FirebaseInstanceId
import app.cookie.CookieJarImpl
import app.core.AppUtils
import app.core.BackPressHelper
import app.core.ScreenType
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import kr.co.cyrivex.sigongin.worker.api.ApiServices
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon
import kr.co.cyrivex.sigongin.worker.api.model.ResponsePushCheck
import kr.co.cyrivex.sigongin.worker.web.ChromeClient
import kr.co.cyrivex.sigongin.worker.web.WebClient
import push.PushManager
import app.ui.BaseToolbarActivity
import app.ui.ErrorConsumer
import app.ui.MainClickListener
import app.ui.MainRefreshListener
import app.ui.MainResultConsumer
import app.media.util.MediaUtils

class MainActivity : BaseToolbarActivity() {

    /**
     * Legacy single-URI upload callback; onActivityResult only answers it with null, when a pick
     * is cancelled or fails.
     */
    @JvmField
    var uploadCallbackLegacy: ValueCallback<Uri>? = null
    /**
     * Pending multi-URI callback for a file pick; onActivityResult answers it once and then sets
     * it to null so it can't be answered twice.
     */
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri?>>? = null
    /**
     * URI string of a camera capture, used when a result carries neither data nor clip data.
     */
    @JvmField
    var cameraImageUrl: String? = null
    lateinit var chromeClient: ChromeClient
    @JvmField
    var dialog: AlertDialog? = null
    lateinit var appContext: WeakReference<Context>
    lateinit var activityRef: WeakReference<MainActivity>
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var homeTab: LinearLayout
    lateinit var todayWorkTab: LinearLayout
    lateinit var myWorkTab: LinearLayout
    lateinit var myJobTab: LinearLayout
    lateinit var homeIcon: ImageView
    lateinit var todayWorkIcon: ImageView
    lateinit var myWorkIcon: ImageView
    lateinit var myJobIcon: ImageView
    lateinit var homeLabel: TextView
    lateinit var todayWorkLabel: TextView
    lateinit var myWorkLabel: TextView
    lateinit var myJobLabel: TextView
    lateinit var webView: WebView
    /**
     * Stops showPermissionDialog from stacking dialogs; it is reset only in onCreate, so a denial
     * shows the dialog at most once per activity instance.
     */
    @JvmField
    var dialogShown = false

    // Calls the WebView lifecycle method of the given name by reflection, if present.
    fun invokeWebViewMethod(methodName: String) {
        // Lifecycle callbacks can arrive before onCreate has assigned the WebView, and touching an
        // unassigned lateinit would throw.
        if (!::webView.isInitialized) {
            return
        }
        try {
            // getMethod looks up a public no-argument method, so a name the WebView lacks ends in
            // the ignored NoSuchMethodException instead of a crash.
            WebView::class.java.getMethod(methodName) . invoke (webView)
        } catch (noSuchMethodException: NoSuchMethodException) {
            // Silently fail
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Silently fail
        } catch (illegalAccessException: IllegalAccessException) {
            // Silently fail
        } catch (invocationTargetException: InvocationTargetException) {
            // Silently fail
        }
    }

    fun loadUrl(url: String) {
        // Empty URLs and a WebView not yet assigned are ignored, and any exception from loading is
        // swallowed, so callers never see a failure.
        if (!AppUtils.isEmptyString(url) && ::webView.isInitialized) {
            try {
                webView.loadUrl(url)
            } catch (e: Exception) {
            }
        }
    }

    fun showPermissionDialog() {
        if (dialogShown) {
            return
        }
        dialog = AppUtils.createAlertDialog(
            this,
            applicationContext.getString(R.string.permission_request_message),
            null,
            null,
            MainClickListener(this, 2), null
        )
        dialog!!.show()
        dialogShown = true
    }

    /**
     * Turns on the icon and logo colour of the tab numbered 1 to 4 and greys the other three; any
     * other value, such as 0, greys all four.
     */
    fun updateTabHighlight(tab: Int) {
        if (tab == 1) {
            homeIcon.setImageResource(R.drawable.ico_bottom1_on)
            homeLabel.setTextColor(resources.getColorStateList(R.color.colorLogo))
        } else {
            homeIcon.setImageResource(R.drawable.ico_bottom1)
            homeLabel.setTextColor(resources.getColorStateList(R.color.colorGray2))
        }
        if (tab == 2) {
            todayWorkIcon.setImageResource(R.drawable.ico_bottom2_on)
            todayWorkLabel.setTextColor(resources.getColorStateList(R.color.colorLogo))
        } else {
            todayWorkIcon.setImageResource(R.drawable.ico_bottom2)
            todayWorkLabel.setTextColor(resources.getColorStateList(R.color.colorGray2))
        }
        if (tab == 3) {
            myWorkIcon.setImageResource(R.drawable.ico_bottom3_on)
            myWorkLabel.setTextColor(resources.getColorStateList(R.color.colorLogo))
        } else {
            myWorkIcon.setImageResource(R.drawable.ico_bottom3)
            myWorkLabel.setTextColor(resources.getColorStateList(R.color.colorGray2))
        }
        if (tab == 4) {
            myJobIcon.setImageResource(R.drawable.ico_bottom4_on)
            myJobLabel.setTextColor(resources.getColorStateList(R.color.colorLogo))
        } else {
            myJobIcon.setImageResource(R.drawable.ico_bottom4)
            myJobLabel.setTextColor(resources.getColorStateList(R.color.colorGray2))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only request code 101 is a file-pick result here; every other code goes straight to the
        // superclass.
        if (requestCode != 101) {
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }
        if (resultCode == RESULT_OK) {
            // With no pending callback nobody is waiting for the pick, so the result is dropped.
            if (filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent)
                return
            }
            var uriArray: Array<Uri?>? = null
            // A single pick arrives as dataString with no clip data; its real path gets a file:
            // prefix, so /storage/a.jpg becomes file:/storage/a.jpg.
            if (intent != null && intent.clipData == null && !TextUtils.isEmpty(intent.dataString)) {
                val dataString = intent.dataString
                var path = MediaUtils.getRealPathFromUri(activityRef.get()!!, Uri.parse(dataString))
                if (!path!!.startsWith("file:")) {
                    path = "file:$path"
                }
                uriArray = arrayOf(Uri.parse(path))
            } else if (intent != null && intent.clipData != null) {
                val count = intent.clipData!!.itemCount
                if (count > 0) {
                    // Defaults to one image when MediaUtils.getSelectCount fails or yields null,
                    // since the !! throws into the empty catch.
                    var selectCount = 1
                    try {
                        selectCount = MediaUtils.getSelectCount(this)!!.toInt()
                    } catch (e: Exception) {
                    }
                    // Tells the user only selectCount images will be sent when more were picked,
                    // e.g. 5 picked with a limit of 3.
                    if (selectCount < count) {
                        dialog = AppUtils.createAlertDialog(
                            this,
                            "" + selectCount + "개의 이미지가 전송됩니다.",
                            null,
                            null,
                            MainClickListener(this, 1), null
                        )
                        dialog!!.show()
                    }
                    // The array is sized to the limit but never past the picked count: a limit of
                    // 3 with 5 items gives 3 slots, a limit of 10 with 5 items gives 5, and a
                    // limit of 0 gives an empty array.
                    uriArray = arrayOfNulls(selectCount.coerceIn(0, count))
                    for (i in uriArray.indices) {
                        val uri = intent.clipData!!.getItemAt(i).uri
                        uriArray[i] = uri
                        // Each slot first holds the raw clip URI, then is replaced by its file:
                        // path URI.
                        var path = MediaUtils.getRealPathFromUri(activityRef.get()!!, uri)
                        if (!path!!.startsWith("file:")) {
                            path = "file:$path"
                        }
                        uriArray[i] = Uri.parse(path)
                    }
                }
            } else if (this.cameraImageUrl != null) {
                val path = MediaUtils.compressAndSaveImage(
                    activityRef.get(), MediaUtils.resolveFilePath(this, Uri.parse(cameraImageUrl))
                )
                uriArray = if (!path!!.startsWith("file:")) {
                    arrayOf(Uri.parse("file:$path"))
                } else {
                    arrayOf(Uri.parse(path))
                }
            }
            // If no branch matched, uriArray stays null and the callback still gets an answer.
            filePathCallback?.onReceiveValue(uriArray)
            this.filePathCallback = null
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }
        // On cancel or failure both callbacks get null and are cleared, so the WebView can start
        // another pick.
        if (this.filePathCallback != null) {
            this.filePathCallback!!.onReceiveValue(null)
        }
        if (this.uploadCallbackLegacy != null) {
            this.uploadCallbackLegacy!!.onReceiveValue(null)
        }
        this.filePathCallback = null
        this.uploadCallbackLegacy = null
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        // When the WebView has no history, or AppUtils.gpsChecked is set, the BackPressHelper
        // handles the press; if that throws NullPointerException, control falls through to the tab
        // update below.
        if (AppUtils.gpsChecked || !webView.canGoBack()) {
            try {
                BackPressHelper.handleBackPress(this)
                return
            } catch (e: NullPointerException) {

            }
        } else {
            webView.goBack()
        }
        // Maps the page now shown to a value for updateTabHighlight; URLs not listed leave the
        // tabs as they are.
        val currentUrl = webView.url!!
        if (currentUrl == "https://www.jobsite.example/worker/" || currentUrl == "https://www.jobsite.example/worker/main.php") {
            updateTabHighlight(0)
        } else if (currentUrl == "https://www.jobsite.example/worker/today_work.php") {
            updateTabHighlight(1)
        } else if (currentUrl == "https://www.jobsite.example/worker/my_work.php") {
            updateTabHighlight(2)
        } else if (currentUrl == "https://www.jobsite.example/worker/my_job.php") {
            updateTabHighlight(3)
        } else if (currentUrl == "https://www.jobsite.example/worker/my_info.php") {
            updateTabHighlight(4)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setHeaderMode(ScreenType.MAIN)
        val intent = intent
        val notificationUrl: String?
        dialogShown = false
        // Publishes this activity through the static instance; onDestroy clears it only while it
        // still points here.
        instance = this

        appContext = WeakReference(applicationContext)
        activityRef = WeakReference(this)

        val mainLayout = findViewById<RelativeLayout>(R.id.main_layout)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        swipeRefresh.setPadding(0, 0, 0, 0)

        homeTab = findViewById(R.id.home_tab)
        todayWorkTab = findViewById(R.id.today_work_tab)
        myWorkTab = findViewById(R.id.my_work_tab)
        myJobTab = findViewById(R.id.my_job_tab)
        homeIcon = findViewById(R.id.home_icon)
        todayWorkIcon = findViewById(R.id.today_work_icon)
        myWorkIcon = findViewById(R.id.my_work_icon)
        myJobIcon = findViewById(R.id.my_job_icon)
        homeLabel = findViewById(R.id.home_label)
        todayWorkLabel = findViewById(R.id.today_work_label)
        myWorkLabel = findViewById(R.id.my_work_label)
        myJobLabel = findViewById(R.id.my_job_label)

        // The WebView clients get the application context and this activity through weak
        // references.
        chromeClient = ChromeClient(appContext.get(), activityRef.get(), true)
        webView = findViewById(R.id.main_web_view)
        webView.webViewClient = WebClient(appContext.get()!!, activityRef.get()!!, webView, false)
        webView.webChromeClient = chromeClient
        swipeRefresh.setOnRefreshListener(MainRefreshListener(this))
        // Each panel and tab gets its own MainClickListener, told apart by the integer code passed
        // with the activity.
        bottomBar.setOnClickListener(MainClickListener(this, 3))
        mainPanel.setOnClickListener(MainClickListener(this, 4))
        infoPanel.setOnClickListener(MainClickListener(this, 5))
        homeTab.setOnClickListener(MainClickListener(this, 6))
        todayWorkTab.setOnClickListener(MainClickListener(this, 7))
        myWorkTab.setOnClickListener(MainClickListener(this, 8))
        myJobTab.setOnClickListener(MainClickListener(this, 0))

        // Lazily creates the shared push manager, then starts it.
        val pushManager: PushManager
        // Locking on the class makes two concurrent callers create a single shared PushManager.
        synchronized(PushManager::class.java) {
            if (PushManager.instance == null) {
                PushManager.instance = PushManager(FirebaseInstanceId.getInstance())
            }
            pushManager = PushManager.instance!!
        }
        pushManager.start()

        // The Firebase instance ID is fetched asynchronously, and its completion goes to a
        // CookieJarImpl listener.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(CookieJarImpl(this, 1))

        AppUtils.getLocation(activityRef.get())

        var baseUrl = "https://www.jobsite.example/worker/main.php"

        if (intent != null) {
            val urlTitle: String?
            urlTitle = intent.getStringExtra("url_title")
            notificationUrl = intent.getStringExtra("url")
            val intentBaseUrl: String? = intent.getStringExtra("baseurl")

            MediaUtils.debugLog("INTENT//baseURL:$intentBaseUrl")
            MediaUtils.debugLog("INTENT//notificationURL:$notificationUrl")

            // A start URL from the intent replaces the default only when it uses https on the
            // site's host, so other schemes or hosts are ignored.
            if (!AppUtils.isEmptyString(intentBaseUrl) && isSiteUrl(intentBaseUrl!!)) {
                baseUrl = intentBaseUrl
            }
            // Blanking the extra keeps a later read of this same intent from using the URL again.
            getIntent().putExtra("baseurl", "")
            // A notification URL that passes the same host check opens in PageActivity, and its
            // extra is blanked afterwards for the same reason.
            if (!AppUtils.isEmptyString(notificationUrl) && isSiteUrl(notificationUrl!!)) {
                val intent = Intent(this, PageActivity::class.java)
                intent.putExtra("url", notificationUrl)
                intent.putExtra("title", urlTitle)
                intent.putExtra("left_type", "1")
                intent.putExtra("right_type", "0")
                intent.putExtra("open_type", "0")
                startActivity(intent)
                getIntent().putExtra("url", "")
            }
            // Opening the app from an intent resets the badge count to zero.
            MediaUtils.updateBadgeCount(activityRef.get(), 0)
        }
        loadUrl(baseUrl)

        val userId: String? = MediaUtils.getUserIdx(activityRef.get()!!)
        val sharedPref = activityRef.get()!!.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE)
        // An empty string stands for a token not yet stored, and it blocks registration below.
        val registrationId = sharedPref.getString("PREFERENCE_SIGONGIN(WORKER)_registration_id", "")

        // The token is registered only when device ID, user ID and token are all non-empty;
        // results and errors go to ErrorConsumer instances.
        if (!AppUtils.isEmptyString(AppUtils.deviceId) && !AppUtils.isEmptyString(userId) && !AppUtils.isEmptyString(registrationId)) {
            MediaUtils.withProgressHud(
                ApiServices.base().registerFCMToken(AppUtils.deviceId, userId, "1", registrationId),
                applicationContext
            ).subscribe(ErrorConsumer(2), ErrorConsumer(3))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        invokeWebViewMethod("onDestroy")
        // Identity check, so that destroying an older instance does not clear a newer one already
        // published.
        if (instance === this) {
            instance = null
        }
    }

    override fun onPause() {
        super.onPause()
        invokeWebViewMethod("onPause")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        if (grantResults.isNotEmpty()) {
            // Code 2 retries getting the location once granted; code 6 creates the app storage
            // directory and then opens the image chooser. A denial of either shows the permission
            // dialog, and an empty result array does nothing.
            if (requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.getLocation(activityRef.get())
                } else {
                    showPermissionDialog()
                }
            } else if (requestCode == 6) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val dirPath = AppUtils.appStorageDir
                    val rootDir = File(dirPath)
                    rootDir.mkdirs()
                    chromeClient.androidImageChooser()
                } else {
                    showPermissionDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        invokeWebViewMethod("onResume")
        // The push count is only requested for a known user; success and failure go to
        // MainResultConsumer with codes 0 and 1.
        val userId: String? = MediaUtils.getUserIdx(activityRef.get()!!)
        if (!AppUtils.isEmptyString(userId)) {
            MediaUtils.withProgressHud(
                ApiServices.base().checkPushNumber(AppUtils.deviceId, userId, "1"), applicationContext
            ).subscribe(MainResultConsumer(this, 0),
                MainResultConsumer(this, 1))
        }
    }

    override fun onStop() {
        super.onStop()
        invokeWebViewMethod("onStop")
    }

    /**
     * Shows titleText only for a positive count: a num of "3" parses to 3 and shows it, while
     * "abc" fails to parse, stays 0 and hides it. Null data leaves the visibility unchanged.
     */
    private fun applyPushCheck(responsePushCheck: ResponsePushCheck) {
        val pushData = responsePushCheck.data
        if (pushData != null) {
            if (!AppUtils.isEmptyString(pushData.num)) {
                var pushCount = 0
                try {
                    pushCount = Integer.parseInt(responsePushCheck.data?.num)
                } catch (ignore: Exception) {
                }
                if (pushCount > 0) {
                    titleText.visibility = View.VISIBLE
                } else {
                    titleText.visibility = View.GONE
                }
            } else {
                titleText.visibility = View.GONE
            }
        }
    }

    /**
     * Accepts only https URLs on the site's host, ignoring case, so http or other hosts return
     * false.
     */
    private fun isSiteUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) &&
            "www.jobsite.example".equals(uri.host, ignoreCase = true)
    }

    /**
     * Any failure of the push check hides titleText; the throwable itself is not used.
     */
    private fun hidePushBadge(throwable: Throwable?) {
        titleText.visibility = View.GONE
    }

    companion object {
        @JvmField
        var instance: MainActivity? = null
        @JvmStatic
        fun getInstance(): MainActivity? = instance
        @JvmStatic
        fun reload(activity: MainActivity) {
            activity.webView.reload()
        }
        @JvmStatic
        fun onDeviceInfoError(throwable: Throwable?) {
            handleDeviceInfoError(throwable)
        }
        @JvmStatic
        fun onPushCheckResult(mainActivity: MainActivity, responsePushCheck: ResponsePushCheck) {
            mainActivity.applyPushCheck(responsePushCheck)
        }
        @JvmStatic
        fun onDeviceInfoResult(responseCommon: ResponseCommon?) {
            handleDeviceInfoResult(responseCommon)
        }
        @JvmStatic
        fun onPushCheckError(mainActivity: MainActivity, throwable: Throwable?) {
            mainActivity.hidePushBadge(throwable)
        }
        private fun handleDeviceInfoResult(responseCommon: ResponseCommon?) {}
        private fun handleDeviceInfoError(throwable: Throwable?) {}
    }
}
