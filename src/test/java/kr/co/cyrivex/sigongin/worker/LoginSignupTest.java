/*
 * Robolectric tests for the login and signup screens, run against the StandIn rule, whose api
 * serves the screens' requests and records the SMS codes it sends. Both screens have the same
 * six-view order, so passSteps and the field-rule tests reach their views through the LOGIN and
 * SIGNUP id arrays. Screens are opened through open, which supplies the baseurl extra that must be
 * passed on to the main screen after success. Toasts are reset before each test so that waits
 * match only messages shown during that test.
 */
package kr.co.cyrivex.sigongin.worker;

import static kr.co.cyrivex.sigongin.worker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginSignupTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        ShadowToast.reset();
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T open(Class<? extends T> screen) {
        // setup drives the activity through create, start and resume, so its views are laid out
        // before any click.
        return (T) Robolectric.buildActivity(screen, new Intent().putExtra("baseurl", "https://www.jobsite.example/worker/x.php")).setup().get();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void toast(String text) throws InterruptedException {
        // Toasts can appear after a background request finishes, so this polls through waitFor
        // instead of checking once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the fields, asks for the code, types the one the stand-in sent, submits: the main screen opens. */
    private void passSteps(android.app.Activity a, int[] ids, String name, String tel) throws Exception {
        // A height above zero on both the name field and the send button shows the layout was
        // really measured.
        assertTrue(a.findViewById(ids[0]).getHeight() > 0 && a.findViewById(ids[4]).getHeight() > 0);
        type(a, ids[0], name);
        type(a, ids[1], "1985");
        type(a, ids[2], tel);
        // Sending the code must lock the name field, enable the code field and show the submit
        // button.
        a.findViewById(ids[4]).performClick();
        toast("인증번호가 발송되었습니다.");
        assertFalse(a.findViewById(ids[0]).isEnabled());
        assertTrue(a.findViewById(ids[3]).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(ids[5]).getVisibility());
        type(a, ids[3], standIn.api.lastCode(tel));
        a.findViewById(ids[5]).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen opens with CLEAR_TOP and SINGLE_TOP and the same baseurl, and the
        // current screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertEquals("https://www.jobsite.example/worker/x.php", main.getStringExtra("baseurl"));
        assertTrue(a.isFinishing());
    }

    /**
     * The order matters: index 0 is name, 1 birth year, 2 phone, 3 code, 4 the send button and 5
     * submit.
     */
    private static final int[] LOGIN = {R.id.login_username, R.id.login_byear, R.id.login_phnum, R.id.login_authnum,
            R.id.login_authnum_send, R.id.login_submit};
    private static final int[] SIGNUP = {R.id.signup_username, R.id.signup_byear, R.id.signup_phnum, R.id.signup_authnum,
            R.id.signup_authnum_send, R.id.signup_submit};

    @Test
    public void loginWithSmsCode() throws Exception {
        // register returns the worker's index, which login must then store as USER_IDX.
        String uno = register(standIn.api, "lee", "01022223333", "1985");
        passSteps(open(LoginActivity.class), LOGIN, "lee", "01022223333");
        assertEquals(uno, pref("USER_IDX"));
    }

    @Test
    public void signupRegistersNewWorker() throws Exception {
        SignupActivity a = open(SignupActivity.class);
        assertEquals("회원가입", a.statusText.getText().toString());
        passSteps(a, SIGNUP, "park", "01033334444");
        assertEquals("1", pref("USER_IDX"));
    }

    @Test
    public void fieldRulesStopTheRequest() throws Exception {
        for (int[] ids : new int[][] {LOGIN, SIGNUP}) {
            android.app.Activity a = open(ids == LOGIN ? LoginActivity.class : SignupActivity.class);
            // Each row holds name, birth year, phone and the expected toast; "85" and "19x5" both
            // break the four-digit rule and share one message.
            String[][] cases = {{"", "1985", "010", "이름을 입력하세요."}, {"kim", "", "010", "출생년도를 4자리로 입력하세요."},
                    {"kim", "85", "010", "올바른 출생년도를 4자리로 입력하세요."}, {"kim", "19x5", "010", "올바른 출생년도를 4자리로 입력하세요."},
                    {"kim", "1985", "", "휴대폰번호를 입력하세요."}};
            for (String[] c : cases) {
                type(a, ids[0], c[0]);
                type(a, ids[1], c[1]);
                type(a, ids[2], c[2]);
                // Both the send and submit buttons must refuse with the same toast, and the reset
                // stops the next row's wait from matching a stale toast.
                a.findViewById(ids[4]).performClick();
                toast(c[3]);
                a.findViewById(ids[5]).performClick();
                toast(c[3]);
                ShadowToast.reset();
            }
            // With every field valid but no code typed, submit must still refuse.
            type(a, ids[0], "kim");
            type(a, ids[1], "1985");
            type(a, ids[2], "010");
            a.findViewById(ids[5]).performClick();
            toast("인증번호를 입력하세요.");
        }
        assertTrue(standIn.api.outbox().isEmpty());
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        for (int[] ids : new int[][] {LOGIN, SIGNUP}) {
            android.app.Activity a = open(ids == LOGIN ? LoginActivity.class : SignupActivity.class);
            type(a, ids[0], "kim");
            type(a, ids[1], "1985");
            type(a, ids[2], "01044445555");
            a.findViewById(ids[4]).performClick();
            toast("인증번호가 발송되었습니다.");
            // The x prefix guarantees the typed code differs from the one sent.
            type(a, ids[3], "x" + standIn.api.lastCode("01044445555"));
            a.findViewById(ids[5]).performClick();
            toast("인증번호가 일치하지 않습니다.");
            // A rejected code must not start the main screen.
            assertTrue(shadowOf(a).peekNextStartedActivity() == null);
        }
        // a login for a number nobody registered: the server's message
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.login_username, "kim");
        type(a, R.id.login_byear, "1985");
        type(a, R.id.login_phnum, "01077778888");
        a.findViewById(R.id.login_authnum_send).performClick();
        toast("인증번호가 발송되었습니다.");
        type(a, R.id.login_authnum, standIn.api.lastCode("01077778888"));
        // The code is correct but the number was never registered, so the toast shown is the
        // server's own reply.
        a.findViewById(R.id.login_submit).performClick();
        toast("가입되지 않은 근로자입니다.");
    }

    @Test
    public void phonePrefillBackDialAndKeyboard() throws Exception {
        // Both phone-state permissions are granted so the screens may read the line number;
        // "+821012345678" is expected to appear as "01012345678", with the country prefix replaced
        // by a leading 0.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        // ADMIN_TEL is the number that both call buttons must dial.
        savePref("ADMIN_TEL", "0215880000");
        LoginActivity login = open(LoginActivity.class);
        SignupActivity signup = open(SignupActivity.class);
        assertEquals("01012345678", login.phoneInput.getText().toString());
        assertEquals("01012345678", signup.phoneInput.getText().toString());

        login.findViewById(R.id.signin).performClick();
        assertEquals("tel:0215880000", shadowOf(login).getNextStartedActivity().getDataString());
        signup.findViewById(R.id.signup_call).performClick();
        assertEquals("tel:0215880000", shadowOf(signup).getNextStartedActivity().getDataString());

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // One ACTION_DOWN sent to the root layout's touch listener, naming an input field as the
        // touched view, must bring up the soft keyboard.
        shadowOf(login.rootLayout).getOnTouchListener().onTouch(login.birthYearInput, down);
        assertTrue(shadowOf(login.inputMethodManager).isSoftInputVisible());
        // The keyboard is hidden again so the signup check cannot pass on the login screen's
        // keyboard.
        login.inputMethodManager.hideSoftInputFromWindow(null, 0);
        shadowOf(signup.rootLayout).getOnTouchListener().onTouch(signup.authNumberInput, down);
        assertTrue(shadowOf(signup.inputMethodManager).isSoftInputVisible());

        // The forgot and back buttons simply close their screens.
        login.findViewById(R.id.login_forgot).performClick();
        assertTrue(login.isFinishing());
        signup.findViewById(R.id.signup_back).performClick();
        assertTrue(signup.isFinishing());
    }
}
