/*
 * Ignores the Disposable it receives and posts a DialogCreateTask to the main thread. That task
 * shows a HUD with the given cancelable flag and fills the shared slot when it runs.
 */
package app.worker.progress

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Loading Consumer
 */
internal class ProgressStartConsumer(private val dialog: Ref.ObjectRef<Any?>,
                                     private val context: Context,
                                     private val cancelable:Boolean): Consumer<Disposable>{
    override fun accept(t: Disposable) {
        AndroidSchedulers.mainThread().scheduleDirect(
            DialogCreateTask(dialog, context,cancelable)
        )
    }
}
