/*
 * Runs three groups of engine checks without a window. The first group moves a bare entity along a
 * three-vertex L path frame by frame, using the local step helper. The second uses a two-particle
 * debris pool that frees its oldest particle when it runs out. The third covers the angle,
 * nearest-value, move-towards and path-string helpers in GeometryUtils. The path tests share
 * nothing, since each builds its own path and walker. The debris test sets static pools and a
 * LevelManager instance, and its finally block clears them so later tests do not find them.
 */
package com.taltavik.gamemanager;

import app.core.HeadlessGame;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.debris.DebrisManager;
import app.debris.DebrisParticle;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.GameGDX;
import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.*;

/**
 * Engine rules that movement and pooled objects rest on: a level's PATH object, attached to an
 * entity, leads it vertex by vertex; pooled debris is reused; angles wrap.
 */
public class EnginePathPoolTest {
    /** A PATH object as the level's map reader hands it over: an L of three vertices. */
    private static MovementPath lPath(String attributes) {
        // Vertices are relative to position, so the L runs from (100,0) to (110,0) to (110,10) in
        // world terms. The positions asserted below match that. The attributes string is the only
        // value that changes per test.
        ObjectMap attr = new ObjectMap();
        attr.put("name", "path.001");
        attr.put("position", "(100,0,0)");
        attr.put("vertices", "(0,0,0),(10,0,0),(10,10,0)");
        attr.put("edges", "(0,1),(1,2)");
        attr.put("attributes", attributes);
        attr.put("bounds", "(0,0,10,10)");
        return new MovementPath(attr);
    }

    /**
     * A NullEntity with empty map data and movementSpeed 1, so each frame moves it by exactly the
     * velocity the path returns.
     */
    private static GameEntity walker(float x, float y) {
        GameEntity e = new NullEntity();
        e.entityMapInfo = new MapObjectData();
        e.position = new Vector22(x, y);
        e.movementSpeed = 1;
        // The map's "snapToEdge": a reached vertex is taken exactly, not cut short by one step.
        e.shouldSnapOnEdgeVertex = true;
        return e;
    }

    /** One frame of a path mover: advance the path, then step by velocity times speed. */
    private static void step(GameEntity e, int mode) {
        // advance must run before the position update, because it picks this frame's velocity from
        // the current position. The velocity is then scaled by movementSpeed, which the walker
        // sets to 1.
        e.velocity = e.pathWay.advance(e.position, e.velocity, e.movementSpeed, mode);
        e.position.x += e.velocity.x * e.movementSpeed;
        e.position.y += e.velocity.y * e.movementSpeed;
    }

    @Test
    public void entityFollowsItsPathAndTurnsBackAtTheEnd() {
        // Mode 1 turns back at the end. Ten one-unit frames cover the 10-unit first edge to
        // (110,0), and ten more climb the second edge to (110,10). There direction becomes -1 and
        // toIndex points back at vertex 1.
        MovementPath path = lPath("speed=1,1");
        GameEntity e = walker(100, 0);
        MovementPath.attachPath(path, e);
        // attachPath gives the entity its own copy of the path, owned by the entity and heading
        // from vertex 0 toward vertex 1.
        assertNotSame(path, e.pathWay);
        assertSame(e, e.pathWay.owner);
        assertEquals(0, e.pathWay.fromIndex);
        assertEquals(1, e.pathWay.toIndex);
        for (int i = 0; i < 10; i++) step(e, 1);
        assertEquals(110, e.position.x, 1e-3);
        assertEquals(0, e.position.y, 1e-3);
        for (int i = 0; i < 10; i++) step(e, 1);
        assertEquals(110, e.position.x, 1e-3);
        assertEquals(10, e.position.y, 1e-3);
        assertEquals(-1, e.pathWay.direction);
        assertEquals(1, e.pathWay.toIndex);
        assertTrue(e.pathWay.endReached);
    }

