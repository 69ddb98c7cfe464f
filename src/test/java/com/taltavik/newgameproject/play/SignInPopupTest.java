package com.taltavik.newgameproject.play;

import app.menu.LevelSelectScreen;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static com.taltavik.newgameproject.play.LevelClearTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in server's saveProgressBtnLvlRange (stubs/standin/config.json) turns
 * the save-progress button of level select on; its tap opens SaveYourProgressPopUp (LogIn), the
 * Google press signs in through the stand-in and ends in SignInFail (not signed in), and two backs
 * (fail close, then LogIn close) unload it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class SignInPopupTest {

    @Test
    public void googleSignInEndsNotSignedIn() throws Exception {
        // No standin.data is set here, but a value set by an earlier test in the same JVM would
        // still be in effect.
        System.setProperty("start.server", "true");
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(50);
        // pause, exit, "Quit?" yes: level select
        for (int[] xy : new int[][]{{684, 36}, {325, 640}, {245, 732}}) {
            tap(start, xy[0], xy[1]);
            start.runFrames(60);
        }
        // 505 is level select's platformType; the cast on the next line relies on it.
        assertEquals(505, GameManager.currentCanvas.platformType);
        // The popup object is taken before it opens, and the same object is checked through to the
        // end.
        SaveYourProgressPopUp popup = ((LevelSelectScreen) GameManager.currentCanvas).saveProgressPopUp;
        // the button (default place 100 100)
        tap(start, 100, 100);
        start.runFrames(80);
        assertTrue(popup.active);
        assertEquals(SaveYourProgressPopUp.ScreenState.LogIn, popup.currentScreen);
        // the popup's Google box
        tap(start, 412, 640);
        start.runFrames(80);
        assertEquals(SaveYourProgressPopUp.LogInType.Google, popup.logInType);
        assertEquals(SaveYourProgressPopUp.ScreenState.SignInFail, popup.currentScreen);
        // The first back goes from SignInFail back to LogIn; the second back closes the popup.
        back(start);
        start.runFrames(80);
        assertEquals(SaveYourProgressPopUp.ScreenState.LogIn, popup.currentScreen);
        back(start);
        start.runFrames(60);
        assertFalse(popup.active);
    }

    static void back(AndroidStart start) {
        // A back event carries only its frame and kind, with no coordinates.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "back"});
    }
}
