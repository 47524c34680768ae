/*
 * Runs on the main thread and replaces any toast still showing with a new one. It cancels the
 * toast held in CustomToast.lastToast, builds either a CustomToast from the custom layout or a
 * plain Toast, records the new toast weakly and then shows it.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import java.lang.ref.WeakReference

class ToastShowTask(private val context: Context,
                    private val text: String,
                    private val duration:Int): Runnable {
    override fun run() {
        if (CustomToast.lastToast != null && CustomToast.lastToast?.get() != null) {
            CustomToast.lastToast?.get()?.cancel()
        }
        CustomToast.lastToast = null

        val useCustom = CustomToast.idCustomView != null && CustomToast.idMessageTextView != null
        val toast = if (useCustom) {
            val toast = CustomToast(CustomToast.getContext())
            if (CustomToast.useCustomView()) {
                val inflater = CustomToast.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customView = inflater.inflate(CustomToast.idCustomView!!, null)
                toast.view = customView
            }
            toast.setText(text)
            toast.setDuration(duration)
            toast
        } else {
            // The plain path uses the given context, while the custom path uses the application
            // context.
            Toast.makeText(context,text, duration)
        }
        CustomToast.lastToast = WeakReference(toast)
        toast.show()
    }
}
