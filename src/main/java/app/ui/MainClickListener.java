package app.ui;

import android.content.Context;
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
        MainActivity a = activity;
        a.updateTabHighlight(4);
        a.loadUrl("https://www.worker-portal.example/worker/my_info.php");
        break;
      }
      case 1: {
        MainActivity a = activity;
        a.dialog.dismiss();
        break;
      }
      case 2: {
        MainActivity a = activity;
        a.dialog.dismiss();
        a.dialogShown = false;
        break;
      }
      case 3:
        activity.loadUrl("https://www.worker-portal.example/worker/main.php");
        break;
      case 4:
        activity.loadUrl("https://www.worker-portal.example/worker/main.php");
        break;
      case 5: {
        MainActivity a = activity;
        Intent intent = new Intent((Context) a, PageActivity.class);
        intent.putExtra("url", "https://www.worker-portal.example/worker/inform.php");
        intent.putExtra("title", "알림");
        intent.putExtra("left_type", "1");
        intent.putExtra("right_type", "0");
        intent.putExtra("open_type", "0");
        a.startActivity(intent);
        break;
      }
      case 6: {
        MainActivity a = activity;
        a.updateTabHighlight(1);
        a.loadUrl("https://www.worker-portal.example/worker/today_work.php");
        break;
      }
      case 7: {
        MainActivity a = activity;
        a.updateTabHighlight(2);
        a.loadUrl("https://www.worker-portal.example/worker/my_work.php");
        break;
      }
      default: {
        MainActivity a = activity;
        a.updateTabHighlight(3);
        a.loadUrl("https://www.worker-portal.example/worker/my_job.php");
      }
    }
  }
}
