/*
 * Closes whatever dialog a creation task stored in the shared slot, reading it as a plain Dialog
 * or, for key 1, as a KProgressHUD. Because the creation tasks are posted to the main thread, the
 * slot may still be null here, and every branch then does nothing.
 */
package app.worker.progress

import android.app.Dialog
import android.util.Log
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * Dismisses the dialog held in [dialog]; [key] 1 means it holds a [KProgressHUD].
 */
internal class DialogDismissAction(private val dialog: Ref.ObjectRef<Any?>,
                                   private val key: Int): Action {
    override fun run()  {
        when(key){
            0 -> {
                val d = dialog.element as Dialog?
                if (d != null && d.isShowing) {
                    d.dismiss()
                }
            }
            1 -> {
                val hud  = (dialog.element ?: return) as KProgressHUD
                // Errors raised while reaching or dismissing the HUD's dialog are logged instead
                // of escaping run.
                try {
                    val d = hud.dialog
                    if (d != null && d.isShowing) {
                        d.dismiss()
                    }
                } catch (e: Exception) {
                    val msg = e.message
                    if (msg != null) {
                        Log.e("APP(WORKER)", msg)
                    }
                }
            }
            else -> {
                val d = dialog.element as Dialog?
                if (d != null && d.isShowing) {
                    d.dismiss()
                }
            }
        }
    }

}
