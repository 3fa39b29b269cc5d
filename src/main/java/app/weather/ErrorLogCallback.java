/*
 * Volley error listener that only writes the error's text to the log, under the tag error.
 */
package app.weather;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorLogCallback implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("error", error.toString());
    }
}
