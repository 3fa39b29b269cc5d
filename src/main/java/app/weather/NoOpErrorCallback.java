package app.weather;

import b.a.b.p;
import b.a.b.t;

/**
 * Discards every error; nothing is shown or logged.
 */
public final class NoOpErrorCallback implements p.a_2 {

    @Override
    public void a(t error) {
        //ignore
    }

}
