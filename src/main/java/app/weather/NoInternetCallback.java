/*
 * On any Volley error, shows the internet string resource in the main activity's current weather
 * text. The error itself is neither logged nor inspected.
 */
package app.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import zalvoto.app.R;
import zalvoto.app.RefreshListener;

public class NoInternetCallback implements Response.ErrorListener {
    public final RefreshListener activity;

    public NoInternetCallback(RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.mainActivity.currentWeatherText.setText(activity.mainActivity.getString(R.string.internet));
    }
}
