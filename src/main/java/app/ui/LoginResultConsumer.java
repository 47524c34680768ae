/*
 * Serves as an RxJava success Consumer that forwards API results to static handlers chosen by
 * mode. Mode 0 passes a ResponseLoginCheck to LoginActivity's login-check handler, mode 1 passes a
 * ResponseCommon to its auth-sent handler, and any other mode passes a ResponseLoginCheck to
 * SplashActivity. The held activity is cast per mode, so the mode and the activity type must
 * agree.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.functions.Consumer;

import kr.co.cyrivex.sigongin.worker.LoginActivity;
import kr.co.cyrivex.sigongin.worker.SplashActivity;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;

public final class LoginResultConsumer implements Consumer {
  public final int mode;
  public final AppCompatActivity activity;

  public LoginResultConsumer(AppCompatActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void accept(Object t) {
    switch (mode) {
      case 0:
        LoginActivity.handleLoginCheck((LoginActivity) activity, (ResponseLoginCheck) t);
        break;
      case 1:
        LoginActivity.handleAuthSent((LoginActivity) activity, (ResponseCommon) t);
        break;
      default:
        SplashActivity.onLoginCheckSuccess((SplashActivity) activity, (ResponseLoginCheck) t);
        break;
    }
  }
}
