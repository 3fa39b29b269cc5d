package app.weather;

import android.util.Log;

import b.a.b.p;
import b.a.b.t;

public final class ErrorLogCallback implements p.a_2 {
    @Override
    public void a(t error) {
        // Logs the error's text under the tag "error"; nothing else reacts.
        Log.e("error", error.toString());
    }
}
