/*
 * Fills a home-screen widget's forecast slots from a JSON response whose napszakok object maps
 * date keys to objects keyed by period. Periods are visited day by day, in the order keys() yields
 * them, and each one takes the next slot at the same position in textViewIds and imageViewIds. The
 * shared views are pushed to the widget after each day.
 */
package app.weather;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zalvoto.app.MyWidget;

public final class ForecastWidgetCallback implements Response.Listener<String> {

    public final RemoteViews views;
    public final ArrayList<Integer> textViewIds;
    public final Context context;
    public final ArrayList<Integer> imageViewIds;
    public final AppWidgetManager manager;
    public final int widgetId;

    public ForecastWidgetCallback(RemoteViews views, ArrayList<Integer> textViewIds,
                                  Context context, ArrayList<Integer> imageViewIds,
                                  AppWidgetManager manager, int widgetId) {
        this.views = views;
        this.textViewIds = textViewIds;
        this.context = context;
        this.imageViewIds = imageViewIds;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    public void onResponse(String response) {
        // Counts filled slots across all days, so the n-th period overall lands in the n-th text
        // view and image view.
        int index;
        try {
            index = 0;
            JSONObject jObject = new JSONObject(response);
            JSONObject myNapszak = jObject.getJSONObject("napszakok");
            for (Iterator<String> days = myNapszak.keys(); days.hasNext(); ) {
                String day = days.next();
                JSONObject myNapszakItem = myNapszak.getJSONObject(day);

                for (Iterator<String> periods = myNapszakItem.keys(); periods.hasNext(); ) {
                    String period = periods.next();
                    JSONObject periodData = myNapszakItem.getJSONObject(period);

                    // The day key must match yyyy-MM-dd, or parse throws ParseException, which
                    // ends the whole loop; only days already pushed stay on the widget.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = format.parse(day);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    int temp = periodData.getInt("T");
                    // The text has three lines: weekday, label and temperature. Reggel maps to
                    // reggel, Délután to du and Este to este, and any other period gives an empty
                    // line, so a T of 12 under Este reads as weekday, este, 12°c.
                    views.setTextViewText(textViewIds.get(index),
                            MyWidget.getDayName(calendar.get(Calendar.DAY_OF_WEEK)) + "\n" +
                                    (period.equals("Reggel") ? "reggel" :
                                            period.equals("D\u00e9lut\u00e1n") ? "du" :
                                                    period.equals("Este") ? "este" : "") + "\n" +
                                    temp + "\u00b0c");
                    // Only the part before the first dot names the drawable, so a value shaped
                    // like name.ext looks up name, and getIdentifier returns 0 when no drawable
                    // has that name.
                    String[] parts = periodData.getString("felhozet").split("\\.");
                    String felhozet = parts[0];
                    int resID = context.getResources().getIdentifier(felhozet, "drawable", context.getPackageName());
                    views.setImageViewResource(imageViewIds.get(index), resID);
                    index++;
                }

                // Push the views after each day's entries
                manager.updateAppWidget(widgetId, views);
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }
}
