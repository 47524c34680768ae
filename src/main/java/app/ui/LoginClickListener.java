/*
 * Handles clicks on LoginActivity buttons by a fixed mode: 0 closes the screen, 1 and 2 start the
 * authority and authority-number checks, and any other mode opens the phone dialer.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kr.co.cyrivex.sigongin.worker.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
  public final int mode;
  public final LoginActivity activity;

  public LoginClickListener(LoginActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    switch (mode) {
      case 0: {
        activity.finish();
        break;
      }
      case 1:
        LoginActivity.checkAuthority(activity);
        break;
      case 2:
        LoginActivity.checkAuthorityNumber(activity);
        break;
      default: {
        // The admin number comes from the private preference file that SplashLoginTask fills. If
        // it was never stored, the default is empty and the dialer opens with no number.
        // ACTION_DIAL only prefills the number; it does not place the call.
        String num = activity.getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).getString("PREFERENCE_SIGONGIN(WORKER)_ADMIN_TEL", "");
        Uri uri = Uri.parse("tel:" + num);
        activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
      }
    }
  }
}
