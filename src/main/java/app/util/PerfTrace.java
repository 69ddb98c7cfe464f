package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Timing helpers of the loaders, the switch between cloud and local preferences, and a blocking
 * HTTP POST for the backend.
 */
public class PerfTrace {
    /** Preferences go to CloudPrefs only when cloud saving is on. */
    public static boolean cloudPrefs;
    public static long lastMark;
    public static int ticks;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void mark() {
        // Wall-clock milliseconds, so a change of the device clock shifts intervals measured from
        // it.
        lastMark = now();
    }

    public static void tick() {
        ticks++;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is only logged.
            e.printStackTrace();
        }
    }

    public static boolean useCloudPrefs() {
        return cloudPrefs;
    }

    /**
     * Posts the form-encoded body and returns the answer's text, or null when the request fails
     * (as with no network) or the server does not answer 200.
     */
    public String post(String url, String body, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            // Both limits apply separately, so one call can take longer than timeoutMs; 0 waits
            // without limit.
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, 201 or 204 included, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) text.write(buffer, 0, n);
                return text.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, failures included.
            if (connection != null) connection.disconnect();
        }
    }
}
