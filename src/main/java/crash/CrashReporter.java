package crash;

/**
 * The ANR crash record that AndroidLauncher reads when the app stops responding: when a crash
 * was recorded (-1 for none), whether to report it, and which threads and logs a dump covers
 * ("*" for all).
 */
public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    /**
     * -1 means no crash is recorded. Nothing in this class sets these fields, so AndroidLauncher
     * always reads these defaults.
     */
    private long crashTime = -1;
    private long reportTime = -1;
    private boolean pauseBeforeReport = true;
    private boolean sendReport = true;
    /**
     * By default only the main thread's trace is covered. "*" would cover every thread.
     */
    private String threadFilter = "main";
    private String logFilter = "";

    public static CrashReporter getInstance() {
        return instance;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public long getReportTime() {
        return reportTime;
    }

    public boolean shouldPauseBeforeReport() {
        return pauseBeforeReport;
    }

    public boolean shouldSendReport() {
        return sendReport;
    }

    public String getThreadFilter() {
        return threadFilter;
    }

    public String getLogFilter() {
        return logFilter;
    }
}
