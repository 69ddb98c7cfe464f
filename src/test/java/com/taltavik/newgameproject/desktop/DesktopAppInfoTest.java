/*
 * Builds a headless app that reports itself as Desktop and gives it fresh preferences in a
 * temporary file. It then checks that AppInfo's offline answer mirrors the desktop bridge and that
 * the backend parameters carry the stored installation id.
 */
package com.taltavik.newgameproject.desktop;

import app.cloud.CloudPrefs;
import app.config.BackendClient;
import app.core.GamePrefs;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.taltavik.platform.GameGDX;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;

import utils.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** On the Desktop start AppInfo answers the shared code: level clear's offline check (LevelClearScreen.load) asks the platform bridge, and the handshake's body (BackendClient.getParams) carries the installation id kept in the game's preferences. */
public class DesktopAppInfoTest {

    @Test
    public void answersOnDesktop() throws Exception {
        // The anonymous subclass only overrides getType, so code that branches on the application
        // type takes its Desktop path. Building it also sets the Gdx globals used below.
        new HeadlessApplication(new ApplicationAdapter() {}) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
        // The target directory must already exist, or createTempDirectory throws.
        File dir = Files.createTempDirectory(Paths.get("target"), "desktop").toFile();
        // A new preferences file per run means no installation id is carried over from an earlier
        // run.
        GamePrefs.prefs = new HeadlessPreferences(Gdx.files.absolute(new File(dir, "prefs").getPath()));
        DesktopPlatformBridge bridge = new DesktopPlatformBridge();
        new GameGDX(bridge);
        CloudPrefs.initialize();
        assertEquals(!bridge.isNetworkAvailable(), AppInfo.isOfflineMode());
        Map params = BackendClient.getParams();
        assertNotNull(params.get("installation_id"));
        assertEquals(GamePrefs.prefs.getString("installation_id"), params.get("installation_id"));
        // deviceUID must hold the same value as installation_id.
        assertEquals(params.get("installation_id"), params.get("deviceUID"));
    }
}
