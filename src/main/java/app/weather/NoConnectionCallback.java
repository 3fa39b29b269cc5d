/*
 * Volley error listener that, for any error, replaces the main activity's current weather text
 * with the internet string resource and does not inspect the error.
 */
package app.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import zalvoto.app.R;
import zalvoto.app.RefreshListener;

public class NoConnectionCallback implements Response.ErrorListener {
    public final RefreshListener activity;

    public NoConnectionCallback(RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.mainActivity.currentWeatherText.setText(activity.mainActivity.getString(R.string.internet));
    }
}
