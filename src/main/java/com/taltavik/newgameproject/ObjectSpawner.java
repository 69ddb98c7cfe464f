/*
 * Defines a map object that, on a countdown, chooses a random spawn id and computes a spawn
 * position. The position is chosen inside the camera view when the object is global, inside its
 * own bounds when spawnInBounds is set, and at the object itself otherwise. The constructor fills
 * left/right/top/bottom from the map data, reads flags and an optional spawn count, parses the
 * allowed object names into ids and starts the timer. Each update first removes the spawner once a
 * limited count is used up and it has no children. A switch event named "activate" turns spawning
 * on or off.
 */
package com.taltavik.newgameproject;

import camera.CameraController;
import camera.GameContext;
import app.core.ObjectMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;
import app.core.ObjectList;
import app.core.PlatformService;
import com.taltavik.gamemanager.GameEntity;

public class ObjectSpawner extends com.taltavik.gamemanager.AnimatedGameObject {

    public static EnemyConfig sharedConfig;

    public int[] spawnIds;
    /**
     * Countdown length passed to spawnTimer. Defaults to 2 unless the map sets "spawnInterval".
     */
    public int spawnInterval = 2;

    public com.taltavik.gamemanager.CountdownTimer spawnTimer;
    public boolean active = true;
    public boolean isGlobal;
    public boolean spawnInBounds;
    public com.taltavik.gamemanager.Rect bounds = new com.taltavik.gamemanager.Rect();
    public boolean deallocating = false;
    public boolean spawnSingleObject;
    public GameEntity singleObject;
    public int direction = 1;
    public boolean hasCount;
    /**
     * Only meaningful when hasCount is set. reset() restores it from initialCount.
     */
    public int remainingCount;
    public int initialCount;
    public int width;
    public int height;

    public ObjectSpawner(MapObjectData ed) {
        super(345, ed);
        // Must run before readConfig, which derives width and height from these edges.
        computeBounds(ed);
        readConfig(ed.attributes);
        parseObjectIds((String) ed.attributes.get("objects"));
        spawnTimer.restart();
    }

    private void computeBounds(MapObjectData ed) {
        // Flip if negative scale
        if (ed.scale[0] < 0 || ed.scale[1] < 0) direction = -1;
        // A negative scale swaps which bound becomes left and which becomes right.
        if (direction == -1) {
            left = position.x + ed.bounds[2];
            right = position.x + ed.bounds[0];
        }
        else {
            // Example: position.x 100 with bounds[0] -50 and bounds[2] 50 gives left 50, right 150
            // and a width of 100.
            left = position.x + ed.bounds[0];
            right = position.x + ed.bounds[2];
        }

        top = position.y + ed.bounds[1];
        bottom = position.y + ed.bounds[3];
    }

