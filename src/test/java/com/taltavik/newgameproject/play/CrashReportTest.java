/*
 * Adds an entity whose update always throws to a running level. After a few frames, it looks in
 * the device log for the crash reporter's tag to see that the error was reported, not left to end
 * the run.
 */
package com.taltavik.newgameproject.play;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.android.AndroidStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/** An entity that throws in play is caught by the level's update, and the error reaches the crash reporter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class CrashReportTest {

    @Test
    public void caughtEntityErrorIsReported() throws Exception {
        AndroidStart start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        // Only update throws. The other overrides do nothing, so the failure comes from a single,
        // known place each frame.
        LevelManager.getInstance().addEntity(new GameEntity() {
            public void update() { throw new IllegalStateException("broken entity"); }
            public void delayedUpdate() { }
            public void paint(PolygonSpriteBatch g, Vector22 cameraPos) { }
            public void resetEntity() { }
            public void animationEvent(int soundStringIndex, float polyRuntime, String soundType) { }
            public void animationStateComplete(int index) { }
        });
        start.runFrames(5);
        // The message must equal "EntityException" exactly. The exception's own text, "broken
        // entity", would not match.
        boolean reported = ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(l -> "EntityException".equals(l.msg));
        assertTrue("the caught error reaches Crashlytics", reported);
    }
}
