/*
 * Drives MainActivity under Robolectric against files served locally through the Sites rule. The
 * tests check how it loads the station list, the selected station's current reading and the
 * forecast, and what it shows or toasts when a response fails. Each test writes its responses in
 * serve(), builds the activity, then polls with Sites.await until the asynchronous responses have
 * been delivered on the main looper, and only then asserts. Some tests compare Sites.dispatchers()
 * before and after a reload to show that the reload leaves no extra live network threads behind.
 */
package zalvoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.defaults.CityDefaults;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The path starts with the host folder, as Sites.put and Sites.delete expect; deleting it
     * makes the station list request fail with a 404.
     */
    private static final String STATIONS = "weather.example/sites/weather.example/files/stations.json";
    /**
     * The forecast path that the error and swipe tests overwrite or delete between reloads.
     */
    private static final String FORECAST = "weather.example/forecast-app.php";

    @Rule
    public final Sites sites = new Sites();

    @Before
    public void serve() throws Exception {
        // Two stations: the tests expect the second to be preselected and the first to be the one
        // with a null humidity.
        Sites.put(STATIONS, "[{\"name\":\"Hévíz\",\"json\":\"heviz.json\"},{\"name\":\"Veszprem\",\"json\":\"veszprem.json\"}]");
        Sites.put("weather.example/sites/weather.example/files/veszprem.json",
                "{\"temp\":\"4.5\",\"hum\":\"80\",\"winddir\":\"NY\",\"windstrength\":\"12\"}");
        // The null humidity drives the dashed reading checked after switching to this station.
        Sites.put("weather.example/sites/weather.example/files/heviz.json",
                "{\"temp\":\"6\",\"hum\":null,\"winddir\":\"D\",\"windstrength\":\"3\"}");
        // The Weekly text's changed stamp is set to today at 08:30, which the activity is expected
        // to render as "ma, 08:30".
        Sites.put(FORECAST, forecast("2026-12-15", "2026-12-16", LocalDate.now() + " 08:30:00"));
    }

    /**
     * Builds a forecast with three day-part slots (morning and afternoon on day1, evening on
     * day2), three daily entries and two texts. Icons are given as drawable file names, so
     * "developer_logo.png" is expected to show R.drawable.developer_logo. A key that is not a
     * date, such as "xx", leaves the slots under it blank.
     */
    private static String forecast(String day1, String day2, String changed) {
        String slot = "{\"T\":3.7,\"felhozet\":\"developer_logo.png\",\"szel\":\"refresh.png\"}";
        String day = "{\"Tmin\":\"-2\",\"Tmax\":\"5\",\"felhozet\":\"refresh.png\",\"szel\":\"developer_logo.png\"}";
        return "{\"napszakok\":{\"" + day1 + "\":{\"Reggel\":" + slot + ",\"Délután\":" + slot + "},"
                + "\"" + day2 + "\":{\"Este\":" + slot + "}},"
                + "\"napok\":{\"" + day1 + "\":" + day + ",\"" + day2 + "\":" + day + ",\"2026-12-17\":" + day + "},"
                + "\"elorejelzes\":{\"title\":\"Heti\",\"body\":\"a\\n\\nb\\n\",\"author\":\"Kiss\",\"changed\":\"" + changed + "\"},"
                + "\"tavoli_elorejelzes\":{\"title\":\"Havi\",\"body\":\"c\\n\\n\\nd\",\"author\":\"Nagy\",\"changed\":\""
                + LocalDate.now().minusDays(1) + " 10:00:00\"}}";
    }

    /**
     * setup() runs the activity through create, start and resume; two spinner items mean that both
     * stations from serve() have arrived.
     */
    private static MainActivity startWithStations() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sites.await(() -> activity.citySpinner.getCount() == 2);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(MainActivity activity, int id) {
        // The shadow reports which resource id the drawable was loaded from, so icons can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Turning the indicator on first makes the wait meaningful: it passes only once the activity
     * has switched the indicator off again after the reload.
     */
    private static void reload(MainActivity activity) throws InterruptedException {
        activity.refreshLayout.setRefreshing(true);
        activity.loadForecast();
        Sites.await(() -> !activity.refreshLayout.isRefreshing());
    }

    @Test
    public void startsThroughManifestAndReportsAFailedStationList() throws Exception {
        Sites.delete(STATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String internet = activity.getString(R.string.internet);
        // With no station list, the failure is expected to write the internet message into the
        // current weather text.
        Sites.await(() -> internet.equals(activity.currentWeatherText.getText().toString()));

        assertTrue(activity.getApplication() instanceof MeteoApp);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(0, activity.citySpinner.getCount());
    }

    @Test
    public void loadsStationListRepairingNamesAndPreselectsDefaultCity() throws Exception {
        MainActivity activity = startWithStations();

        assertEquals("Hévíz", activity.citySpinner.getItemAtPosition(0));
        // The preselection comes from CityDefaults.selectedCity, which this test expects to name
        // the second station at start.
        assertEquals("Veszprem", activity.citySpinner.getSelectedItem());
    }

    @Test
    public void showsSelectedStationsReadingAndDashesANullHumidity() throws Exception {
        MainActivity activity = startWithStations();
        Sites.await(() -> text(activity, R.id.temp).equals("4.5°C"));
        // The reading is shown from the served strings as given: "4.5" becomes "4.5°C" and "80"
        // becomes "80%".
        assertEquals("Szél: NY, 12 km/óra\nPáratartalom: 80%", activity.currentWeatherText.getText().toString());

        // The thread count is taken before the switch, so the check below shows that selecting
        // another station leaves no extra dispatcher alive.
        long dispatchers = Sites.dispatchers();
        activity.citySpinner.setSelection(0);
        Sites.await(() -> text(activity, R.id.temp).equals("-°C"));
        // With hum null, the whole reading is expected to be dashed, wind included, even though
        // winddir and windstrength are given; the second line starts with a space.
        assertEquals("Szél: -, - km/óra\n Páratartalom: -%", activity.currentWeatherText.getText().toString());
        assertEquals(dispatchers, Sites.dispatchers());
    }

    @Test
    public void fillsForecastSlotsTextsAndAuthorLines() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the long-range author line and then checks the rest of the filled fields.
        Sites.await(() -> !text(activity, R.id.szerzo_tavoli).isEmpty());

        // Slots are filled in order across days: the first two fall on 2026-12-15 (Kedd, morning
        // then afternoon), and the third falls on 2026-12-16 (Szerda, evening).
        assertEquals("Kedd", text(activity, R.id.masodik_napszaki_nap_nev));
        assertEquals("Délután", text(activity, R.id.masodik_napszaki_napszak_nev));
        assertEquals("Szerda", text(activity, R.id.harmadik_napszaki_nap_nev));
        // T 3.7 is expected to show as "3°C", so the fraction is dropped rather than rounded up.
        assertEquals("3°C", text(activity, R.id.harmadik_napszaki_homerseklet));
        assertEquals(R.drawable.developer_logo, icon(activity, R.id.elso_napszaki_felhozet));
        assertEquals(R.drawable.refresh, icon(activity, R.id.harmadik_napszaki_szel));
        // The third daily entry, 2026-12-17, gives the name Csütörtök.
        assertEquals("Csütörtök", text(activity, R.id.harmadik_nap_nev));
        assertEquals("-2°C", text(activity, R.id.harmadik_nap_min_homerseklet));
        assertEquals("5°C", text(activity, R.id.harmadik_nap_max_homerseklet));
        assertEquals(R.drawable.refresh, icon(activity, R.id.harmadik_nap_felhozet));
        assertEquals(R.drawable.developer_logo, icon(activity, R.id.masodik_napi_szel));
        assertEquals("Heti", text(activity, R.id.kozeli_text_tittle));
        // The body "a\n\nb\n" is expected to show as "a\nb": empty lines and the trailing newline
        // are removed.
        assertEquals("a\nb", text(activity, R.id.kozeli_text));
        assertEquals("Havi", text(activity, R.id.tavoli_text_tittle));
        assertEquals("c\nd", text(activity, R.id.tavoli_text));
        // A changed stamp for today is expected to show as "ma", and one for yesterday as
        // "tegnap", each followed by the hour and minute and then the author.
        assertEquals("ma, 08:30 | Kiss", text(activity, R.id.szerzo_kozeli));
        assertEquals("tegnap, 10:00 | Nagy", text(activity, R.id.szerzo_tavoli));
    }

    @Test
    public void forecastErrorsToastBlankOrReportAndStopTheIndicator() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sites.await(() -> !text(activity, R.id.szerzo_tavoli).isEmpty());

        // A body that is not JSON at all is expected to raise the "Hibás json" toast.
        Sites.put(FORECAST, "x");
        reload(activity);
        assertEquals("Hibás json", ShadowToast.getTextOfLatestToast());

        // Keys that are no date blank their slots before the bad "changed" date stops the fill.
        Sites.put(FORECAST, forecast("xx", "2026-12-16", "tegnap"));
        reload(activity);
        assertEquals("Hibás dátumformátum", ShadowToast.getTextOfLatestToast());
        // Both slots under the "xx" key are blank: an empty name and an invisible icon.
        assertEquals("", text(activity, R.id.elso_napszaki_nap_nev));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.masodik_napszaki_felhozet).getVisibility());
        assertEquals("Szerda", text(activity, R.id.harmadik_napszaki_nap_nev));
        // The first daily entry is also keyed "xx", so its minimum is dashed and its wind icon is
        // hidden.
        assertEquals("-°C", text(activity, R.id.elso_nap_min_homerseklet));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.elso_nap_szel).getVisibility());

        // A 404 on the forecast is expected to show the internet message, and reload's wait proves
        // that the indicator still stops.
        Sites.delete(FORECAST);
        reload(activity);
        assertEquals(activity.getString(R.string.internet), activity.currentWeatherText.getText().toString());
    }

    @Test
    public void swipeReloadsTheForecast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sites.await(() -> text(activity, R.id.kozeli_text_tittle).equals("Heti"));

        // A new changed time, 09:45, proves that the swipe re-read the forecast instead of keeping
        // the earlier 08:30.
        Sites.put(FORECAST, forecast("2026-12-15", "2026-12-16", LocalDate.now() + " 09:45:00"));
        long dispatchers = Sites.dispatchers();
        activity.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.refreshLayout, "mListener")).onRefresh();
        Sites.await(() -> !activity.refreshLayout.isRefreshing());
        assertEquals("ma, 09:45 | Kiss", text(activity, R.id.szerzo_kozeli));
        assertEquals(dispatchers, Sites.dispatchers());
    }

    @Test
    public void logosAndAssociationNameOpenTheirWebAddresses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays are parallel: the view at index i must open the host at index i.
        int[] ids = {R.id.infornax_logo, R.id.logo, R.id.egyesulet_name};
        String[] hosts = {"www.developer.example", "www.weather.example", "www.weather.example"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent from its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http", intent.getData().getScheme());
            assertTrue(intent.getDataString().endsWith(hosts[i]));
        }
    }

    @Test
    public void citySelectionStoresCityAndBroadcastsWidgetUpdate() throws Exception {
        MainActivity activity = startWithStations();
        // Index 0 is the first station; the selection must be stored in CityDefaults and must also
        // reach the widgets.
        activity.citySpinner.setSelection(0);
        Sites.await(() -> "Hévíz".equals(CityDefaults.selectedCity));

        Application app = activity.getApplication();
        // The most recent broadcast must be the widget update, carrying the city under the extra
        // "varos".
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.appwidget.action.APPWIDGET_UPDATE", sent.getAction());
        assertEquals("Hévíz", sent.getStringExtra("varos"));
    }
}
