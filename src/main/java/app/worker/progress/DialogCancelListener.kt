/*
 * Cancelling the dialog disposes the subscription first and then runs the optional callback.
 */
package app.worker.progress

import android.content.DialogInterface
import io.reactivex.disposables.Disposable

class DialogCancelListener(
    val disposable: Disposable,
    val callback: (() -> Unit)?
) : DialogInterface.OnCancelListener {

    override
    fun onCancel(dialogInterface: DialogInterface) {
        disposable.dispose()
        callback?.invoke()
    }
}
