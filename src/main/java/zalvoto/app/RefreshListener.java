/*
 * Forwards each swipe-to-refresh gesture to MainActivity.loadForecast, whose response handlers
 * stop the refresh indicator when done.
 */
package zalvoto.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity mainActivity;
    public RefreshListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onRefresh() {
        mainActivity.loadForecast();
    }
}
