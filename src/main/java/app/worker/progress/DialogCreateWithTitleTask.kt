/*
 * Works like the disposable-only task but takes a title and message from the caller. It shows a
 * progress dialog bound to the Disposable and listener and puts it in the shared slot, replacing
 * whatever the slot held.
 */
package app.worker.progress

import android.content.Context
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class DialogCreateWithTitleTask(private val dialog: Ref.ObjectRef<Any?>,
                                private val context: Context,
                                private val disposable: Disposable,
                                private val title:String,
                                private val message:String,
                                private val listener:(() -> Unit)?): Runnable {
    override fun run() {
        dialog.element = DialogUtils.showProgressDialog(context,disposable,title,message,listener)
    }
}
