package app.worker.rx

import io.reactivex.Single
import io.reactivex.functions.Function
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon
import kr.co.cyrivex.sigongin.worker.api.model.mapFailure

// key 0 maps failed responses, any other key passes the response through
class ResponseMapper<T : ResponseCommon>(private val key:Int): Function<T, Single<T>> {
    override fun apply(t: T): Single<T> {
        // Key 0 returns the mapFailure result; any other key returns the response wrapped in a
        // Single, not bare.
        return when(key){
            0 -> {
                t.mapFailure()
            }
            else -> {
                Single.just(t)
            }
        }
    }
}
