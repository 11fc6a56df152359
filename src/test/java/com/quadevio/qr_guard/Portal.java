/*
 * Starts PHP's built-in server once per JVM on the host and port of SessionHandler.BASE_URL,
 * serving the stubs folder, then waits until it is reachable. log reads the scans.log file the
 * server writes. await checks a condition, then re-checks it every 50 ms up to 200 times (about 10
 * s), idling the main looper between checks so queued callbacks run. If the condition never holds,
 * the test fails.
 */
package com.quadevio.qr_guard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Runs the portal stand-in in stubs/ at portal.url, and lets the main looper run until a result arrives. */
final class Portal {

    static final Path LOG = Paths.get("stubs/php-server-api/scans.log");
    private static Process php;

    static void start() throws Exception {
        // The log is cleared on every start, even when the server is already running, so log shows
        // only the current test's posts.
        Files.deleteIfExists(LOG);
        if (php == null) {
            php = new ProcessBuilder("php", "-S", URI.create(SessionHandler.BASE_URL).getAuthority(), "-t", "stubs")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
            // The hook stops the server when the JVM exits, even if stop is never called.
            Runtime.getRuntime().addShutdownHook(new Thread(php::destroy));
            // Waiting here keeps the first test request from arriving before the server listens.
            await(SessionHandler::isInternetReachable);
        }
    }

    static void stop() throws Exception {
        if (php != null) {
            php.destroy();
            // waitFor returns only once the process has ended, so the next test cannot still reach
            // the old server.
            php.waitFor();
            php = null;
        }
    }

    static String log() throws Exception {
        return Files.readString(LOG);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once.
        boolean result = done.getAsBoolean();
        for (int i = 0; i < 200 && !result; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = done.getAsBoolean();
        }
        assertTrue(result);
    }
}
