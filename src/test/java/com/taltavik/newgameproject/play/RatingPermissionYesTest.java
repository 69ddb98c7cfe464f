/*
 * With the notify data folder, clearing level 0 leaves exactly one canvas entity, dialog 10021,
 * whose first text is "Yes". The test taps that button at the position read from the dialog
 * itself. The dialog must then be gone and a store-page intent for this package must have been
 * started.
 */
package com.taltavik.newgameproject.play;

import android.content.Intent;

import app.core.GamePrefs;
import app.menu.GameplayView;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialog.DialogView;

import static com.taltavik.newgameproject.play.LevelClearTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server's postNotificationPermissionCondition (src/test/resources/standin-notify)
 * lets RatingPrompt show dialog 10021 at level 0's clear; "Yes" goes to AdManager2.onRatingAccepted,
 * which opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class RatingPermissionYesTest {

    @Test
    public void yesOpensStorePage() throws Exception {
        System.setProperty("start.server", "true");
        // This folder's config carries the condition under which the dialog shows; it is set
        // before launch so the start-up reads it.
        System.setProperty("standin.data", "src/test/resources/standin-notify");
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        tap(start, 216, 192);
        start.runFrames(40);
        assertEquals(404, GameplayView.currentScreen.screenId);
        // The saved counter reads "1" after this first showing at the clear.
        assertEquals("1", GamePrefs.getString("maxNoOfCountShown", ""));
        // Exactly one entity is expected, so index 0 is the prompt.
        assertEquals(1, GameManager.currentCanvas.getEntities().size());
        DialogView dialog = (DialogView) GameManager.currentCanvas.getEntities().get(0);
        assertEquals(10021, dialog.platformType);
        assertEquals("Yes", dialog.texts[0]);
        // The tap goes to the button target's position, read from the dialog rather than fixed, so
        // it follows any layout change.
        tap(start, (int) dialog.buttons[0].target.getX(), (int) dialog.buttons[0].target.getY());
        start.runFrames(40);
        // An empty canvas shows that the dialog was removed after its button was pressed.
        assertEquals(0, GameManager.currentCanvas.getEntities().size());
        Intent intent = shadowOf(start.activity).getNextStartedActivity();
        // The intent's data must point at this activity's own package.
        assertEquals("market://details?id=" + start.activity.getPackageName(), intent.getDataString());
    }
}
