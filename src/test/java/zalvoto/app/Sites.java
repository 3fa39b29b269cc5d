/*
 * Gives every test a fresh served folder and two ways to wait for responses that arrive on
 * background threads and reach views only when the main looper runs. await polls a condition,
 * while settle drains the looper for a fixed time. Tests call put or delete before they trigger
 * requests.
 */
package zalvoto.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.android.volley.NetworkDispatcher;

import org.junit.rules.ExternalResource;

import web.SiteServer;

/**
 * The files that the stub in stubs/ serves for the two hosts, written by each test: a rule that
 * starts the stub on an empty folder before each test and lets its requests land after it.
 */
final class Sites extends ExternalResource {
    /**
     * The field is static so that the static helpers can reach it; put or delete called before
     * before() meets a null root and throws a NullPointerException.
     */
    private static Path root;

    @Override
    protected void before() throws IOException {
        root = Files.createTempDirectory("sites");
        SiteServer.start(root);
    }

    @Override
    protected void after() {
        try {
            // Draining here keeps this test's late responses from landing in the next test.
            settle();
        } catch (InterruptedException e) {
            // after() cannot throw checked exceptions, so the interrupt is wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Writes the body, UTF-8 encoded, at https://path. */
    static void put(String path, String body) throws IOException {
        Path file = root.resolve(path);
        // Creates the host folder and any path folders below it, so a new path can be written
        // directly.
        Files.createDirectories(file.getParent());
        Files.write(file, body.getBytes(StandardCharsets.UTF_8));
    }

    static void delete(String path) throws IOException {
        Files.delete(root.resolve(path));
    }

    /** Runs the main looper, where Volley delivers, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 400 rounds of 25 ms, about ten seconds, and then the assert fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Counts the live network threads of all request queues. */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Lets the requests still in flight land before the test ends, so none reaches the next one. */
    static void settle() throws InterruptedException {
        // Twelve rounds of 25 ms, about 300 ms, with no condition to end them early.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
