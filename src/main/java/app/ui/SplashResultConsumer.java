/*
 * Acts as the RxJava callbacks for SplashLoginTask: mode 0 passes the ResponseLoginCheck to the
 * task's result handler, and any other mode passes the Throwable to its failure handler.
 */
package app.ui;

import io.reactivex.functions.Consumer;

import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;

public final class SplashResultConsumer implements Consumer {
  public final int mode;
  public final SplashLoginTask owner;

  public SplashResultConsumer(SplashLoginTask owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override public final void accept(Object t) {
    switch (mode) {
      case 0:
        SplashLoginTask.handleLoginResult(owner, (ResponseLoginCheck) t);
        break;
      default:
        SplashLoginTask.handleLoginFailure(owner, (Throwable) t);
    }
  }
}
