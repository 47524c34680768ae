package unnamed

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import com.kaopiz.kprogresshud.f
import io.reactivex.disposables.Disposable

object DialogUtils {

    @JvmStatic
    fun showProgressDialog(
        context: Context?,
        disposable: Disposable,
        title: String = "",
        message: String = "",
        callback: (() -> Unit)? = null
    ): ProgressDialog {
        return ProgressDialog(context).apply {
            setTitle(title)
            setMessage(message)
            setOnCancelListener(
                DialogCancelListener(
                    disposable,
                    callback
                )
            )
            // Without a callback, back press and outside touch cannot cancel, so the disposable is
            // not disposed that way.
            setCancelable(callback != null)
            setCanceledOnTouchOutside(callback != null)
            show()
        }
    }

    @JvmStatic
    fun showProgressHUD(
        context: Context?,
        isCancelable: Boolean = false
    ): f? {
        // A null context, or any exception while building, gives null and shows nothing.
        return if (context != null) {
            try {
                f
                    .a(context)
                    .apply {
                        b()
                        e = isCancelable
                        g = 2
                        b = 0.5f
                        val dialog: Dialog? = a
                        // Calls show only if the dialog is not already showing.
                        if (dialog != null && !dialog.isShowing) {
                            dialog.show()
                        }
                    }
            } catch (e: Exception) {
                e.message?.also { Log.e("SAMPLEAPP(WORKER)", it) }
                null
            }
        } else {
            null
        }
    }
}
