/*
 * Receives the Disposable of a subscription and posts a DialogCreateWithTitleTask to the main
 * thread, so the titled progress dialog is built there with that Disposable. The shared slot is
 * filled only once that task runs.
 */
package app.worker.progress

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Dialog Consumer
 */
class DialogShowConsumer(private val dialog: Ref.ObjectRef<Any?>,
                         private val context: Context,
                         private val title:String,
                         private val message:String,
                         private val listener:(() -> Unit)?): Consumer<Disposable> {
    override fun accept(t: Disposable) {
        AndroidSchedulers.mainThread().scheduleDirect(
            DialogCreateWithTitleTask(dialog,context, t,title,message, listener)
        )
    }
}
