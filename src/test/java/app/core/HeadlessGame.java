package app.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;

/**
 * Test support: libGDX's headless backend for Gdx.app and Gdx.files (no GL surface), and fresh
 * GamePrefs stores kept in a temp dir.
 */
public final class HeadlessGame {
    private static boolean started;

    private HeadlessGame() {
    }

    /** Returns a new temp dir under target/ (relative, as the game's asset paths are). */
    public static synchronized File start() throws IOException {
        // The headless app is made once per JVM; later calls only renew the prefs.
        if (!started) {
            new HeadlessApplication(new ApplicationAdapter() {});
            started = true;
        }
        // Relative to the working directory, so target/ must exist there or createTempDirectory
        // throws.
        File dir = Files.createTempDirectory(Paths.get("target"), "headless").toFile();
        // A new dir on every call, so no stored value carries over between tests.
        GamePrefs.prefs = new HeadlessPreferences(Gdx.files.absolute(new File(dir, "prefs").getPath()));
        GamePrefs.localPrefs = new HeadlessPreferences(Gdx.files.absolute(new File(dir, "local").getPath()));
        GamePrefs.localKeys = new HashSet();
        // Cleared so writes queued by an earlier test don't reach the new stores.
        GamePrefs.pendingWrites.clear();
        return dir;
    }
}
