/*
 * Gathers static helpers in a companion object: turning picked-image URIs into file paths and
 * resized JPEG copies, runtime permission checks, preference reads and writes, push-message
 * analytics, a launcher badge broadcast, Rx progress wrappers and a sliding-window iterator. For
 * images, getRealPathFromUri tries getImagePathFromDocumentId, getPathFromCursorLoader, a direct
 * MediaStore query and resolveFilePath in turn, then hands the path to compressAndSaveImage, which
 * decodes with sampling, rotates through rotateBitmap and writes a new JPEG. resolveFilePath and
 * resolveActivityFilePath branch on the URI's provider and fall back on the data-column queries
 * and stream-copy helpers. The only mutable shared state is density, cached by the first dpToPx
 * call. Many path helpers swallow exceptions and report failure as an empty string or null, so
 * their callers must check for both.
 */
package app.media.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.loader.content.CursorLoader

import app.analytics.AnalyticsProvider
import app.analytics.AnalyticsProviderImpl
import app.cookie.CookieItem
import app.core.AppUtils
import app.core.CommaTextUpdater
import app.messaging.MessageHelper
import app.net.PeerVerifier
import app.net.Request
import app.net.RequestHandler
import app.result.Failure
import app.ui.BaseToolbarActivity
import app.worker.progress.withProgressHUD
import app.worker.rx.ResponseMapper
import io.reactivex.Single
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon
import kr.co.cyrivex.sigongin.worker.api.model.throwErrorOnFailed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

import javax.net.ssl.SSLPeerUnverifiedException

/**
 * The constructor is internal, so only code in this module can subclass, and every subclass must
 * supply verifyPeerCertificates; the helpers themselves live in the companion and need no
 * instance.
 */
abstract class MediaUtils internal constructor() : PeerVerifier {

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun verifyPeerCertificates(hostname: String, certificates: List<*>): List<*>

    companion object {

        @JvmField
        val unset = 0

        // Zero means the display density has not been read yet. The first dpToPx call fills it,
        // and every later call reuses that value whatever context it is given.
        @JvmField
        var density: Float = 0.toFloat()

        /**
         * Convert dp to pixel using display density
         */
        @JvmStatic
        fun dpToPx(dp: Float, context: Context): Int {
            // Example: with density 2.75, 16 dp gives 44.0 and returns 44; toInt truncates, so
            // 10.5 dp at density 1.5 gives 15.75 and returns 15.
            if (density == 0f) {
                density = context.resources.displayMetrics.density
            }
            return (dp * density).toInt()
        }

        @JvmStatic
        fun checkWindowArgs(size: Int, step: Int) {
            // Throws IllegalArgumentException when either value is zero or negative. Size 3 and
            // step 0 give "Both size 3 and step 0 must be greater than zero."; when both are
            // equal, such as 0 and 0, only the size is named.
            require(!(size <= 0 || step <= 0)) {
                if (size != step) "Both size " + size + " and step " + step + " must be greater than zero."
                else "size " + size + " must be greater than zero."
            }
        }

        @JvmStatic
        fun createRequest(attr: String, value: String): Request {
            // The Request is built for CookieItem and carries exactly one RequestHandler wrapping
            // the attr/value pair.
            val builder = Request.Builder(CookieItem::class.java).intoSet()
            builder.addHandler(RequestHandler(CookieItem(attr, value), 1))
            return builder.build()
        }

        @JvmStatic
        fun debugLog(msg: String) {
            // Logging is disabled.
        }

        // Returns the input unchanged when degrees is 0 or the bitmap is null. Otherwise it
        // rotates about the bitmap's centre with filtering, and when a new bitmap results the
        // input is recycled, so the caller must not use the bitmap it passed in afterwards. On
        // OutOfMemoryError the untouched input is returned.
        @JvmStatic
        fun rotateBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
            var retVal = bitmap
            if (degrees != 0 && retVal != null) {
                val m = Matrix()
                m.setRotate(degrees.toFloat(), retVal.width.toFloat() / 2.toFloat(), retVal.height.toFloat() / 2.toFloat())
                try {
                    val converted = Bitmap.createBitmap(retVal, 0, 0, retVal.width, retVal.height, m, true)
                    // Bitmap.createBitmap can hand back the source object itself; recycling it in
                    // that case would destroy the returned result, hence the identity check.
                    if (retVal != converted) {
                        retVal.recycle()
                        retVal = converted
                    }
                } catch (ex: OutOfMemoryError) {
                    // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
                    debugLog(ex.toString())
                }

            }
            return retVal
        }

        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean {
            // Below Android M, permissions are granted at install time, so the method returns true
            // without asking.
            var retVal = true
            if (AppUtils.sdkVersion >= Build.VERSION_CODES.M) {

                val PermissionResult = ContextCompat.checkSelfPermission(context, permission)

                // Only PERMISSION_DENIED counts as missing; PERMISSION_GRANTED leaves the result
                // true.
                if (PermissionResult == PackageManager.PERMISSION_DENIED) {
                    retVal = false
                }
            }
            return retVal
        }

