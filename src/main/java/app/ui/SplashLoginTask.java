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
    SplashActivity sa = activity;

    if (loginData != null && !AppUtils.isEmptyString(loginData.admin_tel)) {
      Context ctx = sa.getApplicationContext();
      String adminTel = response.data.admin_tel;
      SharedPreferences.Editor ed = ctx.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).edit();
      ed.putString("PREFERENCE_SIGONGIN(WORKER)_ADMIN_TEL", adminTel);
      ed.commit();
    }

    if (ApiServices.getSUCCESS_CODE().equals(response.code)) {
      SplashActivity.openMain(sa);
    } else {
      SplashActivity.openGate(sa);
    }
  }

  private void processLoginFailure(Throwable error) {
    SplashActivity.openMain(activity);
  }

  public static void handleLoginFailure(SplashLoginTask a, Throwable t) {
    a.processLoginFailure(t);
  }

  @Override public final void run() {
    SplashActivity sa = activity;
    String userId = MediaUtils.getUserIdx(sa.getApplicationContext());

    if (AppUtils.isEmptyString(userId)) {
      SplashActivity.openGate(sa);
      return;
    }

    MediaUtils.withProgressHud(
            ApiServices.base().checkLogin(AppUtils.deviceId, userId, "1"),
            sa.getApplicationContext())
        .subscribe(new SplashResultConsumer(this, 0),
            new SplashResultConsumer(this, 1));
  }

  public static void handleLoginResult(SplashLoginTask a, ResponseLoginCheck t) {
    a.processLoginResult(t);
  }
}
