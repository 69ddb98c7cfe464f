package com.taltavik.newgameproject.play;

import app.core.ObjectList;
import app.dialog.DialogView;
import app.menu.GameplayView;
import app.screens.BoosterScreen;

import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With the remote config's showBoosters on from level 0 (startBoosterLevel 0), the booster
 * screen (424) follows the level's loading with three boosters from jsonFiles/boosters.json; a
 * pick asks for its rewarded video, which a device with no network (or the ad stand-ins' no fill)
 * answers with a message and no drone; a drag from the screen's box skips to play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class BoosterTest {

    static void event(AndroidStart start, int after, String... e) {
        int f = start.frame + after;
        String[] line = new String[e.length + 1];
        line[0] = "" + f;
        System.arraycopy(e, 0, line, 1, e.length);
        start.events.computeIfAbsent(f, k -> new java.util.ArrayList<>()).add(line);
    }

    @Test
    public void boostersShowPickAsksForVideoAndDragSkips() throws Exception {
        // what the backend's remote config would answer (GameConfigManager.onRemoteConfigUpdated)
        String[][] config = {{"dynamicDifficultyThreshold", "9999"}, {"playerHpMultiplier", "1"}, {"enemyHpMultiplier", "1"},
                {"startBoosterLevel", "0"}, {"startDynamicDifficultyLevel", "25"}, {"showBoosters", "true"}};
        for (String[] kv : config) RemoteConfigManager.values.put(kv[0], kv[1]);
        // an ads build (editorMode blocks rewarded videos)
        GameConfigManager.editorMode = false;
        AndroidStart start = new AndroidStart();
        start.launch(false);
        for (int i = 0; i < 1500 && !(GameplayView.currentScreen instanceof BoosterScreen); i++) start.runFrames(1);
        assertTrue(GameplayView.currentScreen instanceof BoosterScreen);
        assertEquals(424, GameplayView.currentScreen.screenId);
        BoosterScreen screen = (BoosterScreen) GameplayView.currentScreen;
        assertEquals(3, screen.boosters.size());
        start.runFrames(30);
        // a drag from below the screen's own box, released on the first booster (the three and that
        // box share the screen's centre in the placeholder art): select, then the video
        event(start, 1, "drag", "360", "720", "360", "640");
        start.runFrames(60);
        // the video's answer: offline, "No Internet Connection."; online, no fill: "No Video" (both message 2)
        ObjectList entities = GameManager.currentCanvas.getEntities();
        assertTrue(entities.size() > 0 && entities.get(entities.size() - 1) instanceof DialogView);
        assertEquals(2, ((CanvasObject) entities.get(entities.size() - 1)).platformType);
        assertEquals(424, GameplayView.currentScreen.screenId);
        // its "Ok"
        event(start, 1, "tap", "360", "732");
        start.runFrames(30);
        assertEquals(0, GameManager.currentCanvas.getEntities().size());
        // a drag from the screen's box: "loseit", then play
        event(start, 1, "drag", "360", "640", "360", "1000");
        start.runFrames(90);
        assertNull(GameplayView.currentScreen);
    }
}
