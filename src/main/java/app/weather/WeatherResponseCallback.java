/*
 * Volley success listener that passes the raw, unparsed response body and the main activity,
 * reached through the RefreshListener, to MainActivity.showCurrentWeather.
 */
package app.weather;

import com.android.volley.Response;

import zalvoto.app.MainActivity;
import zalvoto.app.RefreshListener;

public class WeatherResponseCallback implements Response.Listener<String> {
    public final RefreshListener activity;

    public WeatherResponseCallback(RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        MainActivity.showCurrentWeather(activity.mainActivity, response);
    }
}
