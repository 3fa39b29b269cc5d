/*
 * Sets the process-wide default station name before any activity starts, for MainActivity's
 * preselection.
 */
package zalvoto.app;

import android.app.Application;

import app.defaults.CityDefaults;

public class MeteoApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CityDefaults.selectedCity = "Veszprem";
    }
}