        // Returns the path of a new JPEG made from the image at url, or "" when there is no url,
        // the file cannot be decoded or the JPEG cannot be written. The result is rotated upright
        // from EXIF and its longer side is capped at 1024 pixels.
        @JvmStatic
        fun compressAndSaveImage(context: Context?, url: String?): String {
            var retVal: String
            var bitmap: Bitmap? = null

            // The same Options object serves two passes: a bounds-only read that fills outWidth
            // and outHeight, then the real decode using the sample size derived from them.
            val bmpOptions = BitmapFactory.Options()
            // A null url returns before any file is touched; getRealPathFromUri depends on this
            // when every lookup has produced null.
            if (url == null) {
                return ""
            }

            try {
                // The image is decoded at the largest power-of-two reduction that keeps its longer
                // side at 1024 or more, so a large photo is never decoded whole.
                bmpOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(url, bmpOptions)
                var sampleSize = 1
                // Example: for 4000x3000, 4000/2 = 2000 is at least 1024, so the size becomes 2;
                // 4000/4 = 1000 is below 1024, so the loop stops and the decode is about
                // 2000x1500. A 1500-pixel-wide image stays at 1 because 1500/2 = 750.
                while (maxOf(bmpOptions.outWidth, bmpOptions.outHeight) / (sampleSize * 2) >= 1024) {
                    sampleSize *= 2
                }
                bmpOptions.inSampleSize = sampleSize
                bmpOptions.inJustDecodeBounds = false
                //look for EXIF
                bitmap = BitmapFactory.decodeFile(url, bmpOptions)

                var exif: ExifInterface? = null
                // The ExifInterface constructor can throw IOException after the bitmap is already
                // decoded; the outer catch then leaves that bitmap in place, and it is saved
                // without rotation.
                exif = ExifInterface(url)
                var exifOrientation = 0
                var exifDegree = 0

                if (exif != null) {
                    exifOrientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL)
                    debugLog("exifOrientation:$exifOrientation")

                    // Only the three plain rotation tags map to degrees. Mirrored, transposed or
                    // undefined orientations fall to 0, so the image is kept as decoded.
                    exifDegree = when (exifOrientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                    debugLog("exifDegree:$exifDegree")

                    // rotateBitmap also catches OutOfMemoryError itself, and when it rotates it
                    // recycles the bitmap it was given, so only the returned object is valid
                    // afterwards.
                    try {
                        // 회전을 시작합니다.
                        bitmap = rotateBitmap(bitmap, exifDegree)
                    } catch (ex: OutOfMemoryError) {
                        // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 띄웁니다.
                    }

                }
            } catch (e: IOException) {
            }

            if (bitmap != null) {

                // Both sides are checked against 1024; the resize branch is chosen only when at
                // least one side is larger.
                var withinLimit = bitmap.width.toFloat() <= 1024.0f && bitmap.height.toFloat() <= 1024.0f
                var landscapeOrSquare = bitmap.width >= bitmap.height

                // resize 필요 유/무  :  -1: 변환 불필요, 0: 가로가 길거나 같다, 1: 세로가 길다.
                var nFlag = if (withinLimit) -1 else if (landscapeOrSquare) 0 else 1

                val destBitmap: Bitmap? =
                        // 동일
                        if (nFlag < 0)
                            bitmap
                            // 가로가 길다.    // 길이가 긴곳을 1024로 변환
                        else if (nFlag == 0)
                            // Example: 2000x1500 scales to width 1024 and height 1500*1024/2000 =
                            // 768. The portrait branch below turns 1500x2000 into 768x1024. The
                            // float result is truncated by toInt.
                            Bitmap.createScaledBitmap(bitmap, 1024, (bitmap.height.toFloat() * 1024 / bitmap.width.toFloat()).toInt(), true)
                            // 세로가 길다. // 길이가 긴곳을 1024로 변환
                        else if (nFlag == 1)
                            Bitmap.createScaledBitmap(bitmap, (bitmap.width.toFloat() * 1024 / bitmap.height.toFloat()).toInt(), 1024, true)
                        else null

                // 비트맵 독점을 막기 위해서 변환되었을 경우 원본을 닫습니다.
                if (nFlag >= 0) {
                    // Setting bitmap to null after recycling keeps the final cleanup from touching
                    // the recycled source; in the no-resize case destBitmap and bitmap are the
                    // same object, so nothing is recycled here.
                    bitmap.recycle()
                    bitmap = null
                }

                // The name carries the time to the millisecond, giving each capture its own file.
                val sdft = SimpleDateFormat("yyyyMMdd_HHmmssSSS")
                val strCurDateTime = sdft.format(Date())
                // context must not be null here, or this throws. When the write below fails, ""
                // is returned instead of the path.
                retVal = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/CapturedImage" + strCurDateTime + ".jpg"
                var outstream: FileOutputStream? = null

                try {
                    // A missing pictures directory, an unopenable file or a null destBitmap all
                    // end in the catch below.
                    outstream = FileOutputStream(retVal)
                    // jpg, 품질 100 으로 저장합니다.
                    destBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outstream)

                } catch (ex: Exception) {
                    retVal = ""
                }

                try {
                    // outstream is still null if the FileOutputStream constructor threw, so the
                    // safe call skips the close in that case.
                    outstream?.close()
                } catch (ex: IOException) {
                }

                // 갤러리에 반영시킵니다.
                try {
                    // The media-scan broadcast needs context to be an Activity; with any other
                    // Context the cast throws, the catch swallows it, and the file is not
                    // announced.
                    val file = File(retVal)
                    (context as Activity).sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                } catch (ex: Exception) {
                }

                // 비트맵 독점을 닫습니다.
                if (nFlag < 0 && bitmap != null) {
                    // When no resize happened, bitmap and destBitmap are the same object, so this
                    // and the next recycle both release that one bitmap.
                    bitmap.recycle()
                }
                if (destBitmap != null) {
                    destBitmap.recycle()
                }
            } else
                retVal = ""

