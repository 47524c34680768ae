/*
 * Acts as one RxJava Consumer whose integer mode picks which static LoginActivity, MainActivity,
 * SignupActivity or SplashActivity handler receives the value; any mode above 6 falls back to a
 * generic error toast. Each case casts the incoming object, so a mode must only be subscribed to a
 * stream that emits that type, or accept raises ClassCastException.
 */
package app.ui;

import io.reactivex.functions.Consumer;

import kr.co.cyrivex.sigongin.worker.LoginActivity;
import kr.co.cyrivex.sigongin.worker.MainActivity;
import kr.co.cyrivex.sigongin.worker.SignupActivity;
import kr.co.cyrivex.sigongin.worker.SplashActivity;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommonExKt;

public final class ErrorConsumer implements Consumer {
  public final int mode;

  public ErrorConsumer(int mode) { this.mode = mode; }

  @Override public final void accept(Object t) {
    switch (mode) {
      case 0:
        LoginActivity.handleAuthNumberCheckError((Throwable) t);
        break;
      case 1:
        LoginActivity.handleAuthCheckError((Throwable) t);
        break;
      case 2:
        // Unlike the other modes, this one expects a ResponseCommon, not a Throwable.
        MainActivity.onDeviceInfoResult((ResponseCommon) t);
        break;
      case 3:
        MainActivity.onDeviceInfoError((Throwable) t);
        break;
      case 4:
        SignupActivity.showAuthorityNumberError((Throwable) t);
        break;
      case 5:
        SignupActivity.showAuthorityError((Throwable) t);
        break;
      case 6:
        SplashActivity.ignoreError((Throwable) t);
        break;
      default:
        ResponseCommonExKt.showErrorToast((Throwable) t);
    }
  }
}
