/*
 * Shows weather for a chosen station. onCreate fetches the station list into cityEntries and the
 * spinner. Each spinner selection stores the choice, broadcasts a widget update and fetches that
 * station's current readings through getCityUrl and showCurrentWeather. loadForecast fills three
 * period slots, three day slots and two text forecasts. Every request goes through the single
 * requestQueue, which is created in onCreate, so onCreate must run before onResume or a refresh
 * gesture calls loadForecast. Volley listeners write their results straight into views looked up
 * by id, and network failures replace the current-weather text with the R.string.internet message.
 */
package zalvoto.app;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.defaults.CityDefaults;
import app.weather.CityEntry;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the wind and humidity lines. Every failed request of this screen also writes the
     * R.string.internet message here.
     */
    public TextView currentWeatherText;
    /**
     * Filled by the station-list response in onCreate, pairing each decoded name with its data
     * file name. getCityUrl searches it by name.
     */
    public final ArrayList<CityEntry> cityEntries = new ArrayList<>();
    /**
     * Shows the same names in the same order as cityEntries. Selecting one triggers the listener
     * installed in onResume.
     */
    public Spinner citySpinner;
    /**
     * Both listeners of the forecast request turn its indicator off, whether the request succeeds,
     * fails to parse or fails on the network.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * Carries every request of this screen. Made in onCreate and stopped in onDestroy.
     */
    public RequestQueue requestQueue;

    // Builds the data URL of the station with the given name; the last matching entry wins
    public static String getCityUrl(MainActivity activity, String cityName) {
        // Stays empty when no entry matches, including before the station list has arrived.
        // cityName must not be null, because equals is called on it.
        String url = "";
        for (int i = 0; i < activity.cityEntries.size(); i++) {
            if (cityName.equals(activity.cityEntries.get(i).name)) {
                // The entry's jsonFile is appended as is to a fixed base path, so it has to be a
                // name relative to that path.
                url = new StringBuilder("https://weather.example/sites/weather.example/files/")
                        .append(activity.cityEntries.get(i).jsonFile).toString();
            }
        }
        return url;
    }

    public static void showCurrentWeather(MainActivity activity, String response) {
        TextView tempText = activity.findViewById(R.id.temp);
        try {
            // Logs the raw body at error level on every call.
            Log.e("response", response);
            JSONObject current = new JSONObject(response);
            // getString throws JSONException when a key is absent. All four reads come before any
            // setText, so the catch below leaves both views unchanged.
            String temp = current.getString("temp");
            String hum = current.getString("hum");
            String windDir = current.getString("winddir");
            String windStrength = current.getString("windstrength");
            String tempLabel;
            // A humidity value that reads as the text null replaces every value with dashes: wind,
            // humidity and temperature, even when those were present.
            if (!hum.equals("null")) {
                activity.currentWeatherText.setText("Szél: " + windDir + ", " + windStrength + " km/óra\nPáratartalom: "
                        + hum + "%");
                tempLabel = temp + "°C";
            } else {
                activity.currentWeatherText.setText("Szél: -, - km/óra\n Páratartalom: -%");
                tempLabel = "-°C";
            }
            tempText.setText(tempLabel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Maps Calendar.DAY_OF_WEEK to the Hungarian day name
    public static String getDayName(MainActivity activity, int dayOfWeek) {
        String name;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                name = "Vasárnap";
                break;
            case Calendar.MONDAY:
                name = "Hétfő";
                break;
            case Calendar.TUESDAY:
                name = "Kedd";
                break;
            case Calendar.WEDNESDAY:
                name = "Szerda";
                break;
            case Calendar.THURSDAY:
                name = "Csütörtök";
                break;
            case Calendar.FRIDAY:
                name = "Péntek";
                break;
            case Calendar.SATURDAY:
                name = "Szombat";
                break;
            default:
                name = "Hibás dátum";
                break;
        }
        return name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        ImageView developerLogo = findViewById(R.id.infornax_logo);

        currentWeatherText = findViewById(R.id.aktualis_text);
        refreshLayout = findViewById(R.id.refresh);
        // Each pull-to-refresh gesture reruns loadForecast through RefreshListener.
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        // requireNonNull throws if the theme provides no action bar, so this screen needs one in
        // order to hide it.
        Objects.requireNonNull(getSupportActionBar()).hide();

        ImageView associationLogo = findViewById(R.id.logo);
        // Each of the three click targets opens an external page with an implicit browsable VIEW
        // intent. startActivity throws ActivityNotFoundException when no app can handle it.
        developerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.developer.example"));
                startActivity(intent);

            }
        });

        // The association logo and the egyesulet_name text open the same page.
        associationLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.weather.example"));
                startActivity(intent);
            }
        });

        TextView egyesulet_name = findViewById(R.id.egyesulet_name);
        egyesulet_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.weather.example"));
                startActivity(intent);
            }
        });

        citySpinner = findViewById(R.id.varos_spinner);
        // Runs once per activity creation. The body must be a JSON array of objects, each with
        // name and json string fields.
        StringRequest cityRequest = new StringRequest(
                Request.Method.GET,
                "https://weather.example/sites/weather.example/files/stations.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray cities = new JSONArray(response);
                            ArrayList<String> cityNames = new ArrayList<>();
                            for (int i = 0; i < cities.length(); i++) {
                                // The element is cast to JSONObject, so a non-object element
                                // throws ClassCastException, which the JSONException handler does
                                // not catch.
                                String name = ((JSONObject) cities.get(i)).getString("name");
                                String json_file_name = ((JSONObject) cities.get(i)).getString("json");
                                // Turns each char back into one byte under ISO-8859-1 and reads
                                // those bytes as UTF-8. This repairs UTF-8 text that was decoded
                                // as Latin-1: é sent as bytes C3 A9 and read as the two chars Ã©
                                // becomes é again.
                                name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                                cityNames.add(name);
                                // Entries are appended in array order, so they match cityNames
                                // index for index. A duplicate name gets two entries, and
                                // getCityUrl then uses the later one.
                                cityEntries.add(new CityEntry(name, json_file_name));
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    MainActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    cityNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // The spinner first gets items here, after the response arrives; until
                            // then getSelectedItem returns null.
                            citySpinner.setAdapter(adapter);
                            // Preselects the stored city. The listener installed in onResume
                            // receives this selection, loads that station's current weather and
                            // rebroadcasts the choice.
                            citySpinner.setSelection(adapter.getPosition(CityDefaults.selectedCity));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        currentWeatherText.setText(getString(R.string.internet));
                    }
                }
        );
        // A single attempt with a 10000 ms timeout and zero retries, so a slow or failed request
        // reaches the error listener once. The other two requests use the same policy.
        cityRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Created after the request is built but before it is added. loadForecast and the spinner
        // listener reuse this queue, so they rely on onCreate having run.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(cityRequest);
    }

    /**
     * Runs on every onResume and every refresh gesture. Each call looks up the views again and
     * queues one request whose response overwrites all forecast views.
     */
    public final void loadForecast() {
        StringRequest request;

        TextView szerzo_kozeli = findViewById(R.id.szerzo_kozeli);
        TextView szerzo_tavoli = findViewById(R.id.szerzo_tavoli);
        TextView kozeli_text_tittle = findViewById(R.id.kozeli_text_tittle);
        TextView kozeli_text = findViewById(R.id.kozeli_text);
        TextView tavoli_text_tittle = findViewById(R.id.tavoli_text_tittle);
        TextView tavoli_text = findViewById(R.id.tavoli_text);

        // Each group below lists the first, second and third slot in that order. Index i in the
        // response handler picks the slot, so every group holds exactly three views.
        ArrayList<TextView> napszaki_napnev = new ArrayList<>();
        napszaki_napnev.add((TextView) findViewById(R.id.elso_napszaki_nap_nev));
        napszaki_napnev.add((TextView) findViewById(R.id.masodik_napszaki_nap_nev));
        napszaki_napnev.add((TextView) findViewById(R.id.harmadik_napszaki_nap_nev));

        ArrayList<TextView> napszaki_napszaknev = new ArrayList<>();
        napszaki_napszaknev.add((TextView) findViewById(R.id.elso_napszaki_napszak_nev));
        napszaki_napszaknev.add((TextView) findViewById(R.id.masodik_napszaki_napszak_nev));
        napszaki_napszaknev.add((TextView) findViewById(R.id.harmadik_napszaki_napszak_nev));

        ArrayList<TextView> napszaki_homerseklet = new ArrayList<>();
        napszaki_homerseklet.add((TextView) findViewById(R.id.elso_napszaki_homerseklet));
        napszaki_homerseklet.add((TextView) findViewById(R.id.masodik_napszaki_homerseklet));
        napszaki_homerseklet.add((TextView) findViewById(R.id.harmadik_napszaki_homerseklet));

        ArrayList<ImageView> napszaki_felhozet = new ArrayList<>();
        napszaki_felhozet.add((ImageView) findViewById(R.id.elso_napszaki_felhozet));
        napszaki_felhozet.add((ImageView) findViewById(R.id.masodik_napszaki_felhozet));
        napszaki_felhozet.add((ImageView) findViewById(R.id.harmadik_napszaki_felhozet));

        ArrayList<ImageView> napszaki_szel = new ArrayList<>();
        napszaki_szel.add((ImageView) findViewById(R.id.elso_napszaki_szel));
        napszaki_szel.add((ImageView) findViewById(R.id.masodik_napszaki_szel));
        napszaki_szel.add((ImageView) findViewById(R.id.harmadik_napszaki_szel));

        ArrayList<TextView> napi_napok = new ArrayList<>();
        napi_napok.add((TextView) findViewById(R.id.elso_nap_nev));
        napi_napok.add((TextView) findViewById(R.id.masodik_nap_nev));
        napi_napok.add((TextView) findViewById(R.id.harmadik_nap_nev));

        ArrayList<TextView> napi_minimumok = new ArrayList<>();
        napi_minimumok.add((TextView) findViewById(R.id.elso_nap_min_homerseklet));
        napi_minimumok.add((TextView) findViewById(R.id.masodik_nap_min_homerseklet));
        napi_minimumok.add((TextView) findViewById(R.id.harmadik_nap_min_homerseklet));

        ArrayList<TextView> napi_maximumok = new ArrayList<>();
        napi_maximumok.add((TextView) findViewById(R.id.elso_nap_max_homerseklet));
        napi_maximumok.add((TextView) findViewById(R.id.masodik_nap_max_homerseklet));
        napi_maximumok.add((TextView) findViewById(R.id.harmadik_nap_max_homerseklet));

        ArrayList<ImageView> napi_felhozet = new ArrayList<>();
        napi_felhozet.add((ImageView) findViewById(R.id.elso_nap_felhozet));
        napi_felhozet.add((ImageView) findViewById(R.id.masodik_nap_felhozet));
        napi_felhozet.add((ImageView) findViewById(R.id.harmadik_nap_felhozet));

        ArrayList<ImageView> napi_szel = new ArrayList<>();
        napi_szel.add((ImageView) findViewById(R.id.elso_nap_szel));
        napi_szel.add((ImageView) findViewById(R.id.masodik_napi_szel));
        napi_szel.add((ImageView) findViewById(R.id.harmadik_nap_szel));

        // The URL takes no input from the spinner, so the forecast is the same whichever station
        // is selected.
        request = new StringRequest(
                Request.Method.GET,
                "https://weather.example/forecast-app.php",
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject forecast = new JSONObject(response);

                            int i;
                            // napszakok maps each day key to an object of named periods. The
                            // periods of all days share one counter i, so slots fill across day
                            // boundaries.
                            JSONObject periods = forecast.getJSONObject("napszakok");

                            i = 0;

                            // Slots fill in the order keys() yields them. The response may hold at
                            // most three periods in total: a fourth makes get(i) throw
                            // IndexOutOfBoundsException, which neither catch handles.
                            Iterator<String> iterator = periods.keys();
                            while (iterator.hasNext()) {
                                String day = iterator.next();
                                JSONObject napszakok = periods.getJSONObject(day);

                                Iterator<String> iterator2 = napszakok.keys();

                                while (iterator2.hasNext()) {
                                    String napszak = iterator2.next();
                                    JSONObject data = napszakok.getJSONObject(napszak);
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    String yourRegex = "\\d{4}-\\d{2}-\\d{2}";
                                    Pattern pattern = Pattern.compile(yourRegex);
                                    // A key that is not four, two and two digits joined by hyphens
                                    // blanks the slot instead of reaching format.parse.
                                    Matcher matcher = pattern.matcher(day);
                                    if (matcher.matches()) {
                                        Date date = format.parse(day);
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(date);
                                        // The day of week of the parsed date, in the default time
                                        // zone, selects the name through getDayName.
                                        int d = c.get(Calendar.DAY_OF_WEEK);

                                        napszaki_napnev.get(i).setText(getDayName(MainActivity.this, d));
                                        // Visibility is restored here because the else branch may
                                        // have hidden these images on an earlier call.
                                        napszaki_felhozet.get(i).setVisibility(View.VISIBLE);
                                        napszaki_szel.get(i).setVisibility(View.VISIBLE);

                                        // The period's own key is shown as its label.
                                        napszaki_napszaknev.get(i).setText(napszak);

                                        // T is read with getInt, so a fractional value loses its
                                        // fraction: 12.7 shows as 12°C.
                                        String t = data.getInt("T") + "°C";
                                        napszaki_homerseklet.get(i).setText(t);

                                        String felh = data.getString("felhozet");
                                        int felhopresent;
                                        // Only the text before the first dot names the drawable,
                                        // so a value cloudy.png looks up the drawable cloudy.
                                        // getIdentifier returns 0 when no drawable has that name.
                                        felh = felh.split("\\.")[0];
                                        Context context = napszaki_felhozet.get(i).getContext();
                                        felhopresent = context.getResources().getIdentifier(felh, "drawable", context.getPackageName());
                                        napszaki_felhozet.get(i).setImageResource(felhopresent);

                                        String szel = data.getString("szel");
                                        int szel_present;
                                        szel = szel.split("\\.")[0];
                                        context = napszaki_szel.get(i).getContext();
                                        szel_present = context.getResources().getIdentifier(szel, "drawable", context.getPackageName());
                                        napszaki_szel.get(i).setImageResource(szel_present);
                                    } else {
                                        napszaki_napnev.get(i).setText("");
                                        napszaki_napszaknev.get(i).setText("");
                                        napszaki_homerseklet.get(i).setText("");
                                        napszaki_felhozet.get(i).setVisibility(View.INVISIBLE);
                                        napszaki_szel.get(i).setVisibility(View.INVISIBLE);
                                    }
                                    // Advances for every period, whether blanked or not, so a
                                    // blank still uses up a slot.
                                    i++;
                                }
                            }

                            // napok maps day keys directly to their data. It has its own counter,
                            // reset to 0, and the same limit of three entries.
                            JSONObject days = forecast.getJSONObject("napok");
                            i = 0;
                            iterator = days.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                String yourRegex = "\\d{4}-\\d{2}-\\d{2}";
                                Pattern pattern = Pattern.compile(yourRegex);
                                Matcher matcher = pattern.matcher(key);
                                if (matcher.matches()) {
                                    Date date = format.parse(key);
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(date);
                                    int d = c.get(Calendar.DAY_OF_WEEK);

                                    napi_napok.get(i).setText(getDayName(MainActivity.this, d));
                                    napi_felhozet.get(i).setVisibility(View.VISIBLE);
                                    napi_szel.get(i).setVisibility(View.VISIBLE);

                                    JSONObject data = days.getJSONObject(key);
                                    // Tmax and Tmin are read with getString, unlike the period T,
                                    // so any fraction is shown as sent.
                                    String tmax = data.getString("Tmax");
                                    String tmin = data.getString("Tmin");
                                    String felh = data.getString("felhozet");
                                    int felhopresent;
                                    felh = felh.split("\\.")[0];
                                    String szel = data.getString("szel");
                                    szel = szel.split("\\.")[0];

                                    tmin += "°C";
                                    napi_minimumok.get(i).setText(tmin);

                                    tmax += "°C";
                                    napi_maximumok.get(i).setText(tmax);

                                    // Drawable ids are resolved through this view's context, which
                                    // belongs to the same activity as the daily views.
                                    Context c1 = napszaki_felhozet.get(i).getContext();
                                    felhopresent = c1.getResources().getIdentifier(felh, "drawable", c1.getPackageName());
                                    napi_felhozet.get(i).setImageResource(felhopresent);

                                    c1 = napszaki_szel.get(i).getContext();
                                    int szel_present_id;
                                    szel_present_id = c1.getResources().getIdentifier(szel, "drawable", c1.getPackageName());
                                    napi_szel.get(i).setImageResource(szel_present_id);
                                } else {
                                    // Unlike a blanked period slot, a non-date day key shows
                                    // dashes for both temperatures.
                                    napi_napok.get(i).setText("");
                                    napi_minimumok.get(i).setText("-°C");
                                    napi_maximumok.get(i).setText("-°C");
                                    napi_felhozet.get(i).setVisibility(View.INVISIBLE);
                                    napi_szel.get(i).setVisibility(View.INVISIBLE);
                                }
                                i++;
                            }

                            // elorejelzes holds title, body, author and changed strings. The same
                            // four fields are read from tavoli_elorejelzes below.
                            JSONObject one_week_forecast = forecast.getJSONObject("elorejelzes");
                            String title = one_week_forecast.getString("title");
                            kozeli_text_tittle.setText(title);
                            // Empty lines after the first are dropped. A body of a, an empty line
                            // and b splits into three parts and is shown as a and b on two lines.
                            // The first part is kept even when it is empty, and split already
                            // discards trailing empty strings.
                            String parts[] = one_week_forecast.getString("body").split("\n");
                            StringBuilder text = new StringBuilder(parts[0]);
                            for (int j = 1; j < parts.length; j++) {
                                if (!parts[j].equals("")) {
                                    text.append("\n").append(parts[j]);
                                }
                            }
                            kozeli_text.setText(text.toString());

                            JSONObject long_forecast = forecast.getJSONObject("tavoli_elorejelzes");
                            title = long_forecast.getString("title");
                            // Cleaned the same way as the near-term body, and shown after its
                            // title view is filled.
                            String body = long_forecast.getString("body");
                            String[] body_parts = body.split("\n");
                            StringBuilder long_forecast_body = new StringBuilder(body_parts[0]);
                            for (int j = 1; j < body_parts.length; j++) {
                                if (!body_parts[j].equals("")) {
                                    long_forecast_body.append("\n").append(body_parts[j]);
                                }
                            }
                            tavoli_text.setText(long_forecast_body.toString());
                            tavoli_text_tittle.setText(title);

                            String kozeli_elorejelzes_szerzo = one_week_forecast.getString("author");
                            String tavoli_elorejelzes_valtozas_datuma = long_forecast.getString("changed");
                            String tavoli_elorejelzes_szerzo = long_forecast.getString("author");
                            String kozeli_elorejelzes_valtozas_datuma = one_week_forecast.getString("changed");

                            // changed must parse as yyyy-MM-dd HH:mm:ss. Otherwise ParseException
                            // skips both author lines and the date-format toast appears.
                            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = isoFormat.parse(kozeli_elorejelzes_valtozas_datuma);

                            Date todayDate = new Date();
                            String today, changedDay;
                            DateFormat formatter, formatter2;

                            // Only the two-digit day of month is compared with today's. A change
                            // on day 07 gets the "ma" (today) label whenever today is also the
                            // 7th, and any other day gets the "tegnap" (yesterday) label.
                            formatter = new SimpleDateFormat("dd");
                            formatter2 = new SimpleDateFormat("HH:mm");
                            today = formatter.format(todayDate);
                            changedDay = formatter.format(date);
                            String time = formatter2.format(date);

                            if (changedDay.equals(today)) {
                                // The line reads as the label, the HH:mm time of the change, a
                                // bar, and the author.
                                szerzo_kozeli.setText(new StringBuilder().append("ma, ").append(time).append(" | ").append(kozeli_elorejelzes_szerzo).toString());
                            } else {
                                szerzo_kozeli.setText(new StringBuilder().append("tegnap, ").append(time).append(" | ").append(kozeli_elorejelzes_szerzo).toString());
                            }

                            // The long-range forecast's change time goes through the same
                            // day-of-month comparison as the near-term one.
                            date = isoFormat.parse(tavoli_elorejelzes_valtozas_datuma);
                            changedDay = formatter.format(date);
                            time = formatter2.format(date);
                            if (changedDay.equals(today)) {
                                szerzo_tavoli.setText(new StringBuilder().append("ma, ").append(time).append(" | ").append(tavoli_elorejelzes_szerzo).toString());
                            } else {
                                szerzo_tavoli.setText(new StringBuilder().append("tegnap, ").append(time).append(" | ").append(tavoli_elorejelzes_szerzo).toString());
                            }

                        } catch (JSONException e) {
                            // A JSON problem stops the handler where it occurs. Slots already
                            // written keep their new values, and a toast reports the error.
                            Toast.makeText(MainActivity.this, "Hibás json", Toast.LENGTH_LONG).show();
                        } catch (ParseException ex) {
                            Toast.makeText(MainActivity.this, "Hibás dátumformátum", Toast.LENGTH_LONG).show();
                        }
                        // Runs after either catch, so the refresh indicator stops on malformed
                        // data too.
                        refreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure stops the indicator as well but leaves the forecast
                        // views as they were.
                        currentWeatherText.setText(getString(R.string.internet));
                        refreshLayout.setRefreshing(false);
                    }
                }
        );

        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the forecast every time the screen returns to the foreground, not only on first
        // start.
        loadForecast();
        // Installed anew on each resume. It fires for the preselection made in onCreate's response
        // and for every later choice.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs before the weather request is queued, so CityDefaults already holds the new
                // name.
                broadcastCityChange();

                StringRequest cityRequest;

                cityRequest = new StringRequest(
                        Request.Method.GET,
                        getCityUrl(MainActivity.this, (String) citySpinner.getSelectedItem()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                showCurrentWeather(MainActivity.this, response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                currentWeatherText.setText(getString(R.string.internet));
                            }
                        }
                );
                cityRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(cityRequest);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that no further requests are processed for this
        // activity.
        requestQueue.stop();
        super.onDestroy();
    }

    // Stores the selected city and asks the widgets to update
    public void broadcastCityChange() {
        // Reads the spinner, so it has to run after the adapter is set. A null item would be
        // stored and broadcast as is.
        String selectedItem = (String) citySpinner.getSelectedItem();
        Intent intent = new Intent();
        // Uses the standard app-widget update action, and the chosen name travels as the extra
        // varos.
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("varos", selectedItem);
        // onCreate preselects the spinner from this static field, so the choice survives
        // recreation of the activity within the same process.
        CityDefaults.selectedCity = selectedItem;
        sendBroadcast(intent);
    }
}
