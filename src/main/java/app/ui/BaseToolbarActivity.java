/*
 * Builds the shared custom header for subclass activities. setHeaderMode takes the layout's
 * toolbar, installs it as the support action bar, inflates a header view, stores its parts in
 * public fields and shows the panels that fit the given ScreenType. Subclasses must call it after
 * their content view holds a view with id toolbar; otherwise findViewById returns null and the
 * next call throws. The fields stay null until this method runs, so any code that reads them
 * depends on that order.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.ScreenType;
import kr.co.cyrivex.sigongin.worker.R;

/**
 * Base class for activities that use a consistent toolbar/header layout.
 * Provides shared header setup and UI element management.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public FrameLayout loginPanel;
    public FrameLayout mainPanel;
    public LinearLayout bottomBar;
    public FrameLayout infoPanel;
    public TextView titleText;
    public ImageView logoImage;
    public TextView statusText;

    /**
     * Configures the toolbar/header based on the provided UI mode.
     *
     * @param mode the header mode (MAIN, NO_MAIN, SIGNIN, or SIGNUP)
     */
    public final void setHeaderMode(ScreenType mode) {
        // The logo and navigation icon are cleared so that only the custom header view shows in
        // the toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(null);
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just called. Hiding
        // home and title leaves the bar free for the custom view.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // The header is inflated with no parent, so its root's XML layout params are not applied
        // at this point; setCustomView attaches it to the action bar afterwards.
        View headerLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_header_toolbar, null);
        loginPanel = headerLayout.findViewById(R.id.panel_login);
        mainPanel = headerLayout.findViewById(R.id.panel_main);
        bottomBar = headerLayout.findViewById(R.id.panel_bottom_bar);
        infoPanel = headerLayout.findViewById(R.id.panel_information);
        titleText = headerLayout.findViewById(R.id.title_bar);
        logoImage = headerLayout.findViewById(R.id.title_logo);
        ImageView bannerImage = headerLayout.findViewById(R.id.title_banner);
        statusText = headerLayout.findViewById(R.id.title_wellcome);

        // Visibility is only ever set to VISIBLE here, never hidden. A mode outside these four
        // branches therefore leaves every panel as the layout declared it.
        if (mode == ScreenType.MAIN) {
            mainPanel.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageResource(R.drawable.header_logo);
            infoPanel.setVisibility(View.VISIBLE);
        } else if (mode == ScreenType.NO_MAIN) {
            loginPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("");
        } else if (mode == ScreenType.SIGNIN) {
            loginPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("로그인");
        } else if (mode == ScreenType.SIGNUP) {
            loginPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("회원가입");
        }

        // setDisplayShowCustomEnabled(true) is what makes the custom header appear, and zero
        // content insets let it span the full toolbar width.
        actionBar.setCustomView(headerLayout);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setContentInsetsAbsolute(0, 0);
    }
}