    private void readConfig(ObjectMap g) {
        if (g.containsKey("spawnInterval")) spawnInterval = Integer.parseInt((String) g.get("spawnInterval"));
        // The flags below are set by the key being present, whatever its value.
        if (g.containsKey("isGlobal")) isGlobal = true;
        if (g.containsKey("spawnInBounds")) spawnInBounds = true;
        if (g.containsKey("spawnSingleObject")) spawnSingleObject = true;
        if (g.containsKey("count")) {
            hasCount = true;
            initialCount = Integer.parseInt((String) g.get("count"));
            remainingCount = initialCount;
        }
        spawnTimer = new com.taltavik.gamemanager.CountdownTimer(spawnInterval);
        width = (int) (right - left);
        height = (int) (bottom - top);
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }
    public final void parseObjectIds(String spawnIds) {
        ObjectList list = new ObjectList();

        String[] tokens = com.taltavik.gamemanager.GeometryUtils.splitByRegex(spawnIds, ",");

        for (String token : tokens) {
            String t = token.toUpperCase();
            // Names are matched without regard to case and by substring. Only
            // enemySmallBugBotCrawler is recognised, as id 47; other tokens are dropped, and an
            // empty result makes update() return before spawning.
            if (t.contains("enemySmallBugBotCrawler".toUpperCase())) list.add(47);
        }

        this.spawnIds = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.spawnIds[i] = (Integer) list.get(i);
        }
    }

    @Override public void delayedUpdate() { }
    @Override public void updateObjectBounds() {
        try {
            // Recentres the edges on the position using the integer width and height. Integer
            // division means a width of 101 gives 50 on each side.
            left = position.x - (width / 2);
            right = position.x + (width / 2);
            top = position.y - (height / 2);
            bottom = position.y + (height / 2);
        }
        catch (Exception e){
            app.debug.DebugManager.log("ID ................ " + ID);
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }
    @Override public void deallocate() { }
    @Override public void resetGameObject() { }
    @Override public boolean onCollision(AnimatedGameObject other) { return false; }
    @Override public void animationStateComplete(int state) { }
    @Override public void animationEvent(int state, float duration, String animName) { }


    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        if (spawnTimer != null) spawnTimer.clearFlag();
        spawnTimer = null;
        spawnIds = null;
        if (singleObject != null) {
            singleObject._deallocateClass();
        }
        singleObject = null;
        if (bounds != null) bounds.dispose();
        bounds = null;
        super._deallocateClass();
        deallocating = false;
    }
    @Override
    public boolean areObjectBoundsInsideRect(com.taltavik.gamemanager.Rect bounds) {
        // A global spawner counts as inside any rect, so it is never skipped for lying outside the
        // view.
        return super.areObjectBoundsInsideRect(bounds) || isGlobal;
    }
    @Override
    public void onSwitchEvent(Switch_v2 button, String id, float value) {
        if (id.equalsIgnoreCase("activate")) {
            // Any value other than exactly 1 deactivates the spawner.
            active = (value == 1);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pbs, com.taltavik.gamemanager.Vector22 cameraPos) {
        if (app.debug.DebugManager.topLevelDebug) {
            drawBounds(pbs, cameraPos);

            // Debug only: a 50×50 grey square and a 6×6 magenta square centred on the position.
            Bitmap.drawPixelRect(pbs, position.x - cameraPos.x - 25, position.y - cameraPos.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixelRect(pbs, position.x - cameraPos.x - 3, position.y - cameraPos.y - 3, 6, 6, 255, 0, 255, 255);
            drawBounds(pbs, cameraPos);
        }
    }

    @Override
    public void reset() {
        remainingCount = initialCount;
    }
    @Override
    public void update() {
        saveOldParameters();
        // Runs before the active check, so a depleted spawner is removed even while it is switched
        // off.
        removeIfDepleted();
        if (!active) return;
        if (spawnIds.length <= 0) return;

        if (spawnTimer.advance(deltaTime)) {
            trySpawn(PlatformService.randomIntBelow(spawnIds.length));
        }

        updateChildren();
    }
    public final void removeIfDepleted() {
        // Waits until every child is gone before removal, so spawned children are not detached
        // early.
        if (hasCount && remainingCount <= 0 && childrenList.size() <= 0) {
            setRemove(true);
            breakFromParent();
        }
    }

    public final void trySpawn(int index) {
        if (hasCount) {
            // Decrements only when a spawn was attempted, so remainingCount never goes below 0
            // here.
            if (remainingCount > 0) {
                spawnObject(spawnIds[PlatformService.randomIntBelow(spawnIds.length)]);
                remainingCount--;
            }
        }
        else {
            spawnObject(spawnIds[PlatformService.randomIntBelow(spawnIds.length)]);
        }
    }
    // Only the spawn position is computed here; no object is created.
    public final void spawnObject(int id) {
        com.taltavik.gamemanager.Vector22 spawnPos = new com.taltavik.gamemanager.Vector22(position.x, position.y);
        if (spawnSingleObject) {
            // In single-object mode, nothing happens while the previous object exists and is not
            // marked for removal.
            if (singleObject != null && !singleObject.shouldRemove()) return;
        }

        if (isGlobal) {
            // Writes the camera's visible area into this object's bounds rect.
            CameraController.getViewBounds(bounds);
            // The x offset is a multiple of 25 from 0 to 775. The y position is 20 units before
            // the view's y edge.
            spawnPos.x = bounds.getX() + PlatformService.randomIntBelow(32) * 25;
            spawnPos.y = bounds.getY() - 20;

        }
        else if (spawnInBounds) {
            // Example: left 50 and right 150 give xOff 100, so x falls in 50 to 149.
            int xOff = (int)Math.abs(Math.abs(left) - Math.abs(right));
            int yOff = (int)Math.abs(Math.abs(bottom)- Math.abs(top));
            spawnPos.x = left + PlatformService.randomIntBelow(xOff);
            spawnPos.y = top  +  PlatformService.randomIntBelow(yOff);
        }
    }

}
