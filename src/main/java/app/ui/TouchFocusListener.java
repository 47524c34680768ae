/*
 * Manages the soft keyboard on the login and signup forms. On a finger-down, touching the root
 * layout hides the keyboard from whichever view has focus, and touching one of the text inputs
 * requests the keyboard for it. Mode 0 treats the activity as a LoginActivity and any other mode
 * as a SignupActivity, so the mode must match the activity passed in.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import kr.co.cyrivex.sigongin.worker.LoginActivity;
import kr.co.cyrivex.sigongin.worker.SignupActivity;

public final class TouchFocusListener implements View.OnTouchListener {
  public final int mode;
  public final BaseToolbarActivity activity;

  public TouchFocusListener(BaseToolbarActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final boolean onTouch(View v, MotionEvent event) {
    switch (mode) {
      case 0: {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          LoginActivity la = (LoginActivity) activity;

          // getCurrentFocus is null when nothing holds focus, and its window token is needed to
          // hide the keyboard, hence the null check.
          if (v == la.rootLayout && la.getCurrentFocus() != null) {
            la.inputMethodManager
                .hideSoftInputFromWindow(la.getCurrentFocus().getWindowToken(), 0);
          }
          if (v == la.nameInput) {
            la.inputMethodManager.showSoftInput(la.nameInput, 0);
          }
          if (v == la.birthYearInput) {
            la.inputMethodManager.showSoftInput(la.birthYearInput, 0);
          }
          if (v == la.phoneInput) {
            la.inputMethodManager.showSoftInput(la.phoneInput, 0);
          }
          if (v == la.authCodeInput) {
            la.inputMethodManager.showSoftInput(la.authCodeInput, 0);
          }
        }
        break;
      }
      default: {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          SignupActivity sa = (SignupActivity) activity;

          if (v == sa.rootLayout && sa.getCurrentFocus() != null) {
            sa.inputMethodManager
                .hideSoftInputFromWindow(sa.getCurrentFocus().getWindowToken(), 0);
          }
          if (v == sa.nameInput) {
            sa.inputMethodManager.showSoftInput(sa.nameInput, 0);
          }
          if (v == sa.birthYearInput) {
            sa.inputMethodManager.showSoftInput(sa.birthYearInput, 0);
          }
          if (v == sa.phoneInput) {
            sa.inputMethodManager.showSoftInput(sa.phoneInput, 0);
          }
          // The signup form's code field is authNumberInput, while the login form's is
          // authCodeInput.
          if (v == sa.authNumberInput) {
            sa.inputMethodManager.showSoftInput(sa.authNumberInput, 0);
          }
        }
        break;
      }
    }

    // Returning false leaves the event unconsumed, so the touched view still handles it normally;
    // an input, for example, still gains focus and places its cursor.
    return false;
  }
}
