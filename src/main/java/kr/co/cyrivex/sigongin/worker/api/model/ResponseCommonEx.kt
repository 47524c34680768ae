/*
 * Turns server answers whose code is not ApiServices.SUCCESS_CODE into AppException errors and
 * shows such errors as toasts. handleResponse chains both in that order, so a failure code is
 * already an AppException when handleError sees it.
 */
package kr.co.cyrivex.sigongin.worker.api.model

import app.core.ToastShowTask
import app.error.AppException
import app.error.ErrorMessageAccess
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kr.co.cyrivex.sigongin.worker.MyApplication
import kr.co.cyrivex.sigongin.worker.api.ApiServices

fun <T : ResponseCommon> Single<T>.throwErrorOnFailed(): Single<T> {
    // A success passes on the same object; any other code becomes an error whose message is built
    // from the code and the server's message.
    return flatMap { response ->
        if (ApiServices.SUCCESS_CODE == response.code) {
            Single.just(response)
        } else {
            Single.error<T>(
                AppException(
                    ErrorMessageAccess.createErrorMessage(
                        AppException.helper,
                        response.code,
                        response.message
                    )
                )
            )
        }
    }
}

/**
 * A failed response becomes an AppException error, as throwErrorOnFailed does.
 */
fun <T : ResponseCommon> T.mapFailure(): Single<T> {
    return Single.just(this).throwErrorOnFailed()
}

fun showErrorToast(it: Throwable) {
    // Only AppException is toasted and other throwables pass silently; scheduleDirect lets this
    // run from any thread.
    if(it is AppException) {
        val applicationContext = MyApplication.getInstance().applicationContext
        val message = it.message ?: it.javaClass.simpleName
        AndroidSchedulers.mainThread().scheduleDirect(ToastShowTask(applicationContext, message, 1))
    }
}

fun <T> Single<T>.handleError(): Single<T>  {
    // doOnError only observes, so the error still reaches the subscriber.
    return this.doOnError { showErrorToast(it) }
}

fun <T : ResponseCommon> Single<T>.handleResponse(): Single<T> {
    return this.throwErrorOnFailed().handleError()
}
