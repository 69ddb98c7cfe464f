/*
 * Keeps a registry of named collision layers and a symmetric matrix of which layer pairs may
 * interact, then resolves collisions once per call to checkCollisions. Each frame it tests the
 * player against grid target entities, then, for every camera cell, the cell's children against
 * grid source entities and each pair of the cell's objects against one another, and finally the
 * player against the queued coin pickups. Every test passes the same filters: both objects need a
 * collision shape, the non-player side must have updated last frame, and the matrix must hold 1
 * for their layers; overlapping pairs get onCollision on both sides. registerLayers must run
 * before anything else, since it creates the static list and the layers that the matrix and
 * fallbacks depend on.
 */
package collision;

import camera.GameContext;

import app.bullet.CollisionGrid;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.enemy.CustomBullet;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.CoinPickup;
import app.core.GameObject;
import camera.CameraController;

public class CollisionManager {

    //these values are reinitialized each time collision check begins;
    public static int collisionCount = 0, collisionQueryCount = 0;

    /**
     * Keys of the current camera cell's object map, replaced for each cell visited.
     */
    public static Object[] groupKeys;

    /**
     * The pair under test; shared by every phase of checkCollisions, so after a call they hold
     * whatever pair was handled last.
     */
    public static AnimatedGameObject currentObject, otherObject;
    /**
     * Holds the ids of the camera's grid cells (copied from LevelManager.cameraCellIds), not layer
     * indices; entries outside the cell array are skipped.
     */
    public static int[] activeLayerIndices;
    /**
     * Stays null until registerLayers creates it.
     */
    public static ObjectList staticObjects;

    /**
     * Name to index, index to color and index to name; indices are handed out consecutively from 0
     * in registration order.
     */
    public static ObjectMap layerIndexByName = new ObjectMap();
    public static ObjectMap layerColorByIndex = new ObjectMap();
    public static ObjectMap layerNameByIndex = new ObjectMap();
    /**
     * An entry of 1 at [a][b] lets objects on layers a and b be tested; setCollidingLayers always
     * writes both [a][b] and [b][a], and the diagonal is 1 only when a layer is listed against
     * itself, so two objects on the same layer are otherwise never tested.
     */
    public static int[][] collisionMatrix = new int[0][0];

    /**
     * Reassigned in checkCollisions to each camera cell's map of Integer ids to GameEntity
     * objects.
     */
    public static ObjectMap objectsById = new ObjectMap();
    public static GameObject currentGroup = new GameObject();

    /**
     * Pair keys handled during the current checkCollisions call; cleared once per call, not per
     * cell, so a pair met again in a later cell is skipped.
     */
    public static ObjectMap resolvedPairs = new ObjectMap();

    /**
     * A duplicate name is logged and ignored, leaving indices and matrix unchanged; otherwise the
     * new layer takes index equal to the current matrix size, e.g. the first layer gets 0 and the
     * matrix grows from 0x0 to 1x1.
     */
    public static void addLayer(String layerName, Color color) {
        if(layerIndexByName.containsKey(layerName)){
            DebugManager.logInternal(layerName+"already exists unable to create new one", (short) 2);
            return;
        }
        int index = collisionMatrix.length;
        layerIndexByName.put(layerName, index);
        layerColorByIndex.put(index, color);
        layerNameByIndex.put(index, layerName);
        // Existing entries are copied into the larger matrix, so layers added after
        // setCollidingLayers calls keep earlier pairings; the new row and column start at 0.
        int[][] temp = new int[collisionMatrix.length + 1][collisionMatrix.length + 1];

        for (int i = 0; i < collisionMatrix.length; i++) {
            for (int j = 0; j < collisionMatrix.length; j++) {
                temp[i][j] = collisionMatrix[i][j];
            }
        }
        collisionMatrix = temp;
    }

    /**
     * Adds an object to a list for quick collision checks against the player.
     * The list is cleared after each collision check.
     */
    public static void addStaticObject(CoinPickup object) {
        // Requires registerLayers to have run, since that call creates the list.
        staticObjects.add(object);
    }

