/*
 * Runs a two-step SMS sign-in: the user enters name, birth year and phone (prefilled from the
 * device), requests a code through sendAuthSMS, then submits it through checkAuthSMS. The static
 * check methods validate the fields before each request, and the static handle methods forward
 * results to private handlers. authSent decides which step's fields and button are active;
 * toggleInputMode flips it once in onCreate and again in onAuthSentSuccess. On a successful check,
 * data.uno is saved to private preferences and MainActivity opens with the same "baseurl".
 */
package kr.co.cyrivex.sigongin.worker;

import app.ui.BaseToolbarActivity;
import app.ui.ErrorConsumer;
import app.ui.LoginClickListener;
import app.ui.LoginResultConsumer;
import app.ui.TouchFocusListener;

import app.core.AppUtils;
import app.core.CustomToast;
import app.core.ScreenType;

import app.media.util.MediaUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import kr.co.cyrivex.sigongin.worker.api.ApiServices;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseCommon;
import kr.co.cyrivex.sigongin.worker.api.model.ResponseLoginCheck;

public class LoginActivity extends BaseToolbarActivity {

    /**
     * 로그인 화면입니다.
     */

    public RelativeLayout rootLayout;
    public InputMethodManager inputMethodManager;

    public EditText nameInput;
    public EditText phoneInput;
    public EditText birthYearInput;
    public EditText authCodeInput;

    /**
     * onCreate toggles this to true, so true means the send-code step is active, with the send
     * button shown and the code field disabled.
     */
    public boolean authSent = false;

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setHeaderMode(ScreenType.SIGNIN);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout = findViewById(R.id.login_container);
        nameInput = findViewById(R.id.login_username);
        birthYearInput = findViewById(R.id.login_byear);
        phoneInput = findViewById(R.id.login_phnum);
        authCodeInput = findViewById(R.id.login_authnum);
        // Set to false right before toggleInputMode so that the first toggle always lands on true,
        // the send-code state.
        authSent = false;
        toggleInputMode();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        try {
            // Turns an international number into domestic form, e.g. "+821012345678" becomes
            // "01012345678"; any exception, including one from a null result, falls to the catch.
            phoneNumber = telephonyManager.getLine1Number().replace("+82", "0");
        } catch (Exception e) {
            // number not available: leave the field empty
        }
        phoneInput.setText(phoneNumber);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootLayout.setOnTouchListener(new TouchFocusListener(this, 0));

        // log-in event
        findViewById(R.id.login_forgot).setOnClickListener(new LoginClickListener(this, 0));
        final Button sendBtn = findViewById(R.id.login_authnum_send);
        sendBtn.setOnClickListener(new LoginClickListener(this, 1));
        final Button loginBtn = findViewById(R.id.login_submit);
        loginBtn.setOnClickListener(new LoginClickListener(this, 2));
        findViewById(R.id.signin).setOnClickListener(new LoginClickListener(this, 3));

