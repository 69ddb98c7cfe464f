/*
 * Feeds key input to a GameManager and checks the static inputBuffer, hasUuid, uuid and the stored
 * UUID pref. setUp starts a headless game with a GameGDX and calls GameManager.reset, so the test
 * begins with an empty buffer and no UUID.
 */
package com.taltavik.gamemanager;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import com.taltavik.platform.GameGDX;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** GameManager collects key/touch input until it can derive and store the UUID, then stops. */
public class UuidCollectionTest {

    @Before
    public void setUp() throws Exception {
        HeadlessGame.start();
        new GameGDX(null);
        GameManager.reset();
    }

    @Test
    public void inputIsCollectedUntilTheUuidIsStored() {
        GameManager game = new GameManager();
        assertFalse(GameManager.hasUuid);
        // Each call appends the key code and then the second value as text. Three calls give 12
        // digits and no UUID is stored yet; the fourth call stores one.
        for (int i = 0; i < 3; i++) game.recordKeyInput(12, 34);
        assertEquals("123412341234", GameManager.inputBuffer);
        assertNull(GamePrefs.getString("UUID", null));

        game.recordKeyInput(12, 34);
        assertTrue(GameManager.hasUuid);
        assertEquals(GameManager.uuid, GamePrefs.getString("UUID", null));
        assertFalse(GameManager.uuid.isEmpty());

        // Once the UUID is stored, further input no longer reaches the buffer, which keeps its 16
        // digits.
        game.recordKeyInput(5, 6);
        assertEquals("1234123412341234", GameManager.inputBuffer);
    }
}
