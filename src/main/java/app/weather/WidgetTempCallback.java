/*
 * Shows the latest temperature on a widget, along with the time since its reading, from a JSON
 * object with temp, last and hum fields. The whole response is logged first. The views are pushed
 * to the widget at the end, also after a JSONException, carrying whatever text was set by then.
 */
package app.weather;

import android.appwidget.AppWidgetManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import zalvoto.app.R;

public final class WidgetTempCallback implements Response.Listener<String> {
    public final RemoteViews views;
    public final AppWidgetManager manager;
    public final int widgetId;

    public WidgetTempCallback(RemoteViews views, AppWidgetManager manager, int widgetId) {
        this.views = views;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    public void onResponse(String response) {
        Log.e("response", response);
        try {
            JSONObject tempJson = new JSONObject(response);
            String temps = tempJson.getString("temp");
            String datetemp = tempJson.getString("last");
            String hum = tempJson.getString("hum");
            // A hum equal to the text null makes both fields show dashes instead of values.
            if (hum.equals("null")) {
                views.setTextViewText(R.id.temp_text, "- \u00b0C");
                views.setTextViewText(R.id.frissitve, "- perce");
            } else {
                // last is read as Unix seconds. With 4500 s elapsed, diffInMin is 75 and
                // diffInHour is 1, which gives 1 óra 15 perce, while 2700 s gives 45 perce.
                long lastUtcSeconds = Long.parseLong(datetemp);
                long nowUtcTimestamp = System.currentTimeMillis() / 1000L;
                long difference = nowUtcTimestamp - lastUtcSeconds;
                long diffInMin = difference / 60;
                long diffInHour = diffInMin / 60;
                views.setTextViewText(R.id.temp_text, temps + "\u00b0C");
                String formatDate = diffInHour == 0 ? diffInMin + " perce" : diffInHour + " \u00f3ra " + (diffInMin - diffInHour * 60) + " perce";
                views.setTextViewText(R.id.frissitve, formatDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.updateAppWidget(widgetId, views);
    }
}
