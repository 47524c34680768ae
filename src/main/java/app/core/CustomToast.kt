/*
 * Shows short toasts on the main thread, built from a custom layout when both layout ids in the
 * companion are set. The companion shares this state with ToastShowTask, along with a weak
 * reference to the last toast, which ToastShowTask cancels before it shows the next one.
 */
package app.core

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import kr.co.cyrivex.sigongin.worker.MyApplication

/**
 * Custom toast
 */
class CustomToast : Toast {

    constructor(context:Context) : super(context)

    companion object {

        var lastToast : WeakReference<Toast>? = null
        internal var idCustomView : Int? = null
        internal var idMessageTextView : Int? = null

        internal fun getContext(): Context = MyApplication.getInstance().applicationContext

        internal fun useCustomView(): Boolean = idCustomView != null && idMessageTextView != null

        @JvmStatic
        fun show(text: String){
            // Posting to the main thread lets callers on any thread show a toast.
            AndroidSchedulers.mainThread().scheduleDirect(
                ToastShowTask(MyApplication.getInstance().applicationContext, text,Toast.LENGTH_SHORT)
            )
        }
    }

    override fun setText(s: CharSequence) {
        // With a custom view, the text goes into the message view inside the inflated layout.
        if (useCustomView()) {
            val view = super.getView()
            val textView = view?.findViewById<View>(idMessageTextView!!) as TextView
            textView.text = s
            return
        }
        super.setText(s)
    }

}