            return retVal
        }


        @JvmStatic
        fun requestPermissionsIfNeeded(context: Context, permission: Array<String>, REQUEST_CODE: Int) {
            // Below Android M the method does nothing. At M and above, context must be an
            // Activity, because the final requestPermissions call casts it outside any try block.
            if (AppUtils.sdkVersion >= Build.VERSION_CODES.M) {
                var requestPermission = false

                for (perm in permission) {
                    try {
                        // A failed cast or lookup for one permission is swallowed and the loop
                        // moves on; the result only sets requestPermission and produces a log
                        // line.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, perm)) {
                            debugLog("shouldShowRequestPermissionRationale : $perm")
                            requestPermission = true
                        }
                    } catch (e: Exception) {

                    }

                }

                // Both branches request the whole permission array with the same request code.
                if (requestPermission) {
                    ActivityCompat.requestPermissions(context as Activity, permission, REQUEST_CODE)

                } else {
                    ActivityCompat.requestPermissions(context as Activity, permission, REQUEST_CODE)
                }

            }
        }

        // Returns the path of a resized JPEG copy made by compressAndSaveImage, not the path of
        // the source image. An empty string means that every lookup failed or that the copy could
        // not be written.
        @JvmStatic
        fun getRealPathFromUri(context: Context, contentUri: Uri): String {
            var retVal: String?
            try {

                // DocumentsContract.getDocumentId throws IllegalArgumentException for a URI that
                // is not a document, which sends control to the catch chain below.
                retVal = getImagePathFromDocumentId(context, contentUri)

                if (AppUtils.isEmptyString(retVal)) {
                    retVal = getPathFromCursorLoader(context, contentUri)
                    if (AppUtils.isEmptyString(retVal)) {
                        val proj = arrayOf(MediaStore.Images.Media.DATA)
                        val cursor = context.contentResolver.query(contentUri, proj, null, null, null)
                        // If the query returns null, cursor!! throws; the outer catch then
                        // restarts the lookup at getPathFromCursorLoader.
                        val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        cursor.moveToFirst()
                        retVal = cursor.getString(column_index)
                        cursor.close()
                        if (AppUtils.isEmptyString(retVal)) {
                            retVal = resolveFilePath(context, contentUri)
                            if (AppUtils.isEmptyString(retVal)) {
                                return ""
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // In this fallback chain each step runs only if the previous one threw; a step
                // that returns null without throwing ends the chain, and the null reaches
                // compressAndSaveImage, which returns "".
                try {
                    retVal = getPathFromCursorLoader(context, contentUri)
                } catch (ex1: Exception) {
                    try {
                        val proj = arrayOf(MediaStore.Images.Media.DATA)
                        val cursor = context.contentResolver.query(contentUri, proj, null, null, null)
                        val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        cursor.moveToFirst()
                        retVal = cursor.getString(column_index)
                        cursor.close()
                    } catch (ex2: Exception) {
                        try {
                            retVal = resolveFilePath(context, contentUri)
                        } catch (ex3: Exception) {
                            return ""
                        }

                    }

                }

            }

            // A null path makes compressAndSaveImage return "" at once.
            return compressAndSaveImage(context, retVal)
        }

        @JvmStatic
        fun getImagePathFromDocumentId(context: Context, contentUri: Uri): String? {
            // Returns "" rather than null when the document id cannot be read or no row matches,
            // so callers test with isEmptyString.
            var retVal: String? = ""
            val wholeID: String
            try {
                // NoClassDefFoundError is caught so the method returns "" when DocumentsContract
                // cannot be loaded; other exceptions, such as a non-document URI, reach the
                // caller.
                wholeID = DocumentsContract.getDocumentId(contentUri)
            } catch (e: NoClassDefFoundError) {
                return retVal
            }
            // dropLastWhile removes trailing empty pieces, so "image:" yields ["image"] and falls
            // back to the whole id below.
            val splits = wholeID.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Example: the document id "image:42" gives imageId "42"; an id without a colon is
            // used whole as the _ID value.
            val imageId = if (splits.size > 1) {
                splits[1]
            } else {
                wholeID
            }

            val column = arrayOf(MediaStore.Images.Media.DATA)

            val sel = MediaStore.Images.Media._ID + "=?"

            val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, arrayOf(imageId), null)

            // A null cursor throws here; getRealPathFromUri catches it and moves to its next
            // lookup.
            val columnIndex = cursor!!.getColumnIndex(column[0])

            if (cursor.moveToFirst()) {
                retVal = cursor.getString(columnIndex)
            }
            cursor.close()

            return retVal
        }

        @JvmStatic
        fun resolveFilePath(context: Context, uri: Uri): String? {
            // The result depends on the branch: a path, "" for a downloads document that yields no
            // path, or null for unknown providers, non-primary volumes, unsupported media types
            // and failed copies. Callers must handle both empty and null.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        // Example: the document id "primary:DCIM/a.jpg" becomes external storage
                        // root + "/DCIM/a.jpg". Any other volume name falls through to the final
                        // return null.
                        return "" + Environment.getExternalStorageDirectory() + "/" + split[1]
                    }

                    // DownloadsProvider
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    val id = DocumentsContract.getDocumentId(uri)
                    if (!TextUtils.isEmpty(id)) {
                        // Ids whose first colon-separated part is "raw" skip the numeric lookup
                        // and are handled by the slash split below.
                        if (!"raw".equals(id.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], ignoreCase = true)) {
                            var intId = 0L
                            try {
                                // A downloads document path such as "/document/123" splits into
                                // "", "document" and "123", so the third piece is the numeric id.
                                // Paths with fewer than three pieces leave intId at 0.
                                val value = uri.path!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (value.size >= 3) {
                                    intId = value[2].toLong()
                                }
                            } catch (e: NumberFormatException) {
                                // A non-numeric id such as "msf:12" keeps 0.
                                intId = (File(uri.path)).name.toLongOrNull() ?: 0L

                            } catch (e: IndexOutOfBoundsException) {
                                intId = (File(uri.path)).name.toLong()
                            }

                            // From Android O on, the content is copied into the cache directory
                            // under a file named by intId, and that copy's path is returned, so
                            // the prefix loop below runs only on older versions. Non-numeric ids
                            // all map to the cache file "0".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {
                                    val wpdInputStream = context.contentResolver.openInputStream(uri)
                                    val tempFile = File(context.cacheDir.absolutePath + "/" + intId)
                                    copyStreamToFile(tempFile, wpdInputStream!!)
                                    return tempFile.absolutePath
                                } catch (ex: IOException) {
                                    ex.printStackTrace()
                                    return null
                                }
                            }

                            // Each downloads table is tried in turn with the numeric id appended;
                            // the first non-null data column wins, and a failing prefix is logged
                            // before the next is tried.
                            val contentUriPrefixesToTry = arrayOf("content://downloads/public_downloads", "content://downloads/my_downloads", "content://downloads/all_downloads")
                            for (contentUriPrefix in contentUriPrefixesToTry) {
                                try {
                                    val contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), intId)
                                    val retVal = queryDataColumnFromContext(context, contentUri, null, null)
                                    if (retVal != null) {
                                        return retVal
                                    }
                                } catch (e: Exception) {
                                    Log.d("content-Provider", e.message!!)
                                }

                            }
                            return null
                        }

                        val splits = id.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val checkIndex = splits.size
                        if (checkIndex > 1) {
                            // Example: "raw:/storage/emulated/0/Download/a.pdf" has the last
                            // slash-separated piece "a.pdf", giving the public Downloads directory
                            // + "/a.pdf". An id with no slash returns "".
                            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + splits[checkIndex - 1]
                        }
                    }
                    return ""

                    // MediaProvider
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val selectionAdd: String
                    val type: String

                    type = split[0]

                    val contentUri: Uri?
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    } else {
                        // Any type other than image, video or audio has no path here.
                        return null
                    }

                    selectionAdd = "_id=?"

                    val selectionArgs = arrayOf(split[1])

                    return queryDataColumnFromContext(context, contentUri, selectionAdd, selectionArgs)
                }

                // MediaStore (and general)
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // A plain content URI that is not a document is queried directly for its data
                // column.
                return queryDataColumnFromContext(context, uri, null, null)

                // File
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                // A file URI already carries the path, so it is returned as is.
                return uri.path
            }

            return null
        }

        @JvmStatic
        fun resolveActivityFilePath(activity: BaseToolbarActivity, uri: Uri): String? {
            // Follows the same branches as resolveFilePath, with null and "" meaning the same
            // things, but takes a BaseToolbarActivity, copies through writeStreamToFile, queries
            // through queryDataColumn, and treats one photos content authority specially.
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                // ExternalStorageProvider
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        return "" + Environment.getExternalStorageDirectory() + "/" + split[1]
                    }

                    // DownloadsProvider
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    val id = DocumentsContract.getDocumentId(uri)
                    if (!TextUtils.isEmpty(id)) {
                        if (!"raw".equals(id.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], ignoreCase = true)) {
                            var intId = 0L
                            try {
                                val value = uri.path!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (value.size >= 3) {
                                    intId = value[2].toLong()
                                }
                            } catch (e: NumberFormatException) {
                                // A non-numeric id such as "msf:12" keeps 0.
                                intId = (File(uri.path)).name.toLongOrNull() ?: 0L

                            } catch (e: IndexOutOfBoundsException) {
                                intId = (File(uri.path)).name.toLong()
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {
                                    val wpdInputStream = activity.contentResolver.openInputStream(uri)
                                    val tempFile = File(activity.cacheDir.absolutePath + "/" + intId)
                                    writeStreamToFile(tempFile, wpdInputStream!!)
                                    return tempFile.absolutePath
                                } catch (ex: IOException) {
                                    ex.printStackTrace()
                                    return null
                                }
                            }

                            val contentUriPrefixesToTry = arrayOf("content://downloads/public_downloads", "content://downloads/my_downloads", "content://downloads/all_downloads")
                            for (contentUriPrefix in contentUriPrefixesToTry) {
                                try {
                                    val contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), intId)
                                    val retVal = queryDataColumn(activity, contentUri, null, null)
                                    if (retVal != null) {
                                        return retVal
                                    }
                                } catch (e: Exception) {
                                    Log.d("content-Provider", e.message!!)
                                }

                            }
                            return null
                        }

                        val splits = id.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val checkIndex = splits.size
                        if (checkIndex > 1) {
                            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + splits[checkIndex - 1]
                        }
                    }
                    return ""

                    // MediaProvider
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val selectionAdd: String
                    val type: String

                    type = split[0]

                    val contentUri: Uri?
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    } else {
                        return null
                    }

                    selectionAdd = "_id=?"

                    val selectionArgs = arrayOf(split[1])

                    return queryDataColumn(activity, contentUri, selectionAdd, selectionArgs)
                }

                // MediaStore (and general)
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // 구글포토
                if ("com.google.android.apps.photos.content" == uri.authority) {
                    // For this authority the last path segment is returned as it is, with no query
                    // made.
                    return uri.lastPathSegment
                }
                return queryDataColumn(activity, uri, null, null)

                // File
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }

            return null
        }

        @JvmStatic
        fun getPathFromCursorLoader(context: Context, contentUri: Uri): String? {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // loadInBackground runs the query synchronously on the calling thread, so this must
            // not be called on the main thread if the provider is slow.
            val loader = CursorLoader(
                    context, contentUri, proj, null, null, null)
            val cursor = loader.loadInBackground()

            if (cursor != null) {
                val column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // The moveToFirst result is not checked; an empty cursor makes getString throw,
                // and getRealPathFromUri catches that and tries its next lookup.
                cursor.moveToFirst()
                val path = cursor.getString(column_index)
                cursor.close()
                return path
            } else
                return null
        }

        // Reads in 1024-byte chunks until read returns -1. Both streams are closed in finally,
        // even on failure, so the caller gives up ownership of the input stream; a copy error is
        // printed and then rethrown.
        @JvmStatic
        fun copyStreamToFile(file: File, `in`: InputStream) {
            var out: OutputStream? = null

            try {
                out = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var len = 0
                // Kotlin has no assignment expression, so the lambda stores the read count in len
                // and returns it for the comparison.
                while ({ len = `in`.read(buffer);len }() > 0) {
                    out.write(buffer, 0, len)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw ex
            } finally {
                try {
                    out?.close()
                    `in`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        @JvmStatic
        fun writeStreamToFile(file: File, `in`: InputStream) {
            var out: OutputStream? = null

            try {
                out = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var len = 0
                while ({ len = `in`.read(buffer);len }() > 0) {
                    out.write(buffer, 0, len)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw ex
            } finally {
                try {
                    out?.close()
                    `in`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * Get the value of the data column for this Uri. This is useful for
         * MediaStore Uris, and other file-based ContentProviders.
         *
         * @param context       The context.
         * @param uri           The Uri to query.
         * @param selection     (Optional) Filter used in the query.
         * @param selectionArgs (Optional) Selection arguments used in the query.
         * @return The value of the _data column, which is typically a file path.
         */
        @JvmStatic
        fun queryDataColumnFromContext(context: Context, uri: Uri?, selection: String?,
                                       selectionArgs: Array<String>?): String? {

            var cursor: Cursor? = null
            val column = MediaStore.Images.Media.DATA
            val projection = arrayOf(column)
            try {
                // A null uri throws at uri!! before any query is made. The finally block closes
                // the cursor on the return path as well.
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                // No row, or a null cursor, gives null rather than an empty string.
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } finally {
                if (cursor != null)
                    cursor.close()
            }
            return null
        }

        /**
         * Get the value of the data column for this Uri. This is useful for
         * MediaStore Uris, and other file-based ContentProviders.
         *
         * @param activity      The context.
         * @param uri           The Uri to query.
         * @param selection     (Optional) Filter used in the query.
         * @param selectionArgs (Optional) Selection arguments used in the query.
         * @return The value of the _data column, which is typically a file path.
         */
        @JvmStatic
        fun queryDataColumn(activity: BaseToolbarActivity, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {

            var cursor: Cursor? = null
            val column = MediaStore.Images.Media.DATA
            val projection = arrayOf(column)
            try {
                // A null uri throws here; like queryDataColumnFromContext, the cursor is closed in
                // finally and a missing row gives null.
                cursor = activity.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } finally {
                if (cursor != null)
                    cursor.close()
            }
            return null
        }

        @JvmStatic
        fun getSelectCount(mContext: Context): String? {

            // Returns "" when the key has never been stored.
            return mContext.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).getString("PREFERENCE_SIGONGIN(WORKER)_SELECT_COUNT", "")
        }

        @JvmStatic
        fun setSelectCount(mContext: Context, keyValue: String?) {

            // commit writes synchronously and its success result is ignored. Storing null removes
            // the key, so a later getSelectCount returns "".
            val pref = mContext.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE)
            val editor = pref.edit()

            editor.putString("PREFERENCE_SIGONGIN(WORKER)_SELECT_COUNT", keyValue)
            editor.commit()
        }

        @JvmStatic
        fun getUserIdx(mContext: Context): String? {

            // Reads a second key from the same preferences file; this file contains no setter for
            // it, and an unset key gives "".
            return mContext.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).getString("PREFERENCE_SIGONGIN(WORKER)_USER_IDX", "")
        }

        @JvmStatic
        fun animateTextValue(view: TextView, targetValue: Int) {
            val va = ValueAnimator()
            // Counts from 0 up to targetValue over 1500 ms, and CommaTextUpdater receives each
            // animated value.
            va.setObjectValues(0, targetValue)
            va.duration = 1500
            va.addUpdateListener(CommaTextUpdater(view))
            va.start()
        }

        @JvmStatic
        fun logFirebaseEvent(md: Intent?, event: String) {
            val params = Bundle()
            // md must not be null or this throws. Absent extras are skipped, and label and channel
            // are also skipped when empty.
            var value = md!!.getStringExtra("google.c.a.c_id")

            if (value != null)
                params.putString("_nmid", value)

            value = md.getStringExtra("google.c.a.c_l")
            if (value != null)
                params.putString("_nmn", value)

            value = md.getStringExtra("google.c.a.m_l")
            if (!TextUtils.isEmpty(value))
                params.putString("label", value)

            value = md.getStringExtra("google.c.a.m_c")
            if (!TextUtils.isEmpty(value))
                params.putString("message_channel", value)

            value = md.getStringExtra("from")
            // "from" is forwarded only when it names a topic, that is, when it starts with
            // "/topics/".
            if (value == null || !value.startsWith("/topics/"))
                value = null
            if (value != null)
                params.putString("_nt", value)

            if (md.hasExtra("google.c.a.ts"))
                try {
                    // getStringExtra returns null for a missing or non-string value, and
                    // Integer.parseInt(null) throws NumberFormatException, so such a value is
                    // logged and omitted instead of crashing.
                    params.putInt("_nmt", Integer.parseInt(md.getStringExtra("google.c.a.ts")))
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e)
                }


            if (md.hasExtra("google.c.a.udt"))
                try {
                    params.putInt("_ndt", Integer.parseInt(md.getStringExtra("google.c.a.udt")))
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "Error while parsing use_device_time in GCM event", e)
                }

            if ("_nr" == event || "_nf" == event)
                // Only the "_nr" and "_nf" events get a display/data type; it is "data" whenever
                // the intent has no extras.
                params.putString("_nmc", if (md.getExtras() != null && MessageHelper.isDisplayMessage(md.getExtras()!!)) "display" else "data")

            // The StringBuilder capacity is only a size hint.
            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG))
                Log.d("FirebaseMessaging", StringBuilder(22 + event.length + params.toString().length).append("Sending event=").append(event).append(" params=").append(params.toString()).toString())

            val instance = AppRegistry.getInstance()
            // init runs on every call before the provider lookup. A missing provider only logs a
            // warning, but a provider of any class other than AnalyticsProviderImpl makes the cast
            // below throw.
            instance.init()
            val analytics = instance.components.get(AnalyticsProvider::class.java) as AnalyticsProvider?
            if (analytics == null) {
                Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing")
            } else
                (analytics as AnalyticsProviderImpl).logEvent(event, params)

        }

        @JvmStatic
        fun isNotificationIntent(intent: Intent): Boolean {
            // Intents with the direct-boot receive action never count. Any other intent counts
            // only when the extra is exactly the string "1".
            return if ("com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" == intent.getAction())
                false
            else
                "1" == intent.getStringExtra("google.c.a.e")
        }

        @JvmStatic
        fun throwOnFailure(value: Any?) {
            // Rethrows the exception wrapped by a Failure; any other value, including null, passes
            // silently.
            if (value is Failure) {
                throw value.exception
            }
        }

        @JvmStatic
        fun updateBadgeCount(context: Context?, count: Int) {
            // The broadcast carries the count, this app's package name and the class of its
            // launcher activity. The first launcher activity whose package matches, ignoring case,
            // supplies the class, which stays null when none matches. A null context throws at
            // packageManager!!.
            val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
            intent.putExtra("badge_count", count)
            intent.putExtra("badge_count_package_name", context?.getPackageName())
            val packageManager = context?.getPackageManager()
            val mainIntent = Intent(Intent.ACTION_MAIN)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

            val resolveInfoList = packageManager!!.queryIntentActivities(mainIntent, 0)
            var className: String? = null

            for (resolveInfo in resolveInfoList) {
                val packageName = resolveInfo.activityInfo.applicationInfo.packageName
                if (packageName.equals(context?.getPackageName(),true)) {
                    className = resolveInfo.activityInfo.name
                    break
                }

            }

            intent.putExtra("badge_count_class_name", className)
            context?.sendBroadcast(intent)

        }

        @JvmStatic
        val String.isMethodWithBody: Boolean
            get() = when (this) {
                "GET", "HEAD" -> false
                else -> true
            }

        @JvmStatic
        fun <T : ResponseCommon> withProgressHud(single: Single<T>, context: Context): Single<T> {
            // Shows the progress HUD, with false as its flag, while the Single runs, then
            // flat-maps the response through ResponseMapper(2).
            return single.withProgressHUD(context, false).flatMap(ResponseMapper(2))
        }

        @JvmStatic
        fun <T : ResponseCommon> withProgressHudChecked(single: Single<T>, context: Context): Single<T> {
            // Differs from withProgressHud only in adding throwErrorOnFailed between the HUD and
            // the mapping step, and in using ResponseMapper(1).
            return single.withProgressHUD(context, false).throwErrorOnFailed().flatMap(ResponseMapper(1))
        }

        @JvmStatic
        fun iteratorToFlow(src: Iterator<Any?>, size: Int, step: Int, reuseBuffer: Boolean, fetchLast: Boolean): Iterator<List<Any?>> {
            // An empty source returns an empty iterator at once. Otherwise nothing is read from
            // src until the returned iterator is advanced, because the iterator builder runs
            // lazily.
            if (!src.hasNext()) {
                return Collections.emptyIterator()
            }

            // Yields windows of [size] elements, moving forward by [step] elements each time.
            return iterator<List<Any?>> {
                // size and step are not checked here; checkWindowArgs is the helper that rejects
                // zero or negative values.
                val window = ArrayDeque<Any?>(size)
                val reused = ArrayList<Any?>(size)
                var toSkip = 0

                // With reuseBuffer, every yield returns the same list object, refilled on the next
                // step, so a caller that keeps a window must copy it before advancing.
                fun snapshot(): List<Any?> =
                        if (reuseBuffer) reused.apply { clear(); addAll(window) } else ArrayList(window)

                while (src.hasNext()) {
                    val element = src.next()
                    if (toSkip > 0) {
                        toSkip--
                        continue
                    }
                    window.addLast(element)
                    // Example: 1..7 with size 3 and step 2 yields [1,2,3], [3,4,5] and [5,6,7],
                    // leaving [7]. With size 2 and step 3 it yields [1,2], skips 3, yields [4,5],
                    // skips 6 and leaves [7].
                    if (window.size == size) {
                        yield(snapshot())
                        if (step >= size) {
                            window.clear()
                            toSkip = step - size
                        } else {
                            repeat(step) { window.removeFirst() }
                        }
                    }
                }

                // Remaining shorter windows at the end.
                if (fetchLast) {
                    // Each remaining shorter window is yielded before the front moves by step.
                    // Example: 1..5 with size 4 and step 1 ends with [3,4,5], then yields [3,4,5],
                    // [4,5] and [5]. Without fetchLast the leftover elements are dropped.
                    while (window.isNotEmpty()) {
                        yield(snapshot())
                        repeat(minOf(step, window.size)) { window.removeFirst() }
                    }
                }
            }
        }

    }
}
