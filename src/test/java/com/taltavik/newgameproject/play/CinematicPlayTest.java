package com.taltavik.newgameproject.play;

import android.content.Context;
import app.menu.GameplayView;
import app.screens.LoadingScreen;
import cinematic.Cinematic;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Level 1's Cinematic_Node.001 plays its snippet on LoadingScreen 413; a touch skips it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class CinematicPlayTest {

    @Test
    public void levelCinematicPlaysOn413AndATouchSkipsIt() throws Exception {
        // a later launch whose last unlocked level is level 1
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before launch reads them. A
        // launchCount of "1" marks a later launch rather than the first.
        app.getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("lastLevelUnlocked_NEW", "1").putString("launchCount", "1").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // This stops at the first LoadingScreen or after 1500 frames. If no LoadingScreen came,
        // the checks below fail.
        for (int i = 0; i < 1500 && !(GameplayView.currentScreen instanceof LoadingScreen); i++) start.runFrames(1);
        assertEquals(413, GameplayView.currentScreen.screenId);
        Cinematic cinematic = LoadingScreen.sharedResource;
        assertNotNull(cinematic);
        assertEquals("Cinematic_Node.001", cinematic.name);
        assertTrue(cinematic.active);
        // The ground image is fetched before the 8 frames run, so its values afterwards show what
        // the snippet did to it.
        GameEntity ground = (GameEntity) LevelManager.namedEntities.get("groundImage");
        start.runFrames(8);
        // the snippet's timelines: Location moves the ground image up from 1200 towards 1160,
        // ROTATION turns it towards 10, color takes green and blue towards 0.5
        assertTrue(ground.position.y < 1199);
        assertTrue(ground.rotation > 0.5f);
        assertTrue(ground.tintColor.g < 0.99f);
        assertTrue(ground.isCinematicPlaying);
        // a touch skips 413: the cinematic stops and play resumes
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "360", "640"});
        start.runFrames(4);
        assertFalse(cinematic.active);
        assertFalse(ground.isCinematicPlaying);
        assertNull(GameplayView.currentScreen);
    }
}
