/*
 * Serves as an RxJava success Consumer for SignupActivity: mode 0 forwards a ResponseLoginCheck to
 * its login-check handler, and every other mode forwards a ResponseCommon to its auth-sent
 * handler. Using a mode on a stream of the other type throws ClassCastException.
 */
package app.ui;

import io.reactivex.functions.Consumer;

import kr.co.cyrivex.sigongin.worker.SignupActivity;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;

public final class SignupResultConsumer implements Consumer {
  public final int mode;
  public final SignupActivity activity;

  public SignupResultConsumer(SignupActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void accept(Object t) {
    switch (mode) {
      case 0:
        SignupActivity.onLoginCheckResult(activity, (ResponseLoginCheck) t);
        break;
      default:
        SignupActivity.onAuthoritySent(activity, (ResponseCommon) t);
    }
  }
}
