/*
 * Serves as an RxJava Consumer for the push check, used as a success and error pair: mode 0 hands
 * a ResponsePushCheck to MainActivity's result handler, and any other mode hands a Throwable to
 * its error handler. Each mode must only be used on a stream of the matching type.
 */
package app.ui;

import io.reactivex.functions.Consumer;

import kr.co.cyrivex.sigongin.worker.MainActivity;
import kr.co.cyrivex.sigongin.worker.api.model.ResponsePushCheck;

public final class MainResultConsumer implements Consumer {
  public final int mode;
  public final MainActivity activity;

  public MainResultConsumer(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void accept(Object t) {
    switch (mode) {
      case 0:
        MainActivity.onPushCheckResult(activity, (ResponsePushCheck) t);
        break;
      default:
        MainActivity.onPushCheckError(activity, (Throwable) t);
    }
  }
}
