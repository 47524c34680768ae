/*
 * Handles clicks for PageActivity: mode 1 closes the page, and every other mode dismisses its
 * dialog. Mode 0 also clears dialogShowing, so the flag no longer reads true.
 */
package app.ui;

import android.view.View;

import kr.co.cyrivex.sigongin.worker.PageActivity;

public final class PageClickListener implements View.OnClickListener {
  public final int mode;
  public final PageActivity activity;

  public PageClickListener(PageActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    switch (mode) {
      case 0: {
        activity.dialog.dismiss();
        activity.dialogShowing = false;
        break;
      }
      case 1:
        activity.finish();
        break;
      default: {
        activity.dialog.dismiss();
      }
    }
  }
}
