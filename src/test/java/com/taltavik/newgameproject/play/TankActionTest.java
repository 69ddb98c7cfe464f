package com.taltavik.newgameproject.play;

import android.view.KeyEvent;

import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.android.AndroidStart;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import playerbullets.PlayerTankMachineGunBullet;
import playerbullets.RocketBullet;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** In level 0's tank (boarded as TankRideTest does), G (special) plays the hull's shoot and the tank stands again; J (fire) held plays the gun body's shoot, whose event fires machine-gun rounds; the wave enemy's fire hurts the tank, which plays its hurt and stands again, and J held kills that enemy ahead; G's shoot fires the shell (RocketBullet), which flies on, and the shells kill the boss wave's enemy; down with special leaves the tank and the character on foot walks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
public class TankActionTest {

    /**
     * Kept in a field so press can send keys to the same activity this test launched.
     */
    AndroidStart start;

    @Test
    public void shootFireAndHurtInTheTank() throws Exception {
        start = new AndroidStart();
        start.launch(false);
        start.runUntilPlay(1500);
        start.runFrames(30);
        // A drag from x 120 to 205 at y 1000, queued for the next frame, walks the player onto the
        // downed tank, as in TankRideTest.
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "120", "1000", "205", "1000"});
        start.runFrames(40);
        press(KeyEvent.KEYCODE_G, 2);
        start.runFrames(10);
        PlayerCharacter ride = GameplayView.gameWorld.getMainEntity();
        assertTrue(ride instanceof PlayerTank);
        PlayerTank tank = (PlayerTank) ride;
        // Up to 200 frames for the enter to end; the assert after checks that it did.
        for (int i = 0; i < 200 && tank.mode != PlayerTank.Mode.STAND; i++) start.runFrames(1);
        assertSame(PlayerTank.Mode.STAND, tank.mode);
        // The enter turns the tank to the map's playerRide, the way the level goes (right)
        assertEquals(1, tank.facingDirection);

        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
        start.runFrames(2);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
        // Checked right after release with no frame between, so SHOOT is seen before it can end.
        assertSame(PlayerTank.Mode.SHOOT, tank.mode);
        float gunX = tank.gunBone.getWorldX();
        // The shell only counts once it is over 100 px in x from where the gun was at the shot, so
        // it must have flown on.
        assertTrue(runUntilSeen(start, e -> e instanceof RocketBullet && Math.abs(((RocketBullet) e).position.x - gunX) > 100, 60));
        assertTrue(start.runUntil(() -> tank.mode == PlayerTank.Mode.STAND, 300));

        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        // J stays down until a round is seen, at most 40 frames.
        assertTrue(runUntilSeen(start, PlayerTankMachineGunBullet.class, 40));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J));

        boolean hurt = false;
        // The mode is sampled every frame so a short HURT is not missed; up to 700 frames for the
        // enemy's fire to land.
        for (int i = 0; i < 700 && !hurt; i++) {
            start.runFrames(1);
            hurt = tank.mode == PlayerTank.Mode.HURT;
        }
        assertTrue(hurt);
        assertTrue(tank.currentHP < tank.maxHP);
        assertTrue(start.runUntil(() -> tank.mode == PlayerTank.Mode.STAND, 300));
        // J held, the machine gun kills the wave enemy ahead, and the boss warning (421) shows and ends
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
        assertTrue(start.runUntil(() -> GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 421, 600));
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J));
        assertTrue(start.runUntil(() -> GameplayView.currentScreen == null, 300));
        // G alone, the shells (their collider follows them) kill the boss wave's enemy ahead (HP 9)
        GameEntity boss = (GameEntity) LevelManager.namedEntities.get("enemyCustomAnim.boss");
        // Each pass is a 2-frame G press, then 40 frames for the shell to fly; at most 15 passes
        // against the boss's 9 HP.
        for (int i = 0; i < 15 && boss.currentHP > 0; i++) {
            press(KeyEvent.KEYCODE_G, 2);
            start.runFrames(40);
        }
        assertTrue(boss.currentHP <= 0);

        // down held with special (S + G) leaves the tank: the character on foot is the player again and walks, the tank waits
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
        // S is down before G and stays down through it, so G reads as special with down held.
        start.runFrames(5);
        press(KeyEvent.KEYCODE_G, 2);
        start.runFrames(20);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
        start.runFrames(60);
        PlayerCharacter onFoot = GameplayView.gameWorld.getMainEntity();
        assertFalse(onFoot instanceof PlayerTank);
        assertSame(PlayerTank.Mode.READY_FOR_ENTER, tank.mode);
        float x = onFoot.position.x;
        start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "360", "1000", "200", "1000"});
        start.runFrames(40);
        assertTrue(onFoot.position.x < x - 20);

        // Past the air-strike scene that the walk left opens (a touch closes it), dragged back to the waiting tank,
        // G boards it again (the ride left is taken back), and driven right it reaches the finish switch (404)
        for (int i = 0; i < 20 && GameplayView.currentScreen != null; i++) {
            // Taps the middle of the 720x1280 screen every 30 frames until no screen is up.
            start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "tap", "360", "640"});
            start.runFrames(30);
        }
        for (int i = 0; i < 15 && onFoot.rideableVehicle != tank; i++) {
            start.events.computeIfAbsent(start.frame + 1, k -> new ArrayList<>()).add(new String[]{"" + (start.frame + 1), "drag", "300", "1000", "360", "1000"});
            start.runFrames(20);
        }
        press(KeyEvent.KEYCODE_G, 2);
        for (int i = 0; i < 200 && tank.mode != PlayerTank.Mode.STAND; i++) start.runFrames(1);
        assertSame(tank, GameplayView.gameWorld.getMainEntity());
        // D stays down: the tank drives on until a screen comes, at most 400 frames.
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
        for (int i = 0; i < 400 && GameplayView.currentScreen == null; i++) start.runFrames(1);
        assertEquals(404, GameplayView.currentScreen.screenId);
    }

    void press(int code, int frames) throws InterruptedException {
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        start.runFrames(frames);
        start.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Runs frames until the level has held an entity of the given class (or one that kind accepts), at most max frames. A frame runs one or more updates, as the wall clock gives them, and a bullet may come and go within one frame: a probe in the level looks at each update. */
    static boolean runUntilSeen(AndroidStart start, Class<?> kind, int max) throws InterruptedException {
        return runUntilSeen(start, kind::isInstance, max);
    }

    static boolean runUntilSeen(AndroidStart start, Predicate<Object> kind, int max) throws InterruptedException {
        // The one-slot array lets the probe's update set a flag the test reads; |= keeps it true
        // once seen.
        boolean[] seen = {false};
        GameEntity probe = new GameEntity() {
            public void update() {
                for (int j = 0; j < LevelManager.getInstance().allEntities.size(); j++)
                    seen[0] |= kind.test(LevelManager.getInstance().allEntities.get(j));
            }
            public void delayedUpdate() { }
            public void paint(PolygonSpriteBatch g, Vector22 cameraPos) { }
            public void resetEntity() { }
            public void animationEvent(int id, float time, String name) { }
            public void animationStateComplete(int index) { }
        };
        // Added as a level entity so its update runs on every level update, not once per frame.
        LevelManager.getInstance().addEntity(probe);
        boolean held = start.runUntil(() -> seen[0], max);
        // Marked for removal whether or not the kind was seen, so it stops checking after the
        // wait.
        probe.setRemove(true);
        return held;
    }
}
