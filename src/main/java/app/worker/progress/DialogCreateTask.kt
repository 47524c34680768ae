/*
 * Shows a progress HUD and stores it in the shared slot that a dismiss action later reads.
 */
package app.worker.progress

import android.content.Context
import kotlin.jvm.internal.Ref

class DialogCreateTask(private val dialog: Ref.ObjectRef<Any?>,
                       private val context: Context,
                       private val cancelable:Boolean): Runnable {
    override fun run() {
        dialog.element = DialogUtils.showProgressHud(context, cancelable)
    }
}
