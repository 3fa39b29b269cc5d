/*
 * Checks MyWidget under Robolectric against locally served files. Placing a widget must fetch the
 * forecast and the current temperature, fill the widget's views, wire the refresh and open-app
 * clicks, and schedule an alarm for the next forecast slot. The scheduled action, a time change
 * and a time zone change must each refresh every placed widget, and a refresh whose requests fail
 * must keep the data already shown. getNextAlarmMillis and getDayName are also called directly.
 */
package zalvoto.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {
    /**
     * temperature() rewrites this file so that each refresh can be recognised by its value and
     * age.
     */
    private static final String TEMP = "zalvoto.hu/sites/zalvoto.hu/files/veszprem.json";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow creates widgets from the layout and hands back the views that MyWidget last
     * pushed to each one.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Rule
    public final Sites sites = new Sites();

    @Before
    public void serve() throws Exception {
        String slot = "{\"T\":3,\"felhozet\":\"refresh.png\"}";
        // Three slots carrying only a temperature and an icon: morning and afternoon on a Tuesday,
        // then evening on the next day.
        Sites.put("zalvoto.hu/zalvoto-app.php", "{\"napszakok\":{\"2026-12-15\":{\"Reggel\":" + slot
                + ",\"Délután\":" + slot + "},\"2026-12-16\":{\"Este\":" + slot + "}}}");
        temperature("4.2", "80", 5400);
    }

    /**
     * "last" is a Unix time in seconds, secondsAgo before now; hum is inserted raw, so the string
     * "null" yields a JSON null.
     */
    private static void temperature(String temp, String hum, long secondsAgo) throws Exception {
        Sites.put(TEMP, "{\"temp\":\"" + temp + "\",\"hum\":" + hum + ",\"last\":\""
                + (System.currentTimeMillis() / 1000 - secondsAgo) + "\"}");
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void awaitText(int widgetId, int viewId, String expected) throws InterruptedException {
        Sites.await(() -> expected.equals(text(widgetId, viewId)));
    }

    @Test
    public void placedWidgetShowsForecastTemperatureAndTargetsAndSetsAlarm() throws Exception {
        // The clock is read before placement, so the expected alarm below is computed from the
        // hour in which the widget scheduled it.
        long before = System.currentTimeMillis();
        int id = widgets.createWidget(MyWidget.class, R.layout.my_widget);
        awaitText(id, R.id.temp_text, "4.2°C");
        // The evening slot of 2026-12-16 is rendered with a short day name, a lowercase part of
        // day and a lowercase "c".
        awaitText(id, R.id.harmadik_nap_szak, "Sze\neste\n3°c");

        assertEquals("Kedd\nreggel\n3°c", text(id, R.id.elso_nap_szak));
        assertEquals("Kedd\ndu\n3°c", text(id, R.id.masodik_nap_szak));
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.masodik_nap_szak_kep);
        assertEquals(R.drawable.refresh, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 5400 seconds ago is 90 minutes, which shows as "1 óra 30 perce".
        assertEquals("1 óra 30 perce", text(id, R.id.frissitve));

        // Tapping refresh must broadcast APPWIDGET_UPDATE for this widget's id only.
        widgets.getViewFor(id).findViewById(R.id.refresh_view).performClick();
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        widgets.getViewFor(id).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Calendar slot = Calendar.getInstance();
        slot.setTimeInMillis(before);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 1);
        slot.set(Calendar.MILLISECOND, 0);
        int hour = slot.get(Calendar.HOUR_OF_DAY);
        // The next slot among 06:00:01, 12:00:01 and 18:00:01 is chosen. For example, 14:20 gives
        // 18:00:01 today, and 19:05 gives hour 30, which the lenient Calendar rolls to 06:00:01
        // tomorrow.
        slot.set(Calendar.HOUR_OF_DAY, hour < 6 ? 6 : hour < 12 ? 12 : hour < 18 ? 18 : 30);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(slot.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // A null humidity is expected to dash the temperature and the age as well, even though
        // temp and last are given.
        temperature("4.2", "null", 60);
        int second = widgets.createWidget(MyWidget.class, R.layout.my_widget);
        awaitText(second, R.id.temp_text, "- °C");
        assertEquals("- perce", text(second, R.id.frissitve));
    }

    @Test
    public void scheduledTimeAndZoneBroadcastsRefreshEveryPlacedWidget() throws Exception {
        // Two widgets show that every refresh reaches all placed ids, not just one.
        int[] ids = {widgets.createWidget(MyWidget.class, R.layout.my_widget),
                widgets.createWidget(MyWidget.class, R.layout.my_widget)};
        String[] actions = {"zalvoto.app.SCHEDULED_UPDATE", Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED};
        long dispatchers = Sites.dispatchers();
        for (int i = 0; i < actions.length; i++) {
            // A late forecast response pushes its refresh's views again, temperature included.
            Sites.settle();
            // Each round serves temperature i, so a stale view would still show the previous
            // round's value; 600 seconds ago shows as "10 perce".
            temperature(String.valueOf(i), "80", 600);
            app.sendBroadcast(new Intent(actions[i]));
            for (int id : ids) {
                awaitText(id, R.id.temp_text, i + "°C");
                assertEquals("10 perce", text(id, R.id.frissitve));
            }
        }
        // Three refreshes must leave no extra live network dispatcher threads.
        assertEquals(dispatchers, Sites.dispatchers());

        // A refresh whose requests fail keeps the shown data, also where the host rebuilds its views.
        Sites.settle();
        // When the host rebuilds its views on every update, a refresh that pushed only partial
        // views would erase what is shown.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        Sites.delete(TEMP);
        Sites.delete("zalvoto.hu/zalvoto-app.php");
        app.sendBroadcast(new Intent(actions[0]));
        Sites.settle();
        // 2 is the value served in the loop's last round, which is still on screen after the
        // failed refresh.
        assertEquals("2°C", text(ids[0], R.id.temp_text));
        assertEquals("Kedd\nreggel\n3°c", text(ids[0], R.id.elso_nap_szak));
    }

    @Test
    public void nextAlarmRollsAPassedSlotToTomorrow() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 1);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // A slot that fell yesterday comes back one day later, today; a slot still ahead,
        // tomorrow, comes back unchanged.
        assertEquals(today.getTimeInMillis(), MyWidget.getNextAlarmMillis(yesterday, 12));
        assertEquals(tomorrow.getTimeInMillis(), MyWidget.getNextAlarmMillis(tomorrow, 12));
    }

    @Test
    public void dayNamesCoverEveryWeekdayAndFallBackOutsideThem() {
        // Indices 1 to 7 follow Calendar.DAY_OF_WEEK, where SUNDAY is 1; 0 and 8 fall outside the
        // week and give the error text.
        String[] names = {"Hibás dátum", "Vas", "Hét", "Kedd", "Sze", "Csüt", "Pén", "Szo", "Hibás dátum"};
        for (int day = 0; day < names.length; day++) {
            assertEquals(names[day], MyWidget.getDayName(day));
        }
    }
}
