package app.weather;

import b.a.b.p;
import b.a.b.t;

import zalvoto.app.MainActivity;
import zalvoto.app.R;

/**
 * On any request error, shows the R.string.internet text where the current weather goes.
 */
public class NoInternetCallback implements p.a_2 {
    public final MainActivity.RefreshListener activity;

    public NoInternetCallback(MainActivity.RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void a(t error) {
        activity.mainActivity.currentWeatherText.setText(activity.mainActivity.getString(R.string.internet));
    }
}
