package com.taltavik.newgameproject.play;

import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.riextensions.AdContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend handshake at start posts to the stand-in server; its answer's remote config sets the rules the game reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class ServicesBackendTest {

    @Test
    public void handshakeAnswerSetsRemoteConfig() throws Exception {
        // The handshake address is the server's returned base plus BACKEND_PATH, and it is set
        // before the launch so the start posts there.
        System.setProperty("backend.url", StandInServer.start(0) + StandInServer.BACKEND_PATH);
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // Waits at most 300 frames for the answer's "config" key. The 10 frames after that give
        // the game time to apply it before the checks below.
        for (int i = 0; i < 300 && !AdContext.response.has("config"); i++) start.runFrames(1);
        start.runFrames(10);
        // the stand-in's config (stubs/standin/config.json) sets the boss rush cap and count
        assertTrue(GameConfigManager.configLoaded);
        assertEquals(0, GameConfigManager.bossRushLevelCap);
        assertEquals(1, GameConfigManager.bossRushLevels);
        assertTrue(AdContext.response.getJSONObject("remote_asset").has("maps_bossRush_bossFight01.zip"));
    }
}