        // Both buttons are enabled here; toggleInputMode decides which one is visible.
        sendBtn.setEnabled(true);
        loginBtn.setEnabled(true);
    }

    /**
     * Flips authSent and shows exactly one button: true shows send and enables name, birth year
     * and phone; false shows login and enables only the code field. Two calls return to the
     * starting state.
     */
    public final void toggleInputMode() {
        Button sendBtn = findViewById(R.id.login_authnum_send);
        Button loginBtn = findViewById(R.id.login_submit);

        authSent = !authSent;
        sendBtn.setVisibility(authSent ? View.VISIBLE : View.GONE);
        loginBtn.setVisibility(!authSent ? View.VISIBLE : View.GONE);

        nameInput.setEnabled(authSent);
        birthYearInput.setEnabled(authSent);
        phoneInput.setEnabled(authSent);
        authCodeInput.setEnabled(!authSent);
    }

    /**
     * Checks, in order, name, a non-empty birth year, a four-character birth year accepted by
     * isValidDate, and then phone, showing a toast and stopping at the first failure. Only then
     * does it call sendAuthSMS, wrapped by withProgressHudChecked, with the device id, name and
     * phone; the birth year is checked but not sent.
     */
    public static void checkAuthority(LoginActivity activity) {
        String name = activity.nameInput.getText().toString();
        String birthYear = activity.birthYearInput.getText().toString();
        String phone = activity.phoneInput.getText().toString();
        if (AppUtils.isEmptyString(name)) {
            CustomToast.show("이름을 입력하세요.");
            return;
        }
        if (AppUtils.isEmptyString(birthYear)) {
            CustomToast.show("출생년도를 4자리로 입력하세요.");
            return;
        }
        // Birth year must be exactly four characters passing isValidDate; e.g. "85" falls through to
        // the final message.
        if (birthYear.length() == 4 && AppUtils.isValidDate(birthYear)) {
            if (AppUtils.isEmptyString(phone)) {
                CustomToast.show("휴대폰번호를 입력하세요.");
                return;
            }
            MediaUtils.debugLog("UniqKey:" + AppUtils.deviceId);
            // Success goes to LoginResultConsumer and failure to ErrorConsumer, both built with
            // index 1; checkAuthorityNumber uses index 0 for its pair.
            MediaUtils.withProgressHudChecked(ApiServices.base().sendAuthSMS(AppUtils.deviceId, "1", "2", name, phone), activity.getApplicationContext())
                    .subscribe(new LoginResultConsumer(activity, 1), new ErrorConsumer(1));
            return;
        }
        CustomToast.show("올바른 출생년도를 4자리로 입력하세요.");
    }

    /**
     * Runs the same checks as checkAuthority plus a non-empty auth code, then calls checkAuthSMS
     * with device id, name, phone, birth year and code. An empty birth year and an invalid one get
     * different toasts; e.g. "1990x" fails the length test and reaches the last line.
     */
    public static void checkAuthorityNumber(LoginActivity activity) {
        String name = activity.nameInput.getText().toString();
        String birthYear = activity.birthYearInput.getText().toString();
        String phone = activity.phoneInput.getText().toString();
        String authCode = activity.authCodeInput.getText().toString();
        if (AppUtils.isEmptyString(name)) {
            CustomToast.show("이름을 입력하세요.");
            return;
        }
        if (AppUtils.isEmptyString(birthYear)) {
            CustomToast.show("출생년도를 4자리로 입력하세요.");
            return;
        }
        if (birthYear.length() == 4 && AppUtils.isValidDate(birthYear)) {
            if (AppUtils.isEmptyString(phone)) {
                CustomToast.show("휴대폰번호를 입력하세요.");
                return;
            }
            if (AppUtils.isEmptyString(authCode)) {
                CustomToast.show("인증번호를 입력하세요.");
                return;
            }
            MediaUtils.withProgressHudChecked(ApiServices.base().checkAuthSMS(AppUtils.deviceId, "1", "2", name, phone, birthYear, authCode), activity.getApplicationContext())
                    .subscribe(new LoginResultConsumer(activity, 0), new ErrorConsumer(0));
            return;
        }
        CustomToast.show("올바른 출생년도를 4자리로 입력하세요.");
    }

    /**
     * These four static wrappers let other classes reach the private handlers; the two error
     * handlers are static and need no activity.
     */
    public static void handleAuthNumberCheckError(Throwable t) {
        onAuthNumberCheckError(t);
    }

    public static void handleAuthCheckError(Throwable t) {
        onAuthCheckError(t);
    }

    public static void handleAuthSent(LoginActivity activity, ResponseCommon common) {
        activity.onAuthSentSuccess(common);
    }

    public static void handleLoginCheck(LoginActivity activity, ResponseLoginCheck body) {
        activity.onLoginCheckSuccess(body);
    }

    private void onAuthSentSuccess(final ResponseCommon common) {
        CustomToast.show("인증번호가 발송되었습니다.");
        toggleInputMode();
    }

    private static void onAuthCheckError(final Throwable t) {
        CustomToast.show(t.getMessage());
    }


    /**
     * Does nothing when body.data is null. Otherwise it stores data.uno only if that is non-empty,
     * but it opens MainActivity either way, clearing activities above it, and finishes this one so
     * that back does not return here.
     */
    private void onLoginCheckSuccess(final ResponseLoginCheck body) {
        String uidx = null;
        if(null != body.data) {
            if(!AppUtils.isEmptyString(body.data.uno)) uidx = body.data.uno;
            if(!AppUtils.isEmptyString(uidx)) {
                SharedPreferences.Editor editor = getApplicationContext()
                        .getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).edit();
                editor.putString("PREFERENCE_SIGONGIN(WORKER)_USER_IDX", uidx);
                // commit writes synchronously, so the id is stored before MainActivity starts.
                editor.commit();
            }
            Intent intent = getIntent();
            String baseUrl = intent != null ? intent.getStringExtra("baseurl"): "";
            Intent nextIntent = new Intent(this, MainActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nextIntent.putExtra("baseurl", baseUrl);
            startActivity(nextIntent);
            finish();
        }
    }

    private static void onAuthNumberCheckError(final Throwable t) {
        CustomToast.show(t.getMessage());
    }
}
