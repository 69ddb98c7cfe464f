/*
 * Seeds the saved progress before launch, lets the game run until its loading screen, passes the
 * intro with a queued tap, then plays 30 frames and checks that the persistent popup belongs to
 * the level's named hint entity and holds one entry.
 */
package com.taltavik.newgameproject.play;

import android.content.Context;
import app.menu.GameplayView;
import app.screens.LoadingScreen;
import app.screens.TutorialPopup;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ControllerHintView;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Level 1's tutorialSwitch.001 (player contact) activates TutorialMessage.001, a
 * ControllerHintView, whose hint the TutorialPopup (420) then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class TutorialHintTest {

    @Test
    public void levelHintShowsOnTheTutorialPopup() throws Exception {
        // a later launch whose last unlocked level is level 1
        Context app = RuntimeEnvironment.getApplication();
        // The write goes into the app's shared preferences before AndroidStart exists, so the
        // launch reads them, and commit finishes it before launch begins.
        app.getSharedPreferences("com.taltavik.RoadMayhem", Context.MODE_PRIVATE).edit().putString("lastLevelUnlocked_NEW", "1").putString("launchCount", "1").commit();
        AndroidStart start = new AndroidStart();
        start.launch(false);
        // the level's intro cinematic (413) is skipped with a touch
        for (int i = 0; i < 1500 && !(GameplayView.currentScreen instanceof LoadingScreen); i++) start.runFrames(1);
        // Queues a tap at the centre of the 720x1280 screen for the next frame, keyed by frame
        // number; computeIfAbsent keeps any events already queued for that frame.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "360", "640"});
        start.runUntilPlay(100);
        start.runFrames(30);
        GameEntity hint = (GameEntity) LevelManager.namedEntities.get("TutorialMessage.001");
        assertTrue(hint instanceof ControllerHintView);
        TutorialPopup popup = (TutorialPopup) GameplayView.persistentScreen;
        assertEquals(420, popup.screenId);
        // The popup is tied to the hint through the entity's UID, so it shows this entity's hint
        // and not another's.
        assertEquals(hint.UID, popup.popupId);
        assertNotNull(popup.currentPopup);
        assertEquals(1, popup.currentPopup.size());
    }
}
