package app.shop;

/**
 * Time text for timers and build times: whole seconds as "m:ss" (or "h:mm:ss"), milliseconds
 * as a countdown, and build times read from item data.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * Whole seconds as "m:ss", or "h:mm:ss" from an hour up; negative values read as zero.
     */
    public static String format(int seconds) {
        if (seconds < 0)
            seconds = 0;
        int hours = seconds / 3600;
        // Example: 3725 s gives hours 1, minutes 2, secs 5, so "1:02:05".
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0)
            return hours + ":" + twoDigits(minutes) + ":" + twoDigits(secs);
        return minutes + ":" + twoDigits(secs);
    }

    /**
     * Milliseconds still to run, as whole seconds rounded up; nothing left reads "Instant".
     */
    public static String format(long millis) {
        if (millis <= 0)
            return "Instant";
        // Rounded up so a started second still shows: 1001 ms reads "0:02", 1 ms reads "0:01".
        return format((int) ((millis + 999) / 1000));
    }

    public static String defaultFormat() {
        // Always "0:00".
        return format(0);
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * A duration in milliseconds as item data writes it; a missing or empty value is zero.
     */
    public static long parseDuration(String value) {
        if (value == null || value.trim().isEmpty())
            return 0;
        // Text that is not a whole number throws NumberFormatException.
        return Long.parseLong(value.trim());
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
