package app.weather;

import b.a.b.p;

import zalvoto.app.MainActivity;

/**
 * Passes the raw response text unchanged to MainActivity.showCurrentWeather.
 */
public class WeatherResponseCallback implements p.b_2 {
    public final MainActivity.RefreshListener activity;

    public WeatherResponseCallback(MainActivity.RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        String responseString = (String) response;
        MainActivity.showCurrentWeather(activity.mainActivity, responseString);
    }
}
