/*
 * Runs from the splash screen and decides where to go next. With no stored user index it opens the
 * gate screen; otherwise it calls the login-check API behind a progress HUD and routes on the
 * reply. The two SplashResultConsumer callbacks reach the private handlers through the static
 * handle methods. A success reply code opens the main screen, any other code opens the gate, and a
 * request failure also opens main.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppUtils;
import app.media.util.MediaUtils;
import kr.co.cyrivex.sigongin.worker.SplashActivity;
import kr.co.cyrivex.sigongin.worker.api.ApiServices;
import kr.co.cyrivex.sigongin.worker.api.model.LoginCheck;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;

public final class SplashLoginTask implements Runnable {
  public final SplashActivity activity;

  public SplashLoginTask(SplashActivity activity) { this.activity = activity; }

  private void processLoginResult(ResponseLoginCheck response) {
    LoginCheck loginData = response.data;

    // The admin number is stored before routing so the login and signup dial buttons can read it.
    // A missing or empty value leaves any number stored earlier in place.
    if (loginData != null && !AppUtils.isEmptyString(loginData.admin_tel)) {
      Context ctx = activity.getApplicationContext();
      String adminTel = response.data.admin_tel;
      SharedPreferences.Editor ed = ctx.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).edit();
      ed.putString("PREFERENCE_SIGONGIN(WORKER)_ADMIN_TEL", adminTel);
      // commit writes synchronously, so the number is saved before either screen is opened.
      ed.commit();
    }

    // The success code is the receiver of equals, so a null response code compares false and
    // routes to the gate.
    if (ApiServices.getSUCCESS_CODE().equals(response.code)) {
      SplashActivity.openMain(activity);
    } else {
      SplashActivity.openGate(activity);
    }
  }

  private void processLoginFailure(Throwable error) {
    SplashActivity.openMain(activity);
  }

  public static void handleLoginFailure(SplashLoginTask task, Throwable t) {
    task.processLoginFailure(t);
  }

  @Override public final void run() {
    String userId = MediaUtils.getUserIdx(activity.getApplicationContext());

    if (AppUtils.isEmptyString(userId)) {
      SplashActivity.openGate(activity);
      return;
    }

    // AppUtils.deviceId is sent as it stands; the splash click path fills it with a TEMP id when
    // it is empty. Consumer mode 0 receives the success value and mode 1 receives the error.
    MediaUtils.withProgressHud(
            ApiServices.base().checkLogin(AppUtils.deviceId, userId, "1"),
            activity.getApplicationContext())
        .subscribe(new SplashResultConsumer(this, 0),
            new SplashResultConsumer(this, 1));
  }

  public static void handleLoginResult(SplashLoginTask task, ResponseLoginCheck t) {
    task.processLoginResult(t);
  }
}
