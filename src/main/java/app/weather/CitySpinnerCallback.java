package app.weather;

import android.widget.ArrayAdapter;

import b.a.b.p;
import b.b.a.a.a_2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvoto.app.MainActivity;

/**
 * Builds the city spinner from a JSON array whose items each carry a "name" and a "json" field.
 */
public class CitySpinnerCallback implements p.b_2 {
    public final MainActivity.RefreshListener activity;

    public CitySpinnerCallback(MainActivity.RefreshListener activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        String responseString = (String) response;

        try {
            JSONArray myCities = new JSONArray(responseString);
            List<String> spinArray = new ArrayList<>();

            for (int i = 0; i < myCities.length(); i++) {
                // Re-decode the ISO-8859-1 bytes of the name as UTF-8
                String cityName = new String(
                        ((JSONObject) myCities.get(i)).getString("name")
                                .getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8);

                String cityUrl = ((JSONObject) myCities.get(i)).getString("json");

                spinArray.add(cityName);
                // cityEntries grows in the same order as spinArray, so a spinner position also
                // indexes the matching CityEntry.
                activity.mainActivity.cityEntries.add(new CityEntry(cityName, cityUrl));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity.mainActivity, android.R.layout.simple_spinner_item, spinArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.mainActivity.citySpinner.setAdapter(adapter);
            // getPosition returns -1 when the name is not among the loaded entries.
            activity.mainActivity.citySpinner.setSelection(adapter.getPosition(a_2.a_4));
        } catch (JSONException e) {
            // On malformed JSON the spinner keeps its old adapter, but entries added before the
            // failing item stay in cityEntries.
            e.printStackTrace();
        }
    }
}
