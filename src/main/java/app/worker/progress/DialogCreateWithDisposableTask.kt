/*
 * Shows a progress dialog with an empty title and message, tied to the given Disposable and
 * listener. It stores the dialog in the shared slot so that a later dismiss action can close it.
 */
package app.worker.progress

import android.content.Context
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * Dialog Task
 */
class DialogCreateWithDisposableTask(private val dialog: Ref.ObjectRef<Any?>,
                                     private val context: Context,
                                     private val disposable: Disposable,
                                     private val listener:(() -> Unit)?): Runnable {
    override fun run() {
        dialog.element = DialogUtils.showProgressDialog(context,disposable,"","",listener)
    }
}
