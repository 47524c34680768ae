/*
 * Handles MainActivity controls by mode. Tab modes 0 and 6 and above highlight a tab index and
 * then load a portal page in the activity. Modes 3 and 4 load the main page without touching the
 * highlight, modes 1 and 2 dismiss the activity's dialog, and mode 5 opens the notice page in a
 * separate PageActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import kr.co.cyrivex.sigongin.worker.MainActivity;
import kr.co.cyrivex.sigongin.worker.PageActivity;

public final class MainClickListener implements View.OnClickListener {
  public final int mode;
  public final MainActivity activity;

  public MainClickListener(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    switch (mode) {
      case 0: {
        // Tab index 4 goes with the my-info page, and modes 6, 7 and the default use indices 1, 2
        // and 3. Each index and its URL must change together.
        activity.updateTabHighlight(4);
        activity.loadUrl("https://www.worker-portal.example/worker/my_info.php");
        break;
      }
      case 1: {
        activity.dialog.dismiss();
        break;
      }
      case 2: {
        activity.dialog.dismiss();
        // Only mode 2 clears dialogShown, so afterwards the activity's flag reads false; mode 1
        // leaves the flag as it was.
        activity.dialogShown = false;
        break;
      }
      case 3:
        activity.loadUrl("https://www.worker-portal.example/worker/main.php");
        break;
      case 4:
        activity.loadUrl("https://www.worker-portal.example/worker/main.php");
        break;
      case 5: {
        // Every extra, including the type codes, is put as a String, so the receiving side must
        // read them as strings rather than ints.
        Intent intent = new Intent(activity, PageActivity.class);
        intent.putExtra("url", "https://www.worker-portal.example/worker/inform.php");
        intent.putExtra("title", "알림");
        intent.putExtra("left_type", "1");
        intent.putExtra("right_type", "0");
        intent.putExtra("open_type", "0");
        activity.startActivity(intent);
        break;
      }
      case 6: {
        activity.updateTabHighlight(1);
        activity.loadUrl("https://www.worker-portal.example/worker/today_work.php");
        break;
      }
      case 7: {
        activity.updateTabHighlight(2);
        activity.loadUrl("https://www.worker-portal.example/worker/my_work.php");
        break;
      }
      default: {
        activity.updateTabHighlight(3);
        activity.loadUrl("https://www.worker-portal.example/worker/my_job.php");
      }
    }
  }
}