    /**
     * Clears only per-frame state; layer registries, the matrix and the queued static objects are
     * left as they are.
     */
    public static void reset() {
        objectsById.clear();
        resolvedPairs.clear();
        groupKeys = null;
        currentObject = null;
        otherObject = null;
        activeLayerIndices = null;

    }


    public static void checkCollisions() {


        // While the current screen's id is 424, or before GameContext.bounds exists, no collision
        // work runs and the counters keep the previous call's values.
        if(GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 424){
            return;
        }

        if (GameContext.bounds == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        // Pair deduplication and counters start fresh on each call.
        resolvedPairs.clear();
        if (DebugManager.topLevelDebug) DebugOverlay.collisionLog.clear();
        collisionCount = 0;
        collisionQueryCount = 0;

        // View size is truncated to whole units before being passed to the grid's range and
        // candidate checks.
        final int cameraWidth = (int) CameraController.getViewWidth();
        final int cameraHeight = (int) CameraController.getViewHeight();

        CollisionGrid grid = CollisionGrid.getInstance();
        LevelManager levelManager = LevelManager.getInstance();
        grid.resizeCaches();

        ObjectList bulletList = grid.getTargetEntities();
        PlayerCharacter player = GameplayView.gameWorld.getPlayer();
        // The grid's cell ranges are computed for the player before the player-versus-target pass
        // below uses hasCandidateMatch.
        grid.computeCellRanges(player, levelManager.cameraPosition, cameraWidth, cameraHeight);

        int bulletFails = 0;
        int entitiesInScreen = 0;
        int bulletSuccess = 0;

        for (int i = 0; i < bulletList.size(); i++) {
            final CustomBullet bullet = (CustomBullet) bulletList.get(i);
            currentObject = player;
            // The grid's candidate test rejects most targets cheaply; rejected ones count toward
            // bulletFails and never reach the layer check.
            if(!grid.hasCandidateMatch(player, bullet, levelManager.cameraPosition, cameraWidth, cameraHeight)){
                bulletFails++;
                continue;
            }
            otherObject = bullet;
            bulletSuccess++;
            if (bullet.collision == null || !bullet.wasUpdatedLastFrame()) continue;

            // The layer check reads collision.layerIndex on both sides, so every layer index must
            // be smaller than the matrix size or the lookup throws.
            if (currentObject.collision == null || collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] != 1)
                continue;

            collisionCount++;
            if (DebugManager.topLevelDebug) DebugOverlay.logCollision(currentObject, otherObject);

            // Collision records of both objects are cleared on every pair that passes the filters,
            // even when the shapes then turn out not to overlap.
            currentObject.clearCollisions();
            otherObject.clearCollisions();

            if (currentObject.collision.overlaps(otherObject.collision)) {
                currentObject.onCollision(otherObject);
                // The first handler may drop either collision shape, so the second side is
                // notified only if both shapes still exist.
                if (currentObject.collision != null && otherObject.collision != null) {
                    otherObject.onCollision(currentObject);
                }
            }
        }

        // Camera cell ids come from LevelManager; when there are none, the per-cell pass and its
        // two debug values are skipped.
        activeLayerIndices = LevelManager.cameraCellIds;
        if (activeLayerIndices != null) {

            int bulletPresence = 0;

            for (int k = 0; k < activeLayerIndices.length; k++) {

                if(activeLayerIndices[k] < 0 ){
                    continue;
                }
                if(activeLayerIndices[k] > levelManager.spatialGrid.cells.length-1){
                    continue;
                }
                // The cell's object map, its keys and its group are fetched once per cell and used
                // by both loops below.
                objectsById = levelManager.spatialGrid.getCell(activeLayerIndices[k]).getObjects();
                groupKeys = objectsById.keys();
                currentGroup = levelManager.spatialGrid.getCell(activeLayerIndices[k]).getGroup();

                GameObject group = currentGroup;

                // Source entities are fetched again for each cell, and bulletPresence keeps only
                // the last cell's count.
                bulletList = grid.getSourceEntities();

                bulletPresence = bulletList.size();

                    ObjectIterator ite = group.getChildren();
                    while (ite.next()) {
                        entitiesInScreen++;
                        GameEntity e = (GameEntity) ite.current();
                        currentObject = (AnimatedGameObject) e;

                        // Ranges are recomputed for each child entity before its inner loop over
                        // source entities.
                        grid.computeCellRanges(e, levelManager.cameraPosition, cameraWidth, cameraHeight);


                        for (int i = 0; i < bulletList.size(); i++) {
                            final CustomBullet bullet = (CustomBullet) bulletList.get(i);
                            if(!grid.hasCandidateMatch(player, bullet, levelManager.cameraPosition, cameraWidth, cameraHeight)){
                                bulletFails++;
                                continue;
                            }

                            otherObject = bullet;
                            bulletSuccess++;
                            if (bullet.collision == null || !bullet.wasUpdatedLastFrame()) continue;

                            if (currentObject.collision == null || collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] != 1)
                                continue;

                            collisionCount++;
                            if (DebugManager.topLevelDebug) DebugOverlay.logCollision(currentObject, otherObject);

                            currentObject.clearCollisions();
                            otherObject.clearCollisions();

                            if (currentObject.collision.overlaps(otherObject.collision)) {
                                currentObject.onCollision(otherObject);
                                if (currentObject.collision != null && otherObject.collision != null) {
                                    otherObject.onCollision(currentObject);
                                }
                            }
                        }
                    }

                // Every unordered pair in the cell is visited once because j starts at i + 1, and
                // no object is paired with itself; with 4 objects that all pass,
                // collisionQueryCount grows by 4 + 3 + 2 + 1 = 10.
                for (int i = 0; i < groupKeys.length; i++) {
                    collisionQueryCount++;
                    currentObject = ((GameEntity) objectsById.get((Integer) groupKeys[i])).gameObject;
                    if (currentObject.collision == null) continue;
                    if (!currentObject.wasUpdatedLastFrame()) continue;

                    for (int j = i + 1; j < groupKeys.length; j++) {
                        collisionQueryCount++;
                        otherObject = ((GameEntity) objectsById.get((Integer) groupKeys[j])).gameObject;
                        if (otherObject.collision == null) continue;
                        if (!otherObject.wasUpdatedLastFrame()) continue;

                        if (currentObject.collision == null || collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] != 1)
                            continue;

                        // The key is built from the two UIDs; an entry already present means this
                        // pair was handled in an earlier cell of this call.
                        int key = GeometryUtils.symmetricPair(currentObject.UID, otherObject.UID);

                        if (resolvedPairs.containsKey(key)) continue;

                        collisionCount++;
                        if (DebugManager.topLevelDebug) DebugOverlay.logCollision(currentObject, otherObject);
                        // The key is stored before the callbacks run, so the pair is skipped in
                        // later cells even if a handler changes the objects.
                        resolvedPairs.put(key, 1);
                        currentObject.clearCollisions();
                        otherObject.clearCollisions();

                        if (currentObject.collision.overlaps(otherObject.collision)) {
                            currentObject.onCollision(otherObject);
                            if (currentObject.collision != null && otherObject.collision != null) {
                                otherObject.onCollision(currentObject);
                            }
                        }
                    }
                }

            }