    @Test
    public void stoppingPathHaltsAtItsLastVertex() {
        // Mode 2 stops at the end. The walker starts at the far end (110,10), and 15 frames bring
        // x to 100. That fits 10 frames down the 10-unit second edge at speed 1 plus 5 frames
        // along the first edge at speed 2. Five more frames leave it at vertex 0 with zero
        // velocity.
        GameEntity e = walker(110, 10);
        MovementPath.attachPath(lPath("speed=2,1"), e);
        for (int i = 0; i < 15; i++) step(e, 2);
        assertEquals("the first segment runs at speed 2", 100, e.position.x, 1e-3);
        for (int i = 0; i < 5; i++) step(e, 2);
        assertEquals(100, e.position.x, 1e-3);
        assertEquals(0, e.position.y, 1e-3);
        assertEquals(0, e.velocity.x, 0);
        assertEquals(0, e.velocity.y, 0);
    }

    @Test
    public void exhaustedDebrisPoolFreesItsOldestParticleForTheNextSpawn() throws Exception {
        // Spawning works against level and platform state, so a headless game, a GameGDX and a
        // level with initialised collections are set up first.
        HeadlessGame.start();
        new GameGDX(null);
        LevelManager level = LevelManager.createInstance();
        level.initCollections();
        // The pool holds exactly two particles. Two spawns use both, the third returns null, and
        // the fourth gets the first particle back.
        DebrisManager.debrisPool = new ObjectPool();
        DebrisManager.debrisPool.populate(DebrisParticle.class, 2);
        DebrisManager.activeDebris = new LinkedBlockingQueue();
        DebrisManager.bitmapGroups = new ObjectMap();
        ObjectList wood = new ObjectList();
        wood.add(null); // a style with one image (none is drawn here)
        DebrisManager.bitmapGroups.put("wood", wood);
        try {
            GameEntity barrel = walker(50, 60);
            DebrisParticle first = DebrisManager.spawn(barrel, "wood", null);
            DebrisParticle second = DebrisManager.spawn(barrel, "wood", null);
            assertNotSame(first, second);
            // A spawned particle takes the source entity's position and is added to the level's
            // gameObjects.
            assertEquals(50, first.position.x, 0);
            assertTrue(level.gameObjects.contains(second));
            assertNull(DebrisManager.spawn(barrel, "wood", null));
            assertSame(first, DebrisManager.spawn(barrel, "wood", null));
            // With debrisScale at 0, spawn returns null.
            barrel.debrisScale = 0;
            assertNull(DebrisManager.spawn(barrel, "wood", null));
        } finally {
            // Cleared even when an assertion fails, so this pool and level do not leak into other
            // tests.
            DebrisManager.debrisPool = null;
            LevelManager.instance = null;
        }
    }

    @Test
    public void anglesWrapAndTurnTheShortWay() {
        // 725 is 2×360+5, so it wraps to 5. -30 becomes 330 and -360 becomes 0. angleDifference
        // gives the signed short turn: +20 from 350 to 10 and -20 back. lerpAngle halfway across
        // the 0/360 seam lands on 0, not 180.
        assertEquals(5, GeometryUtils.normalizeAngle(725), 1e-4);
        assertEquals(330, GeometryUtils.normalizeAngle(-30), 1e-4);
        assertEquals(0, GeometryUtils.normalizeAngle(-360), 1e-4);
        assertEquals(20, GeometryUtils.angleDifference(350, 10), 1e-4);
        assertEquals(-20, GeometryUtils.angleDifference(10, 350), 1e-4);
        assertEquals(0, GeometryUtils.lerpAngle(350, 10, 0.5f), 1e-4);
        // 4 is equally far from 2 and 6, and the result is 2, the earlier entry.
        // moveTowards(3,5,4) stops at 5 instead of reaching 7, and moveTowards(3,0,2) steps down
        // to 1. normalizePath turns the backslash into a slash and adds a slash at each end.
        assertEquals(2f, GeometryUtils.nearestValue(new float[]{2, 6, 0}, 4), 0);
        assertEquals(5f, GeometryUtils.moveTowards(3, 5, 4), 0);
        assertEquals(1f, GeometryUtils.moveTowards(3, 0, 2), 0);
        assertEquals("/a/b/", GeometryUtils.normalizePath("a\\b"));
    }
}
