/*
 * Shows the entry screen with three tappable views and starts the login or signup screen, copying
 * the incoming "baseurl" extra into the new intent. The back key goes to BackPressHelper, and
 * super.onBackPressed is not called.
 */
package kr.co.cyrivex.sigongin.worker;

import app.ui.ActionClickListener;

import app.core.BackPressHelper;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GateActivity extends AppCompatActivity {

    public static void openLogin(GateActivity activity) {
        Intent intent = activity.getIntent();
        // With no intent the URL is "", and if the extra is absent getStringExtra yields null,
        // which is passed on unchanged.
        String baseUrl = intent != null ? intent.getStringExtra("baseurl") : "";
        Intent nextIntent = new Intent(activity, LoginActivity.class);
        nextIntent.putExtra("baseurl", baseUrl);
        activity.startActivity(nextIntent);
    }

    public static void openSignup(GateActivity activity) {
        Intent intent = activity.getIntent();
        String baseUrl = intent != null ? intent.getStringExtra("baseurl") : "";
        Intent nextIntent = new Intent(activity, SignupActivity.class);
        nextIntent.putExtra("baseurl", baseUrl);
        activity.startActivity(nextIntent);
    }

    @Override
    public final void onBackPressed() {
        BackPressHelper.handleBackPress(this);
    }

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate);

        // Each view gets its own listener built from this activity and a distinct index, 0, 1 or
        // 2.
        findViewById(R.id.login_ph_trigger).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.login_vd_trigger).setOnClickListener(new ActionClickListener(this, 1));
        findViewById(2131230867).setOnClickListener(new ActionClickListener(this, 2));
    }
}
