/*
 * Each wrapper moves the request onto the io scheduler with results on the main thread, and
 * brackets it with a dialog. A consumer shows the dialog on subscribe and DialogDismissAction
 * removes it. The int key passed to the action must match the kind of dialog its consumer creates.
 */
package app.worker.progress

import android.content.Context
import android.view.View
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * Runs the upstream on the io scheduler and delivers its result on the main thread.
 */
fun <T : Any> Single<T>.networkThread(): Single<T> =
    this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())


/**
 * Shows a progress HUD while the request runs and dismisses it when it finishes.
 */
private fun <T : Any> Single<T>.showProgressHud(context: Context, cancelable:Boolean): Single<T> {
    // A fresh ref per call links only this call's show and dismiss steps.
    val dialog: Ref.ObjectRef<Any?> = Ref.ObjectRef()
    // doFinally dismisses on success, error or disposal; key 1 matches the KProgressHUD that
    // DialogCreateTask stores.
    return this.networkThread()
        .doOnSubscribe(ProgressStartConsumer(dialog, context,cancelable))
        .doFinally(DialogDismissAction(dialog,1))
}

/**
 * doOnSubscribe sits after observeOn, so the dialog is shown on the thread that calls subscribe,
 * before the io work starts; listener may be null.
 */
fun <T:Any> Single<T>.withProgressAnimation(context:Context, listener:(() -> Unit)? = null):Single<T> {
    val dialog: Ref.ObjectRef<Any?> = Ref.ObjectRef()
    // Key 2 takes the plain Dialog branch of the dismiss action.
    return this.networkThread()
        .doOnSubscribe(HudShowConsumer(dialog,context,listener))
        .doFinally(DialogDismissAction(dialog,2))
}

/**
 * Takes the HUD's context from the view; cancelable defaults to false.
 */
fun <T:Any> Single<T>.withProgressHUD(view: View, cancelable:Boolean = false):Single<T>{
    return this.showProgressHud(view.context,cancelable)
}

fun <T:Any> Single<T>.withProgressHUD(context: Context, cancelable:Boolean = false):Single<T>{
    return this.showProgressHud(context,cancelable)
}

/**
 * title and message go to the dialog the consumer shows; key 0 names that dialog kind for the
 * dismiss action.
 */
fun <T:Any> Single<T>.withProgressDialog(context: Context, title:String, message:String, listener:(() -> Unit)? = null):Single<T>{
    val dialog: Ref.ObjectRef<Any?> = Ref.ObjectRef()
    return this.networkThread()
        .doOnSubscribe(DialogShowConsumer(dialog,context,title,message,listener))
        .doFinally(DialogDismissAction(dialog,0))
}
