/*
 * Keeps the home-screen weather widgets refreshed. The scheduled alarm, time zone change and clock
 * change broadcasts all lead to onUpdate, and so does a tap on the refresh views, which sends a
 * standard update broadcast. For each widget, onUpdate builds views, queues a forecast request and
 * a temperature request on one shared Volley queue, and attaches click actions. Callbacks fill the
 * views when the responses arrive. onUpdate then sets an alarm for the nearest of 6:00, 12:00 or
 * 18:00, and that alarm starts the next cycle.
 */
package zalvoto.app;

import com.android.volley.toolbox.Volley;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import app.weather.ErrorLogCallback;
import app.weather.ForecastWidgetCallback;
import app.weather.NoOpErrorCallback;
import app.weather.WidgetTempCallback;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
@SuppressWarnings("ALL")
public class MyWidget extends AppWidgetProvider
{

    /**
     * Used as the request code and as the flags of every PendingIntent here, so each intent of the
     * same kind maps to one reused PendingIntent.
     */
    public static final int ZERO = 0;

    /**
     * Carries the requests of every refresh, so that a refresh starts no new dispatcher threads.
     */
    private static RequestQueue requestQueue;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        // The three actions share one body, because nothing breaks between them; the superclass
        // then still handles standard widget broadcasts, such as the refresh tap's update.
        switch (intent.getAction()) {
            case "zalvoto.app.SCHEDULED_UPDATE":
            case "android.intent.action.TIMEZONE_CHANGED":
            case "android.intent.action.TIME_SET":
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, MyWidget.class);
                onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
        }
        super.onReceive(context, intent);
    }


    /**
     * Receives the full id array as well as the single id, so the refresh intent and the partial
     * update cover every widget, not only appWidgetId.
     */
    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final int[] appWidgetIds)
    {
        // Created lazily on the first refresh and kept in the static field while the process
        // lives.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 402);


        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_widget);

        // Built in first, second, third order, matching the image id list below; both lists go
        // together into ForecastWidgetCallback.
        final ArrayList <Integer> forecast_TextView_IDs = new ArrayList <Integer> ();
        forecast_TextView_IDs.add(R.id.elso_nap_szak);
        forecast_TextView_IDs.add(R.id.masodik_nap_szak);
        forecast_TextView_IDs.add(R.id.harmadik_nap_szak);



        final ArrayList <Integer> forecast_Image_IDs = new ArrayList <Integer> ();
        forecast_Image_IDs.add(R.id.elso_nap_szak_kep);
        forecast_Image_IDs.add(R.id.masodik_nap_szak_kep);
        forecast_Image_IDs.add(R.id.harmadik_nap_szak_kep);


                StringRequest forecastRequest = new StringRequest(Request.Method.GET,"https://zalvoto.hu/zalvoto-app.php",

                        new ForecastWidgetCallback(views, forecast_TextView_IDs, context, forecast_Image_IDs, appWidgetManager, appWidgetId),
                        new ErrorLogCallback()
                );


                // A 20 second timeout with zero retries, so the backoff multiplier never applies
                // and a failed request just waits for the next refresh.
                forecastRequest .setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // The response arrives after this method returns; the callback writes into the
                // same views object that gets the click intents below.
                requestQueue.add(forecastRequest );


                // Failures of this request are handed to NoOpErrorCallback rather than
                // ErrorLogCallback.
                StringRequest temperatureRequest = new StringRequest(Request.Method.GET,"https://zalvoto.hu/sites/zalvoto.hu/files/veszprem.json",
                        new WidgetTempCallback(views, appWidgetManager, appWidgetId)
                        ,
                        new NoOpErrorCallback()
                );


// Add the request to the RequestQueue.
                temperatureRequest .setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(temperatureRequest );



        // Opens MainActivity when the widget body is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ZERO,
                new Intent(context, MainActivity.class), ZERO);


        // Targets this provider with the standard update action. FLAG_UPDATE_CURRENT replaces the
        // extras of the matching PendingIntent, so it always carries the latest id array.
        Intent intent = new Intent(context, MyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(
                context, ZERO, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Add the listeners to the views that the callbacks fill, so the views they push keep them
        RemoteViews action = views;
        action.setOnClickPendingIntent(R.id.refresh_view, pendingUpdate);
        action.setOnClickPendingIntent(R.id.frissitve, pendingUpdate);
        action.setOnClickPendingIntent(R.id.my_widget, pendingIntent);


        // Merged into what the widgets show, so a refresh whose requests fail keeps the shown data
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, action);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, action.getLayoutId());

    }


    /**
     * Every call also replaces the pending alarm, because set with an equal PendingIntent
     * overrides the earlier one.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds)
        {
            updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetIds);
        }
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // This action is caught in onReceive, which calls onUpdate again and closes the scheduling
        // loop.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, MyWidget.class).setAction( "zalvoto.app.SCHEDULED_UPDATE"), 0);
        Calendar now = Calendar.getInstance();
        // The earliest of the three slots wins. At 13:30, 6:00:01 and 12:00:01 move to tomorrow
        // and 18:00:01 is today, so 18:00:01 today is chosen.
        long triggerAtMillis = Math.min(getNextAlarmMillis(now, 6), Math.min(getNextAlarmMillis(now, 12), getNextAlarmMillis(now, 18)));
        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        manager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);


    }

    /**
     * Builds the time from the current clock rather than from cal, and compares only against cal.
     * A time equal to cal is not before it, so it stays on today.
     */
    public static long getNextAlarmMillis(Calendar cal, int hour) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        // One second past the hour. An alarm firing at the exact hour then gets that slot pushed
        // to tomorrow.
        next.set(Calendar.SECOND, 1);
        next.set(Calendar.MILLISECOND, 0);

        if (next.before(cal)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }

    /**
     * Maps a Calendar day-of-week constant (SUNDAY 1 to SATURDAY 7) to a short label; any other
     * value gets the error label.
     */
    public static String getDayName(int i) {

        String masikspriodnev;

        switch (i)
        {
            case Calendar.MONDAY :  masikspriodnev = "Hét";
                break;
            case Calendar.TUESDAY : masikspriodnev = "Kedd";
                break;
            case Calendar.WEDNESDAY : masikspriodnev = "Sze";
                break;
            case Calendar.THURSDAY : masikspriodnev = "Csüt";
                break;
            case Calendar.FRIDAY : masikspriodnev = "Pén";
                break;
            case Calendar.SATURDAY : masikspriodnev = "Szo";
                break;
            case Calendar.SUNDAY : masikspriodnev = "Vas";
                break;
            default: masikspriodnev = "Hibás dátum";

        }
        return masikspriodnev;
    }



    /**
     * Defers entirely to the base class.
     */
    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }



    /**
     * Defers entirely to the base class.
     */
    @Override
    public void onEnabled(Context context)
    {


        super.onEnabled(context);
    }

}
