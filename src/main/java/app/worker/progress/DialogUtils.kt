/*
 * Shows blocking progress indicators, either a ProgressDialog whose cancellation disposes an Rx
 * subscription through DialogCancelListener or a spinning KProgressHUD.
 */
package app.worker.progress

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import com.kaopiz.kprogresshud.KProgressHUD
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
            // Only with a callback can the user cancel it by back press or an outside touch;
            // without one the caller must dismiss the dialog itself.
            setCancelable(callback != null)
            setCanceledOnTouchOutside(callback != null)
            show()
        }
    }

    @JvmStatic
    fun showProgressHud(
        context: Context?,
        isCancelable: Boolean = false
    ): KProgressHUD? {
        // Returns null for a null context, or when building or showing the HUD throws; in that
        // case the exception message, if there is one, is logged.
        return if (context != null) {
            try {
                KProgressHUD
                    .create(context)
                    .apply {
                        setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        setCancellable(isCancelable)
                        setAnimationSpeed(2)
                        setDimAmount(0.5f)
                        // Shows the HUD's dialog directly, and only when that dialog exists and is
                        // not already visible.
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
