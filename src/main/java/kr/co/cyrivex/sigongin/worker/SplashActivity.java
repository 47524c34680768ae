/*
 * Shows a permission notice at start. proceedToNext posts a SplashLoginTask to the main looper.
 * openMain and openGate start MainActivity or GateActivity and finish this screen, so Back cannot
 * return here.
 */
package kr.co.cyrivex.sigongin.worker;

import app.ui.ActionClickListener;
import app.ui.SplashLoginTask;

import app.core.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;

/**
 * 시작 화면입니다. 권한 안내를 보이고, 확인 후 자동 로그인을 확인합니다.
 */
public class SplashActivity extends AppCompatActivity {

    public AlertDialog permissionDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its OK button (ActionClickListener 3) gives a temporary id when none, then proceeds.
        permissionDialog = AppUtils.createAlertDialog(this, getString(R.string.permission_request_message), null, null,
                new ActionClickListener(this, 3), null);
        permissionDialog.show();
    }

    public final void proceedToNext() {
        // Posting defers the task until the current main-thread message, such as a dialog click,
        // has finished.
        new Handler(Looper.getMainLooper()).post(new SplashLoginTask(this));
    }

    public static void openMain(SplashActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    public static void openGate(SplashActivity activity) {
        activity.startActivity(new Intent(activity, GateActivity.class));
        activity.finish();
    }

    public static void onLoginCheckSuccess(SplashActivity activity, ResponseLoginCheck body) {
        // A new SplashLoginTask is built only to be handed to the static handler together with
        // body.
        SplashLoginTask.handleLoginResult(new SplashLoginTask(activity), body);
    }

    public static void ignoreError(Throwable t) {
        // the splash screen has nothing to show for it
    }
}
