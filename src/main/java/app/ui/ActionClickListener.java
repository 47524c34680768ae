/*
 * Routes clicks from the gate and splash screens by an integer mode fixed at construction. Modes 0
 * to 2 cast the held activity to GateActivity and open login, signup or the customer app. Any
 * other mode treats the activity as a SplashActivity: it closes the permission dialog, makes sure
 * AppUtils.deviceId is non-empty and then continues the splash flow. The mode must match the
 * activity's real type or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

import app.core.AppUtils;
import kr.co.cyrivex.sigongin.worker.GateActivity;
import kr.co.cyrivex.sigongin.worker.SplashActivity;

public final class ActionClickListener implements View.OnClickListener {
  public final int mode;
  public final AppCompatActivity activity;

  public ActionClickListener(AppCompatActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    switch (mode) {
      case 0:
        GateActivity.openLogin((GateActivity) activity);
        break;
      case 1:
        GateActivity.openSignup((GateActivity) activity);
        break;
      case 2:
        AppUtils.openCustomerApp((GateActivity) activity);
        break;
      default:
        SplashActivity sa = (SplashActivity) activity;
        sa.permissionDialog.dismiss();
        // The temporary id is set before proceedToNext, so the next steps always see a non-empty
        // device id; an id that is already set is kept.
        if (AppUtils.isEmptyString(AppUtils.deviceId)) {
          // Generate a temporary id: "TEMP" followed by 5 random alphanumeric characters
          StringBuilder ids = new StringBuilder("TEMP");
          StringBuilder chars = new StringBuilder();
          for (char i = '0'; i <= '9'; ++i) chars.append(i);
          for (char i = 'a'; i <= 'z'; ++i) chars.append(i);
          for (char i = 'A'; i <= 'Z'; ++i) chars.append(i);
          // The alphabet holds 62 characters (10 digits, 26 lowercase, 26 uppercase), so
          // nextInt(62) picks an index from 0 to 61; index 10, for example, gives 'a'. The result
          // is always nine characters: "TEMP" plus five picks.
          char[] arr = chars.toString().toCharArray();
          Random r = new Random();
          StringBuilder rand = new StringBuilder();
          for (byte i = 0; i < 5; i++) rand.append(arr[r.nextInt(arr.length)]);
          ids.append(rand.toString());
          AppUtils.deviceId = ids.toString();
        }
        sa.proceedToNext();
    }
  }
}
