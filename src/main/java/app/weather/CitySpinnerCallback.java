/*
 * Fills the main activity's city spinner from a JSON array of city objects. Each element's name
 * goes into the spinner's string list and, together with its json field, into a CityEntry appended
 * to the activity's cityEntries, so both get names in array order. The spinner then gets a new
 * adapter and selects CityDefaults.selectedCity.
 */
package app.weather;

import android.widget.ArrayAdapter;

import com.android.volley.Response;
import app.defaults.CityDefaults;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoto.app.RefreshListener;

public class CitySpinnerCallback implements Response.Listener<String> {
    public final RefreshListener activity;

    public CitySpinnerCallback(RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray myCities = new JSONArray(response);
            List<String> spinArray = new ArrayList<>();

            // Example: a name whose UTF-8 bytes C3 A9 were read as Latin-1 shows as two
            // characters; getBytes(ISO_8859_1) gives back C3 A9, and decoding them as UTF-8 yields
            // é.
            for (int i = 0; i < myCities.length(); i++) {
                // Re-decode the ISO-8859-1 bytes of the name as UTF-8
                String cityName = new String(
                        ((JSONObject) myCities.get(i)).getString("name")
                                .getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8);

                String cityUrl = ((JSONObject) myCities.get(i)).getString("json");

                spinArray.add(cityName);
                activity.mainActivity.cityEntries.add(new CityEntry(cityName, cityUrl));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity.mainActivity, android.R.layout.simple_spinner_item, spinArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.mainActivity.citySpinner.setAdapter(adapter);
            activity.mainActivity.citySpinner.setSelection(adapter.getPosition(CityDefaults.selectedCity));
        } catch (JSONException e) {
            // A malformed element ends the loop, and entries already appended stay in cityEntries,
            // but the spinner keeps its old adapter.
            e.printStackTrace();
        }
    }
}
