/*
 * Volley error listener whose handler does nothing, so failed requests pass silently.
 */
package app.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorCallback implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        //ignore
    }

}
