/*
 * Reloads MainActivity on a pull-to-refresh gesture, then turns the spinner off right after the
 * reload call returns rather than when loading finishes.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kr.co.cyrivex.sigongin.worker.MainActivity;

public final class MainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  public final MainActivity activity;

  public MainRefreshListener(MainActivity activity) { this.activity = activity; }

  @Override public final void onRefresh() {
    MainActivity.reload(activity);
    activity.swipeRefresh.setRefreshing(false);
  }
}
