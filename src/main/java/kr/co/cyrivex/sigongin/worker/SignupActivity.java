/*
 * Registers a worker in two steps, driven by authSent. First the name, birth year and phone fields
 * are checked and an SMS code is requested. Then, with those fields locked, the code is entered
 * and sent with them for checking. A passing check stores the returned user number and opens
 * MainActivity with this screen's baseurl extra. The static methods take the activity as their
 * first argument, and answers and errors go to consumer objects tagged by an int.
 */
package kr.co.cyrivex.sigongin.worker;

import app.ui.BaseToolbarActivity;
import app.ui.ErrorConsumer;
import app.ui.SignupClickListener;
import app.ui.SignupResultConsumer;
import app.ui.TouchFocusListener;

import app.core.AppUtils;
import app.core.CustomToast;
import app.core.ScreenType;

import app.media.util.MediaUtils;

import android.content.Context;
import android.content.Intent;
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

/**
 * 회원가입 화면입니다. 로그인 화면과 같은 단계로 새 근로자를 등록합니다 (login_type "1").
 */
public class SignupActivity extends BaseToolbarActivity {

    public RelativeLayout rootLayout;
    public InputMethodManager inputMethodManager;

    public EditText nameInput;
    public EditText phoneInput;
    public EditText birthYearInput;
    public EditText authNumberInput;

    /**
     * True while the code has yet to be requested and false once the code-entry step is open;
     * onCreate and toggleInputMode set it.
     */
    public boolean authSent = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setHeaderMode(ScreenType.SIGNUP);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout = findViewById(R.id.signup_container);
        nameInput = findViewById(R.id.signup_username);
        birthYearInput = findViewById(R.id.signup_byear);
        phoneInput = findViewById(R.id.signup_phnum);
        authNumberInput = findViewById(R.id.signup_authnum);
        // The toggle flips this to true: the request-code step comes first.
        authSent = false;
        // Must follow the four findViewById calls, since it enables and disables those fields.
        toggleInputMode();
        String phoneNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // replace swaps every "+82" for "0", so "+821012345678" becomes "01012345678"; a null
            // number throws here and lands in the catch.
            phoneNumber = telephonyManager.getLine1Number().replace("+82", "0");
        } catch (Exception e) {
            // number not available: leave the field empty
        }
        phoneInput.setText(phoneNumber);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootLayout.setOnTouchListener(new TouchFocusListener(this, 1));

        // One listener class serves all four buttons, told apart by the int: 0 back, 1 code send,
        // 2 submit, 3 call, going by the view ids.
        findViewById(R.id.signup_back).setOnClickListener(new SignupClickListener(this, 0));
        findViewById(R.id.signup_authnum_send).setOnClickListener(new SignupClickListener(this, 1));
        findViewById(R.id.signup_submit).setOnClickListener(new SignupClickListener(this, 2));
        findViewById(R.id.signup_call).setOnClickListener(new SignupClickListener(this, 3));
    }

    /**
     * Each call flips the step. With authSent true, only the send button shows, and name, birth
     * year and phone are editable while the code field is locked. With it false, only submit shows
     * and only the code field is editable, so the details sent with the code request stay fixed.
     */
    public final void toggleInputMode() {
        authSent = !authSent;
        findViewById(R.id.signup_authnum_send).setVisibility(authSent ? View.VISIBLE : View.GONE);
        findViewById(R.id.signup_submit).setVisibility(!authSent ? View.VISIBLE : View.GONE);
        nameInput.setEnabled(authSent);
        birthYearInput.setEnabled(authSent);
        phoneInput.setEnabled(authSent);
        authNumberInput.setEnabled(!authSent);
    }

    /**
     * Shows the first rule the fields break, or returns true when name, birth year and phone hold.
     */
    private static boolean checkFields(String name, String birthYear, String phone) {
        // isEmptyString is true for null and "" but false for " ", so a name of spaces passes.
        if (AppUtils.isEmptyString(name)) {
            CustomToast.show("이름을 입력하세요.");
        } else if (AppUtils.isEmptyString(birthYear)) {
            CustomToast.show("출생년도를 4자리로 입력하세요.");
        } else if (birthYear.length() != 4 || !AppUtils.isValidDate(birthYear)) {
            CustomToast.show("올바른 출생년도를 4자리로 입력하세요.");
        } else if (AppUtils.isEmptyString(phone)) {
            CustomToast.show("휴대폰번호를 입력하세요.");
        } else {
            return true;
        }
        return false;
    }

    /**
     * All three fields are checked, though the birth year is not sent; success goes to
     * SignupResultConsumer kind 1 and errors go to ErrorConsumer kind 5.
     */
    public static void requestAuthNumber(SignupActivity activity) {
        String name = activity.nameInput.getText().toString();
        String phone = activity.phoneInput.getText().toString();
        if (checkFields(name, activity.birthYearInput.getText().toString(), phone)) {
            MediaUtils.withProgressHudChecked(ApiServices.base().sendAuthSMS(AppUtils.deviceId, "1", "1", name, phone), activity.getApplicationContext())
                    .subscribe(new SignupResultConsumer(activity, 1), new ErrorConsumer(5));
        }
    }

    public static void submitSignup(SignupActivity activity) {
        String name = activity.nameInput.getText().toString();
        String birthYear = activity.birthYearInput.getText().toString();
        String phone = activity.phoneInput.getText().toString();
        String authNumber = activity.authNumberInput.getText().toString();
        if (!checkFields(name, birthYear, phone)) {
            return;
        }
        // Checked after the other fields, so an empty name is reported before an empty code; all
        // four values then go to checkAuthSMS.
        if (AppUtils.isEmptyString(authNumber)) {
            CustomToast.show("인증번호를 입력하세요.");
            return;
        }
        MediaUtils.withProgressHudChecked(ApiServices.base().checkAuthSMS(AppUtils.deviceId, "1", "1", name, phone, birthYear, authNumber), activity.getApplicationContext())
                .subscribe(new SignupResultConsumer(activity, 0), new ErrorConsumer(4));
    }

    /**
     * From the request step this opens code entry; a second call would toggle back.
     */
    public static void onAuthoritySent(SignupActivity activity, ResponseCommon common) {
        CustomToast.show("인증번호가 발송되었습니다.");
        activity.toggleInputMode();
    }

    public static void onLoginCheckResult(SignupActivity activity, ResponseLoginCheck body) {
        // With no data, the screen stays as it is and shows no message.
        if (body.data == null) {
            return;
        }
        // An empty uno keeps any user number already stored; commit writes synchronously, so the
        // value is saved before MainActivity starts.
        if (!AppUtils.isEmptyString(body.data.uno)) {
            activity.getApplicationContext().getSharedPreferences("PREFERENCE_SIGONGIN(WORKER)", Context.MODE_PRIVATE).edit()
                    .putString("PREFERENCE_SIGONGIN(WORKER)_USER_IDX", body.data.uno).commit();
        }
        Intent intent = activity.getIntent();
        Intent nextIntent = new Intent(activity, MainActivity.class);
        // If MainActivity is already in the task, the screens above it are cleared and that
        // instance gets the intent instead of a new one.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nextIntent.putExtra("baseurl", intent != null ? intent.getStringExtra("baseurl") : "");
        activity.startActivity(nextIntent);
        activity.finish();
    }

    public static void showAuthorityNumberError(Throwable t) {
        CustomToast.show(t.getMessage());
    }

    public static void showAuthorityError(Throwable t) {
        CustomToast.show(t.getMessage());
    }
}