            // These two values are recorded whether or not topLevelDebug is set, but only when
            // camera cell ids exist.
            DebugOverlay.recordValueB("enemiesInScreen", entitiesInScreen);
            DebugOverlay.recordValueB("bulletSuccess", bulletPresence);
        }



        ObjectList staticList = staticObjects;
        PlayerCharacter playerCharacter = GameplayView.gameWorld.getPlayer();

        // Queued static objects are tested against the player without the grid's candidate filter,
        // so each one reaches the layer and update checks.
        for (int i = 0; i < staticList.size(); i++) {
            CoinPickup object = (CoinPickup) staticList.get(i);
            currentObject = playerCharacter;
            otherObject = object;
            // Static objects add to bulletSuccess as well, so that value mixes grid targets, cell
            // sources and static objects.
            bulletSuccess++;
            if (object.collision == null || !object.wasUpdatedLastFrame()) continue;
            if (currentObject.collision == null || collisionMatrix[currentObject.collision.layerIndex][otherObject.collision.layerIndex] != 1)
                continue;

            collisionCount++;
            if (DebugManager.topLevelDebug) DebugOverlay.logCollision(currentObject, otherObject);

            currentObject.clearCollisions();
            otherObject.clearCollisions();

            if (currentObject.collision.overlaps(otherObject.collision)) {
                currentObject.onCollision(otherObject);
                if (currentObject.collision != null && otherObject.collision != null) {
                    otherObject.onCollision(currentObject);
                }
            }
        }
        // The queue is emptied every call, so static objects must be re-added before each check to
        // be tested again.
        staticObjects.clear();

        // The grid resolves its own collisions after all the passes above have finished.
        grid.resolveCollisions(LevelManager.getInstance().cameraPosition);

        long endTime = System.currentTimeMillis();

        if (DebugManager.topLevelDebug) {
            DebugOverlay.recordValueB("collisionCount", collisionCount);
            DebugOverlay.recordValueB("collisionQueries", collisionQueryCount);
            DebugOverlay.recordValueB("bulletEliminations", bulletFails);
            DebugOverlay.recordValueB("bulletSuccess", bulletSuccess);
        }
        // Elapsed milliseconds are recorded on every call that gets past the early returns,
        // regardless of the debug flag.
        DebugOverlay.recordValueB("collisionTime", (endTime - startTime));

    }

    public static Color getLayerColor(int layerIndex) {
        // An unknown index is logged and drawn in black instead of failing.
        Color color = (Color) layerColorByIndex.get(layerIndex);
        if (color == null) {
            DebugManager.logInternal("No Layer Found With index " + layerIndex + " setting to Default", (short) 2);
            return Color.BLACK;
        } else {
            return color;
        }
    }

    /**
     * Index of Layer, the default layer's index if name isnt found
     */
    public static int getLayerIndex(String layerName) {
        // An unknown name falls back to defaultLayer; if defaultLayer itself is not registered the
        // lookup yields null and the cast to int throws a NullPointerException.
        Integer idx = (Integer) layerIndexByName.get(layerName);
        if (idx == null) {
            DebugManager.logInternal("No Layer Found With Name " + layerName + " setting to Default", (short) 2);
            return (int) layerIndexByName.get("defaultLayer");
        } else {
            return idx;
        }
    }

    /**
     * Registers 20 layers at indices 0 to 19 in the order written, defaultLayer at 0 and
     * onlyWithPlayer at 19, then sets their pairings; a second call replaces the static list while
     * every addLayer call only logs a duplicate.
     */
    public static void registerLayers() {
        staticObjects = new ObjectList();
        addLayer("defaultLayer", Color.SCARLET);
        Color playerColor = Color.YELLOW;
        addLayer("playerLayer", playerColor);
        Color playerBulletColor = Color.CHARTREUSE;
        addLayer("playerBullet", playerBulletColor);
        Color enemyColor = Color.NAVY;
        addLayer("enemyLayer", enemyColor);
        Color enemyBulletColor = Color.GOLDENROD;
        addLayer("enemyBulletDestroyable", enemyBulletColor);
        Color enemyBulletNonDestroyableColor = Color.PINK;
        addLayer("enemyBulletNonDestroyable", enemyBulletNonDestroyableColor);
        addLayer("playerExplosion", Color.ROYAL);
        addLayer("enemyExplosion", Color.RED);
        addLayer("layerPowerUp", Color.DARK_GRAY);
        addLayer("rideableVehicle", Color.PURPLE);
        Color switchColor = Color.FOREST;
        addLayer("switch", switchColor);
        addLayer("switch_with_bullet", switchColor);
        addLayer("environmentalDamage", Color.GOLD);
        addLayer("bulletCollidePlatform", Color.TAN);
        addLayer("bulletIgnorePlatform", Color.LIME);
        addLayer("enemyRide", Color.TEAL);

        // Fully transparent white; neither ignoreCollisions nor defaultLayer appears in any
        // pairing below, so objects on them are never tested against anything.
        addLayer("ignoreCollisions", new Color(1, 1, 1, 0));
        addLayer("explosiveObject", Color.SLATE);
        addLayer("switch_with_enemy", Color.ORANGE);
        // Shares the player's yellow, so the debug color alone does not tell these two layers
        // apart.
        addLayer("onlyWithPlayer", playerColor);


        //setting players collision with enemy and bullets
        setCollidingLayers("playerLayer", "enemyLayer", "enemyBulletDestroyable",
                "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch",
                "switch_with_bullet", "onlyWithPlayer");

        // Player bullets pair with both enemies and enemy destroyable bullets, so those bullets
        // can be shot down.
        setCollidingLayers("playerBullet", "enemyLayer", "enemyBulletDestroyable",
                "environmentalDamage", "switch_with_bullet");
        setCollidingLayers("enemyLayer", "rideableVehicle", "environmentalDamage");
        setCollidingLayers(
                "enemyRide",
                "rideableVehicle",
                "environmentalDamage",
                "switch",
                "enemyLayer");
        setCollidingLayers("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        setCollidingLayers("layerPowerUp", "rideableVehicle");
        setCollidingLayers(
                "rideableVehicle",
                "environmentalDamage",
                "switch",
                "switch_with_bullet",
                "onlyWithPlayer");

        setCollidingLayers(
                "bulletCollidePlatform",
                "playerLayer",
                "playerBullet",
                "enemyLayer",
                "enemyBulletDestroyable",
                "layerPowerUp",
                "rideableVehicle",
                "environmentalDamage",
                "switch"
        );
        setCollidingLayers("bulletIgnorePlatform", "playerLayer", "enemyLayer",
                "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch",
                "switch_with_bullet");


        setCollidingLayers(
                "playerExplosion",
                "enemyLayer",
                "layerPowerUp",
                "playerBullet",
                "enemyBulletDestroyable",
                "enemyBulletNonDestroyable");
        setCollidingLayers(
                "enemyExplosion",
                "playerLayer",
                "rideableVehicle");
        // explosiveObject is listed against itself, setting its diagonal entry so two explosive
        // objects can be tested together.
        setCollidingLayers(
                "explosiveObject",
                "explosiveObject",
                "playerExplosion",
                "playerBullet",
                "enemyBulletDestroyable",
                "enemyBulletNonDestroyable",
                "rideableVehicle",
                "enemyRide",
                "playerLayer",
                "enemyLayer");
        setCollidingLayers(
                "enemyBulletNonDestroyable",
                "playerLayer",
                "rideableVehicle",
                "environmentalDamage",
                "bulletCollidePlatform");
        setCollidingLayers(
                "switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
    }

    /**
     * Sets all the layers names that the given layer should collide with
     *
     * @param layerName           Name layer which we want to set collision layers
     * @param collidingLayerNames Layers name which collide with the layer specified by the
     *                            layerName;
     */
    public static void setCollidingLayers(String layerName, String... collidingLayerNames) {
        // An unknown layer name throws at once; an unknown colliding name throws midway, after
        // earlier names in the list have already been written.
        Integer layerIndexObj = (Integer) layerIndexByName.get(layerName);
        if (layerIndexObj == null) {
            throw new RuntimeException(
                    "CollisionManager : Layer With Name " + layerName + " does not exists");
        }

        int layerIndex = layerIndexObj.intValue();

        for (int i = 0; i < collidingLayerNames.length; i++) {
            String collidingLayerName = collidingLayerNames[i];

            Integer collidingLayerIndexObj = (Integer) layerIndexByName.get(collidingLayerName);

            if (collidingLayerIndexObj == null) {
                throw new RuntimeException(
                        "CollisionManager : Layer With Name " + collidingLayerName + " does not exists");
            }

            int collidingLayerIndex = collidingLayerIndexObj.intValue();

            // Both directions are set, e.g. playerBullet (2) with enemyLayer (3) writes [2][3] and
            // [3][2]; repeating a pairing leaves the matrix unchanged.
            collisionMatrix[layerIndex][collidingLayerIndex] = 1;
            collisionMatrix[collidingLayerIndex][layerIndex] = 1;
        }
    }
}
