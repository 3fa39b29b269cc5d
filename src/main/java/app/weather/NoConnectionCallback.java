package app.weather;

import b.a.b.p;
import b.a.b.t;

import zalvoto.app.MainActivity;
import zalvoto.app.R;

/**
 * Any error replaces the current weather text with the R.string.internet message.
 */
public class NoConnectionCallback implements p.a_2 {
    public final MainActivity.RefreshListener activity;

    public NoConnectionCallback(MainActivity.RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void a(t error) {
        activity.mainActivity.currentWeatherText.setText(activity.mainActivity.getString(R.string.internet));
    }
}
