/*
 * On receiving a Disposable, posts a DialogCreateWithDisposableTask to the main thread so the
 * dialog is created there, bound to that Disposable and the listener. The slot stays empty until
 * then.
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
internal class HudShowConsumer(private val dialog: Ref.ObjectRef<Any?>,
                               private val context: Context,
                               private val listener:(() -> Unit)?): Consumer<Disposable>{
    override fun accept(t: Disposable) {
        AndroidSchedulers.mainThread().scheduleDirect(
            DialogCreateWithDisposableTask(dialog, context, t,listener)
        )
    }
}
