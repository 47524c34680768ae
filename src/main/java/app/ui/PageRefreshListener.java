/*
 * Reloads the PageActivity on a pull-to-refresh gesture and hides the spinner right after the
 * reload call returns, not when loading completes.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kr.co.cyrivex.sigongin.worker.PageActivity;

public final class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  public final PageActivity activity;

  public PageRefreshListener(PageActivity activity) { this.activity = activity; }

  @Override public final void onRefresh() {
    PageActivity.reload(activity);
    activity.swipeRefresh.setRefreshing(false);
  }
}
