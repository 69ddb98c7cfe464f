/*
 * Loads a level from text map files into typed entities, holds them in lists and a spatial grid,
 * and runs the per-frame update, culling, painting and hit queries over them. load reads the
 * entity blocks, createEntitiesFromList turns each block into an entity through createEntity
 * (handling MAPINFO first), and finishLoading ends with rebuildGrid, which links references,
 * builds the SpatialGrid from the map bounds and allocates the UID slot arrays. Each update
 * recomputes the camera-derived rects and cell id arrays, updates entities inside the update area,
 * destroys flagged ones and registers paintable entities through the slot arrays. paintWorld and
 * the GUI paint methods then draw those lists. The target queries read the cell id arrays stored
 * by the latest update, so update must have run before they are called.
 */
package com.taltavik.gamemanager;

import camera.CameraController;
import camera.GameContext;

import app.scene.SceneRegistry;
import app.entities.ContainerEntity;
import app.entities.MovingPlatform;
import app.audio.ParticleManager;
import app.bullet.CollisionGrid;
import cinematic.CinematicManager;
import collision.Collider2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CameraFollowFormation;
import com.taltavik.newgameproject.CustomVfxObject;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.ExperienceManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import app.data.PropertyBag;
import debug.Debug;
import app.debug.DebugOverlay;
import app.debug.SceneEditor;
import app.entity.SkillStatEntity;
import app.enemies.EnemyBase;
import app.enemies.SpineEnemy;
import app.hud.BoundsItem;
import app.hud.CrateButton;
import app.hud.CrateCountLabel;
import app.hud.CrateIcon;
import app.hud.CurrentCountLabel;
import app.hud.EnergyStatusLabel;
import app.hud.GunSpriteObject;
import app.hud.HeavyGunCharacter;
import app.hud.ItemInfoPanel;
import app.hud.LevelLockSprite;
import app.hud.LevelNameLabel;
import app.hud.LowQualityToggle;
import app.hud.PlayerStatLabel;
import app.hud.RarityLabel;
import app.hud.RechargeLabel;
import app.hud.RefDataLabel;
import app.hud.ShopPriceLabel;
import app.hud.StoreItemEntity;
import app.hud.VeryLowQualityToggle;
import app.hud.WeaponIcon;
import app.hud.WeaponSlotIcon;
import app.screens.LoadingScreen2;
import app.menu.GameplayView;
import app.mission.SideMissionManager;
import app.mission.StaminaEntity;
import app.mission.TutorialFinger;
import app.store.ButtonEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import app.core.CompressedTextReader;
import app.core.DeferredList;
import app.core.GamePrefs;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.ObjectSet2;
import app.core.PlainTextReader;
import app.core.PlatformService;
import app.core.TextReader;
import app.core.TextResourceLoader;

/**
 * Holds one level's entities and grid; the static fields are shared through the single instance
 * created by createInstance and reached through getInstance.
 */
public class LevelManager {

    //===== STATIC FIELDS =====
    // Named entity registry
    public static ObjectMap namedEntities;
    /**
     * Only cleared and nulled in dispose; nothing shown here fills it.
     */
    public static ObjectMap tempEntities;
    /**
     * waveEntities, spawnEntities and spawnWaves are recreated empty by initCollections, handed to
     * the WaveManager and Wave linking calls in rebuildGrid, and deallocated entry by entry in
     * releaseStaticResources.
     */
    public static ObjectMap waveEntities;
    public static ObjectMap spawnEntities;
    public static ObjectMap spawnWaves;

    // Rectangles for spatial culling
    public static Rect updateRect;
    /**
     * All five rects are recreated by initCollections and refilled from the camera view on every
     * update call, so any value read between frames is the one from the latest update.
     */
    public static Rect soundRect;
    public static Rect objectRemoveRect;
    public static Rect bulletRemoveRect;
    public static Rect paintRect;

    /**
     * Holds the message of the most recent exception caught while reading map files, textures or
     * bitmaps; a later success does not clear it, only resetStatics does.
     */
    public static String lastError;
    /**
     * Cell ids from the grid's visible set, stored by update; it stays null until the first
     * update, and getVisibleEnemies and findNearestEnemy iterate it without a null check.
     */
    public static int[] visibleCellIds;
    /**
     * Cell ids around updateRect, stored by update and read by findClosestTarget, findClosestEnemy
     * and findTargetByPriority, which skip any id outside the grid.
     */
    public static int[] cameraCellIds;
    /**
     * Cell ids around paintRect, whose paintable entities update registers for drawing.
     */
    public static int[] paintCellIds;
    public static ButtonEntity focusTarget;
    /**
     * Recreated as an empty list by both initCollections and resetStatics, so it is non-null after
     * either call.
     */
    public static ObjectList loadedEffects;
    /**
     * Added to GUI tap coordinates in findEntityAt and passed to each GUI entity's paint, so tap
     * testing and drawing use the same shift.
     */
    public static Vector22 paintOffset;

    // Singleton instance
    public static LevelManager instance;

    // Second scale value of "scale-scale" entries in AnimationIds.scaleConfig, keyed by image path
    public static ObjectMap animationSpeedScales;

    //===== FIELDS =====
    public ObjectList animationClips;
    /**
     * Compared with 101 and 102 in several places to choose between static and updated placement,
     * atlas loading and GUI handling.
     */
    public int levelId;
    /**
     * Reset to 0 at the start of every update.
     */
    public int loadedThisFrame;      // Objects loaded per frame
    public int updatedCount;         // Count of paintable entities after the last update
    public int totalEntityCount;
    public int[] localEntitySlots;   // Slot → UID of registered local entity (-1 = empty)
    public Set knownEntityIds;
    public int[] globalEntitySlots;  // Slot → UID of registered global entity (-1 = empty)
    public Set activeIds;
    public ObjectMap hitCandidates;    // Colliders of the cell queried last by the getTopmostAt methods
    /**
     * Cleared at the start of every update and deallocated in dispose.
     */
    public ObjectList deferredEntities;
    /**
     * Filled by recordRemoval; as a set, a name recorded twice is held once.
     */
    public ObjectSet2 removedNames;
    public ObjectSet2 nameList;
    public ObjectMap targetsByUid;
    public ObjectList targetUids;
    /**
     * Reset to false by every load; when true, createDecorationImage skips images whose z position
     * is 18 or more.
     */
    public boolean isLowEnd;
    /**
     * Bitmaps keyed by file name without folder or ".png"; filled by finishLoading and
     * getOrLoadBitmap.
     */
    public ObjectMap bitmapCache;
    /**
     * SpriteFont instances keyed by the id passed to getOrCreateTexture.
     */
    public ObjectMap textureCache;
    /**
     * SpineLoader instances keyed by the image path exactly as passed to loadSpriteImage.
     */
    public ObjectMap imageCache;
    /**
     * Entities here are appended to allEntities and told all objects exist in createAllObjects.
     */
    public DeferredList pendingEntities;
    /**
     * Master list walked by every update; entities flagged for removal are destroyed and dropped
     * from it during that walk.
     */
    public DeferredList allEntities;
    /**
     * Searched by findEntityAt for the deepest hit under a tap.
     */
    public DeferredList activeEntities;
    /**
     * Every collider built by buildCollider; rebuildGrid indexes them into the grid and paintWorld
     * draws them on every frame.
     */
    public ObjectList collisionPolys;
    public ObjectList hudList;
    /**
     * Animated objects that rebuildGrid indexes; an entity's gameObject is taken out of this list
     * when the entity is removed in update.
     */
    public ObjectList gameObjects;
    /**
     * Rebuilt by moveGuiEntities from updatableEntities each update unless levelId is 101, then
     * updated by updateGui and painted by the two GUI paint methods.
     */
    public ObjectList guiEntities;
    public ObjectList soundEntities;
    /**
     * Not walked by the update loop; rebuildGrid adds the ones inside mapBounds to the grid, and
     * they are drawn through the paint cells.
     */
    public ObjectList staticEntities;
    public ObjectList updatableEntities;  // Entities painted this frame
    /**
     * Global entities inside paintRect, painted after the sorted updatables in registration order.
     */
    public ObjectList otherEntities;
    /**
     * Cleared each update; paintWorld draws its entries with paintFromCache.
     */
    public ObjectList cachedEntities;
    /**
     * MovementPath objects keyed by pathName; a later path with the same name replaces the earlier
     * one.
     */
    public ObjectMap pathsByName;
    /**
     * Start value is the map's top-left corner set in loadMapInfo; painting subtracts it from
     * world positions.
     */
    public Vector22 cameraPosition;
    public Vector22 lastCameraPosition;
    /**
     * Starts as a rect reaching out to 9999999 in initCollections and is replaced by loadMapInfo;
     * rebuildGrid sizes the grid from it.
     */
    public Rect mapBounds;
    public String[] mapPaths;
    /**
     * Map name with every "." removed, appended to bitmap ids that need repeat wrapping in
     * getOrLoadBitmap.
     */
    public String mapNameNoDots;
    /**
     * Folder name inserted between the map file's directory and an asset id in every asset path
     * built here.
     */
    public String mapFolder;
    /**
     * Created by rebuildGrid; null until then, so addEntity skips grid indexing before it exists.
     */
    public SpatialGrid spatialGrid;
    /**
     * Created as the last step of finishLoading; addFloatingText, updateGui and paintGuiOnTop use
     * it without a null check.
     */
    public MessageQueue uiRenderer;
    /**
     * Tracks UIDs already updated by the per-cell pass in update, so an entity listed in several
     * cells is updated once per frame; cleared right after that pass.
     */
    public ObjectMap updatedIds = new ObjectMap();
    /**
     * Attributes of the MAPINFO block, read for levelType and the cash and xp multipliers; empty
     * when the map has no MAPINFO.
     */
    public ObjectMap mapInfo = new ObjectMap();
    /**
     * Makes a dispose call that is already running return at once.
     */
    public boolean disposed = false;
    /**
     * Counts, per update, the cell visits by global entities that needed a grid update or removal
     * in updateGridCell.
     */
    public int globalGridUpdates = 0;

    public static LevelManager getInstance() {
        return instance;
    }

    /**
     * Deallocates every entry of the static registries, disposes the static rects, deallocates
     * focusTarget and loadedEffects, then disposes the instance; each field is left null
     * afterwards.
     */
    public static void releaseStaticResources() {
        Bitmap.disposeAtlases();
        if (namedEntities != null) {
            ObjectIterator keys = namedEntities.keyIterator();
            while (keys.next()) {
                if (namedEntities.get((String) keys.current()) != null) { ((GameEntity) namedEntities.get((String) keys.current()))._deallocateClass(); }
            }
            namedEntities.clear();
        }
        namedEntities = null;

        if (waveEntities != null) {
            ObjectIterator keys = waveEntities.keyIterator();
            while (keys.next()) {
                if (waveEntities.get((String) keys.current()) != null) { ((Wave) waveEntities.get((String) keys.current()))._deallocateClass(); }
            }
            waveEntities.clear();
        }
        waveEntities = null;

        if (spawnEntities != null) {
            ObjectIterator keys = spawnEntities.keyIterator();
            while (keys.next()) {
                if (spawnEntities.get((String) keys.current()) != null) { ((AnimatedGameObject) spawnEntities.get((String) keys.current()))._deallocateClass(); }
            }
            spawnEntities.clear();
        }
        spawnEntities = null;

        if (spawnWaves != null) {
            ObjectIterator keys = spawnWaves.keyIterator();
            while (keys.next()) {
                if (spawnWaves.get((String) keys.current()) != null) { ((AnimatedGameObject) spawnWaves.get((String) keys.current()))._deallocateClass(); }
            }
            spawnWaves.clear();
        }
        spawnWaves = null;

        if (updateRect != null) updateRect.dispose();
        updateRect = null;
        if (soundRect != null) soundRect.dispose();
        soundRect = null;
        if (objectRemoveRect != null) objectRemoveRect.dispose();
        objectRemoveRect = null;
        if (bulletRemoveRect != null) bulletRemoveRect.dispose();
        bulletRemoveRect = null;
        if (paintRect != null) paintRect.dispose();
        paintRect = null;
        visibleCellIds = null;
        cameraCellIds = null;
        paintCellIds = null;
        if (focusTarget != null) { focusTarget._deallocateClass(); }
        focusTarget = null;

        if (loadedEffects != null) {
            for (int i = 0; i < loadedEffects.size(); i++) {
                if (loadedEffects.get(i) != null) { ((SkillStatEntity) loadedEffects.get(i))._deallocateClass(); }
            }
            loadedEffects.clear();
        }
        loadedEffects = null;

        // The instance is disposed after the static registries it filled have been emptied.
        if (instance != null) instance.dispose();
        instance = null;
    }

    /**
     * Only drops references, with no deallocation, and leaves loadedEffects as an empty list and
     * paintOffset at its default.
     */
    public static void resetStatics() {
        namedEntities = null;
        waveEntities = null;
        spawnEntities = null;
        spawnWaves = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastError = null;
        visibleCellIds = null;
        cameraCellIds = null;
        paintCellIds = null;
        focusTarget = null;
        loadedEffects = new ObjectList();
        // Default offset that findEntityAt adds to tap coordinates and GUI painting uses.
        paintOffset = new Vector22(-2713, -737, 0);
        instance = null;
    }

    /**
     * Replaces the shared instance without disposing the one it held before.
     */
    public static LevelManager createInstance() {
        instance = new LevelManager();
        return instance;
    }

    /**
     * Returns the collider map of the cell containing the world point, or null when the point maps
     * to a cell index outside the grid.
     */
    public ObjectMap getCellEntities(float wx, float wy) {
        int id = spatialGrid.getCellIndex(wx, wy);
        if (id >= 0 && id <= spatialGrid.cells.length - 1)
            return spatialGrid.getCell(id).getColliders();
        return null;
    }

    /**
     * Chooses a custom skin from the "data" attribute: "playerSkin" gives a HeavyGunCharacter and
     * "victoryClipPose" a GunSpriteObject; any other value or a missing attribute gives null, and
     * createDecorationAnimation then builds a default entity.
     */
    public app.entities.SpineEntity createSkinAnimation(app.entities.SpineLoader spineAnimationRepresentation, MapObjectData map_data) {
        if (map_data.attributes.get("data") == null) return null;
        String dataType = (String) map_data.attributes.getOrDefault("data", "");

        if (dataType.equals("playerSkin")) {
            return new HeavyGunCharacter(spineAnimationRepresentation, map_data);

        } else if (((String) map_data.attributes.get("data")).equals("victoryClipPose")) {
            // With cloud sync enabled the pose entity is not created and null is returned.
            if (GameConfigManager.isCloudSyncEnabled) {
                return null;
            } else
                return new GunSpriteObject(spineAnimationRepresentation, map_data);

        }
        return null;
    }

    /**
     * Chooses a panel class from the entity name and the "data" attribute; the first matching
     * branch wins, so a value that matches several tests gets the earlier class, and null means no
     * special panel.
     */
    public final ContainerEntity createCustomPanel(MapObjectData map_data) {
        ContainerEntity panel = null;
        if (map_data.name.contains("TextBoxForSideMissions")) {
            panel = new GoalBanner(map_data);
        } else if (map_data.name.contains("GoldRewardsForSurvival")) {
            panel = new ChildVisibilityController(map_data);
        } else if (((String) map_data.attributes.getOrDefault("data", "")).contains("playerInfo") || ((String) map_data.attributes.getOrDefault("data", "")).contains("itemInfo")) {
            panel = new WeaponIcon(map_data);
        } else if (((String) map_data.attributes.getOrDefault("data", "")).contains("adDownload")) {
            panel = new AdStatusWidget(map_data);
        } else if (((String) map_data.attributes.getOrDefault("data", "")).contains("selectionPanel")) {
            panel = new BoundsItem(map_data);
        } else if (map_data.name.contains("panel") && (map_data.attributes.containsKey("levelName"))) {
            panel = new LevelLockSprite(map_data);
        } else if (map_data.attributes.containsKey("data") && ((String) map_data.attributes.get("data")).contains("recommeded")) {
            panel = new WeaponSlotIcon(map_data);
        } else if (map_data.attributes.containsKey("data") && ((String) map_data.attributes.get("data")).contains("veryLow")) {
            panel = new VeryLowQualityToggle(map_data);
        } else if (map_data.attributes.containsKey("data") && ((String) map_data.attributes.get("data")).contains("low")) {
            panel = new LowQualityToggle(map_data);
        }
        return panel;
    }

    /**
     * Maps the "data" attribute to a text entity class; missing "data" becomes an empty string
     * that matches nothing, giving null so the caller uses a plain TextEntity.
     */
    public final app.entities.TextEntity createTextElement(MapObjectData map_data) {
        app.entities.TextEntity text = null;

        String id = (String) map_data.attributes.getOrDefault("data", "");

        if (id.equals("staminaStatusText")) {
            text = new EnergyStatusLabel(map_data);
        } else if (id.equals("noOfStaminaText")) {
            text = new CurrentCountLabel(map_data);
        } else if (id.equals("weaponPartOfSelectedItem")) {
            text = new RarityLabel(map_data);
        } else if (id.equals("staminaBarCompletionTime")) {
            text = new RechargeLabel(map_data);
        } else if (id.equals("lootCrateRemainingTime")) {
            text = new CrateIcon(map_data);
        } else if (id.equals("crateCost")) {
            text = new CrateButton(map_data);
        } else if (id.equals("crateNumber")) {
            text = new CrateCountLabel(map_data);
        } else if (id.toUpperCase().equals("itemRC".toUpperCase())) {
            text = new RefDataLabel(map_data);
        } else if (id.contains("playerInfo")) {
            text = new PlayerStatLabel(map_data);
        } else if (id.contains("itemInfo")) {
            text = new ShopPriceLabel(map_data);
        } else if (id.contains("unlockRankInfo") || id.contains("itemPriceAndUnlockRank") || id.contains("itemPriceAndPurchaseInfo") || id.contains("itemSpeedBuild")) {
            text = new ItemInfoPanel(map_data);
        } else if (id.contains("inGameRank") || id.contains("levelName")) {
            text = new LevelNameLabel(map_data);
        }

        return text;
    }

    public Rect getMapBounds() {
        return mapBounds;
    }

    /**
     * Collects live SpineEnemy objects from the visible cells whose left or right edge lies inside
     * the camera's horizontal span; the vertical position is not tested.
     */
    public ObjectList getVisibleEnemies() {
        ObjectList foundEnemies = new ObjectList();
        for (int i = 0; i < visibleCellIds.length; i++) {
            ObjectMap cellObjects = spatialGrid.getCell(visibleCellIds[i]).getGameObjects();
            ObjectIterator uidKeys = cellObjects.keyIterator();
            while (uidKeys.next()) {
                Integer key = (Integer) uidKeys.current();
                AnimatedGameObject enemy = (AnimatedGameObject) cellObjects.get(key);
                // The contains check keeps an enemy that is registered in several visible cells
                // from being added twice.
                if
                (
                        enemy instanceof SpineEnemy &&
                        !foundEnemies.contains(enemy) &&
                        ((
                                enemy.left >= CameraController.getLeft() &&
                                enemy.left <= CameraController.getRight()
                        ) ||
                        (
                                enemy.right >= CameraController.getLeft() &&
                                enemy.right <= CameraController.getRight()
                        )) &&
                        enemy.currentHP > 0
                )
                    foundEnemies.add(((AnimatedGameObject) cellObjects.get(key)));
            }
        }
        return foundEnemies;

    }

    /**
     * Same "data" rules as createSkinAnimation, but each accepted case builds a SpineEnemy; null
     * makes createEnemyCustomAnimation build a default SpineEnemy.
     */
    public SpineEnemy createEnemySkin(app.entities.SpineLoader spineAnimationRepresentation, MapObjectData map_data) {
        if (map_data.attributes.get("data") == null) return null;
        String dataType = (String) map_data.attributes.getOrDefault("data", "");

        if (dataType.equals("playerSkin")) {
            return new SpineEnemy(spineAnimationRepresentation, map_data);
        } else if (((String) map_data.attributes.get("data")).equals("victoryClipPose")) {
            if (GameConfigManager.isCloudSyncEnabled) {
                return null;
            } else
                return new SpineEnemy(spineAnimationRepresentation, map_data);

        }
        return null;
    }

    /**
     * Returns the on-screen, live SpineEnemy closest to source by true distance, skipping source
     * itself and any object in excluded; null when none qualifies.
     */
    public AnimatedGameObject findNearestEnemy(AnimatedGameObject source, ObjectList excluded) {
        ObjectList foundEnemies = new ObjectList();
        AnimatedGameObject nearest = null;
        float minimum = Float.MAX_VALUE;
        for (int i = 0; i < visibleCellIds.length; i++) {
            ObjectMap cellObjects = spatialGrid.getCell(visibleCellIds[i]).getGameObjects();
            ObjectIterator uidKeys = cellObjects.keyIterator();
            while (uidKeys.next()) {
                AnimatedGameObject enemy = (AnimatedGameObject) cellObjects.get((Integer) uidKeys.current());
                if
                        (
                        enemy instanceof SpineEnemy &&
                                !foundEnemies.contains(enemy) &&
                                ((
                                        enemy.left >= CameraController.getLeft() &&
                                                enemy.left <= CameraController.getRight()
                                ) ||
                                        (
                                                enemy.right >= CameraController.getLeft() &&
                                                        enemy.right <= CameraController.getRight()
                                        )) &&
                                enemy.currentHP > 0 &&
                                !enemy.equals(source) &&
                                (excluded == null || !excluded.contains(enemy))
                )
                {
                    // Only a strictly smaller distance replaces the current pick, so on a tie the
                    // enemy found first is kept.
                    float temCurrent = GeometryUtils.distanceBetween(source.position, enemy.position);
                    if (temCurrent < minimum) {
                        nearest = enemy;
                        minimum = temCurrent;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Returns the targetable, non-immune, live object in the update cells whose position lies
     * inside paintRect and is closest to position within range; exceptions lists UIDs to skip.
     */
    public AnimatedGameObject findClosestTarget(Vector22 position, float range, ObjectList exceptions) {
        // Reads the cell ids stored by the last update, so results describe that frame's camera.
        final int[] cellIds = cameraCellIds;
        AnimatedGameObject closestTarget = null;
        float closestDistance = Float.MAX_VALUE;

        for (int cellId : cellIds) {
            if (cellId < 0 || cellId >= spatialGrid.cells.length) continue;
            final ObjectMap cellObjects = spatialGrid.getCell(cellId).getGameObjects();
            ObjectIterator keys = cellObjects.keyIterator();

            while (keys.next()) {
                AnimatedGameObject gameObject = (AnimatedGameObject) cellObjects.get((Integer) keys.current());

                // Position must lie inside paintRect, so objects that are in an update cell but
                // off the painted area are ignored.
                if (!gameObject.targetable || !gameObject.isPositionInsideRect(paintRect) || gameObject.isImmune) {
                    continue;
                }

                // Linear scan of the UID list; the loop stops early on a match, and index < size
                // then means the object is excepted.
                if (exceptions != null) {
                    int index = 0;
                    while (index < exceptions.size() && gameObject.getUID() != (Integer) exceptions.get(index)) {
                        index += 1;
                    }
                    if (index < exceptions.size()) continue;
                }

                // Squared distances avoid a square root: with range 300 the limit is 90000, so an
                // object 100 units across and 100 down (20000) is accepted.
                final float distance = GeometryUtils.squaredDistanceBetween(position, gameObject.position);
                // HP is read from the linked gameObject, which rebuildGrid sets to the object
                // itself for grid-indexed game objects.
                if (gameObject.gameObject.currentHP > 0 && distance < range * range && distance < closestDistance) {
                    closestTarget = gameObject;
                    closestDistance = distance;
                }
            }
        }

        return closestTarget;
    }

    /**
     * Same search as findClosestTarget, with the extra rule that only objects whose isEnemy flag
     * is set are considered.
     */
    public AnimatedGameObject findClosestEnemy(Vector22 position, float range, ObjectList exceptions) {
        final int[] cellIds = cameraCellIds;
        AnimatedGameObject closestTarget = null;
        float closestDistance = Float.MAX_VALUE;

        for (int cellId : cellIds) {
            // boundary guard: skip invalid cell IDs (negative or out-of-range)
            if (cellId < 0 || cellId >= spatialGrid.cells.length) continue;
            final ObjectMap cellObjects = spatialGrid.getCell(cellId).getGameObjects();
            ObjectIterator keys = cellObjects.keyIterator();

            while (keys.next()) {
                AnimatedGameObject gameObject = (AnimatedGameObject) cellObjects.get((Integer) keys.current());

                if (!gameObject.targetable || !gameObject.isPositionInsideRect(paintRect) || gameObject.isImmune || !gameObject.isEnemy) {
                    continue;
                }

                if (exceptions != null) {
                    int index = 0;
                    while (index < exceptions.size() && gameObject.getUID() != (Integer) exceptions.get(index)) {
                        index += 1;
                    }
                    if (index < exceptions.size()) continue;
                }

                final float distance = GeometryUtils.squaredDistanceBetween(position, gameObject.position);
                if (gameObject.gameObject.currentHP > 0 && distance < range * range && distance < closestDistance) {
                    closestTarget = gameObject;
                    closestDistance = distance;
                }
            }
        }

        return closestTarget;
    }

    /**
     * Returns null whatever the arguments are.
     */
    public AnimatedGameObject findNothing(Vector22 position, float range, ObjectList exceptions) {
        return null;
    }

    /**
     * Picks a uniformly random targetable object inside paintRect from the update cells; HP and
     * immunity are not checked here, unlike the findClosest methods.
     */
    public AnimatedGameObject findTargetByPriority(ObjectList exceptions) {
        final int[] cellIds = cameraCellIds;
        // These two shared fields are reused on every call, so the method keeps no state from one
        // call to the next and is not reentrant.
        targetsByUid.clear();
        targetUids.clear();
        for (int cellId : cellIds) {
            if (cellId < 0 || cellId >= spatialGrid.cells.length) continue;
            final ObjectMap cellObjects = spatialGrid.getCell(cellId).getGameObjects();
            ObjectIterator keys = cellObjects.keyIterator();

            while (keys.next()) {
                AnimatedGameObject gameObject = (AnimatedGameObject) cellObjects.get((Integer) keys.current());

                if (!gameObject.targetable || !gameObject.isPositionInsideRect(paintRect)) {
                    continue;
                }

                if (exceptions != null) {
                    int index = 0;
                    while (index < exceptions.size() && gameObject.getUID() != (Integer) exceptions.get(index)) {
                        index += 1;
                    }
                    if (index < exceptions.size()) continue;
                }
                // Keying by UID keeps an object listed in several cells to one entry, so each
                // object has the same chance of being picked.
                if (!targetsByUid.containsKey(gameObject.UID)) {
                    targetsByUid.put(gameObject.UID, gameObject.gameObject);
                    targetUids.add(gameObject.UID);

                }
            }
        }

        // With no candidates the method returns null before asking for a random index.
        if (targetsByUid.size() == 0) return null;
        // For three candidates the index is 0, 1 or 2, and the UID stored at that index selects
        // the object from the map.
        int index = PlatformService.randomIntBelow(targetUids.size());
        Integer key = (Integer) targetUids.get(index);
        AnimatedGameObject shortTarget = (AnimatedGameObject) targetsByUid.get(key);

        return shortTarget;
    }

    /**
     * Recreates every per-level list, map, rect and cache and the static registries; entities held
     * by the old collections are not deallocated here.
     */
    public final void initCollections() {
        nameList = new ObjectSet2();
        deferredEntities = new ObjectList();
        loadedEffects = new ObjectList();

        bitmapCache = new ObjectMap();
        textureCache = new ObjectMap();
        imageCache = new ObjectMap();
        allEntities = new DeferredList();
        pendingEntities = new DeferredList();
        staticEntities = new ObjectList();
        collisionPolys = new ObjectList();
        activeEntities = new DeferredList();
        hudList = new ObjectList();

        gameObjects = new ObjectList();
        updatableEntities = new ObjectList();
        otherEntities = new ObjectList();
        cachedEntities = new ObjectList();
        guiEntities = new ObjectList();
        knownEntityIds = new HashSet<>();
        soundEntities = new ObjectList();

        namedEntities = new ObjectMap();
        spawnEntities = new ObjectMap();
        waveEntities = new ObjectMap();
        spawnWaves = new ObjectMap();
        pathsByName = new ObjectMap();

        removedNames = new ObjectSet2();
        CinematicManager.initLists();
        cameraPosition = new Vector22(0, 0);
        lastCameraPosition = new Vector22(0, 0);
        // Placeholder bounds used until a MAPINFO block supplies the real map rect.
        mapBounds = new Rect(-9999999, -9999999, 9999999, 9999999);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        paintRect.type = 1001;

        animationClips = new ObjectList();

        targetsByUid = new ObjectMap();
        targetUids = new ObjectList();
        // The static speed-scale map is replaced on each load, so scales from a previous level are
        // dropped.
        animationSpeedScales = new ObjectMap();
        PropertyBag config = GameConfigManager.remoteConfigValues;
    }

    /**
     * Normalises the map paths, loads image atlases or pixmaps for each, resets collections,
     * parses all entity blocks, then creates entities and the grid through finishLoading.
     */
    public void load(int levelId, String[] mapPaths, Bitmap[] imageDefinitions, String levelName, String mapName, WaveListener listener) {
        isLowEnd = false;
        this.levelId = levelId;
        // Allocates this.mapPaths and the GUI flags with the same length as the input.
        boolean[] isGUIEntity = new boolean[(this.mapPaths = new String[mapPaths.length]).length];

        for (int i = 0; i < mapPaths.length; i++) {
            // The trimmed path is written back into the caller's array: "/levels/a/map.map|gui"
            // becomes "levels/a/map.map|gui".
            if (mapPaths[i].startsWith("/")) mapPaths[i] = mapPaths[i].substring(1);
            // A "|" suffix marks every entity from that file as a GUI entity; the part before it
            // is the real path.
            String[] parts = GeometryUtils.splitByRegex(mapPaths[i], "\\|");
            this.mapPaths[i] = parts[0];
            if (parts.length > 1) isGUIEntity[i] = true;

            // For levelId 102 no atlas or pixmap loading is done.
            if (levelId != 102) {
                // In this mode the atlas folder is "<map dir>/package", so "levels/a/map.map"
                // loads "levels/a/package"; otherwise pixmaps come from "levels/a/gameData".
                if (Bitmap.skipScaling) {
                    String location = this.mapPaths[i].substring(0, this.mapPaths[i].lastIndexOf("/"));
                    String atlasDirPath = location + "/package";

                    Bitmap.loadAtlasPackage(atlasDirPath);

                    LoadingScreen2.clearStatics();
                } else {
                    Bitmap.preloadPixmaps(this.mapPaths[i].substring(0, this.mapPaths[i].lastIndexOf("/")) + "/gameData");
                }
            }
        }

        // Must follow the asset loading and precede parsing, because it recreates the caches and
        // entity lists the later steps fill.
        initCollections();

        ObjectList definitions = readEntityDefinitions(this.mapPaths, isGUIEntity);
        // With no blocks parsed, finishLoading is skipped, so the grid, slot arrays and uiRenderer
        // stay unset and update cannot run.
        if (definitions.size() == 0) return;

        finishLoading(definitions, imageDefinitions, levelName, mapName, listener);
    }

    /**
     * Returns the highest-priority collider in the point's grid cell that contains the point, or
     * null when none does or the point maps outside the grid.
     */
    public Collider2 getTopmostAt(float x, float y) {
        int cellId = spatialGrid.getCellIndex(x, y);
        Collider2 topmost = null;
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            // The queried cell's collider map is kept in hitCandidates for later reads.
            hitCandidates = spatialGrid.getCell(cellId).getColliders();
            ObjectIterator ekeys = hitCandidates.keyIterator();
            while (ekeys.next()) {
                Collider2 collider = (Collider2) hitCandidates.get((Integer) ekeys.current());
                if (collider.containsPoint(x, y)) {
                    // Every collider containing the point gets the point stored in flagW and
                    // flagX, not only the one returned.
                    collider.flagW = x;
                    collider.flagX = y;
                    // Strictly greater priority wins, so among equal priorities the first collider
                    // iterated is kept.
                    if (topmost == null || collider.getPriority() > topmost.getPriority()) topmost = collider;
                }
            }
        }
        return topmost;
    }

    /**
     * Same lookup as getTopmostAt but skips colliders that share any bit with mask.
     */
    public Collider2 getTopmostAtMasked(float x, float y, int mask) {
        int cellId = spatialGrid.getCellIndex(x, y);
        Collider2 topmost = null;
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            hitCandidates = spatialGrid.getCell(cellId).getColliders();
            ObjectIterator ekeys = hitCandidates.keyIterator();
            while (ekeys.next()) {
                Collider2 collider = (Collider2) hitCandidates.get((Integer) ekeys.current());
                // With mask 0b0100, a collider with flags 0b0110 is skipped and one with 0b0011 is
                // tested.
                if ((collider.collisionFlags & mask) != 0) continue;
                if (collider.containsPoint(x, y)) {
                    collider.flagW = x;
                    collider.flagX = y;
                    if (topmost == null || collider.getPriority() > topmost.getPriority()) topmost = collider;
                }
            }
        }
        return topmost;
    }

    /**
     * A preferred collider that contains the point is returned at once without the mask test or a
     * grid lookup; otherwise the masked cell search runs.
     */
    public Collider2 getTopmostAtMaskedPreferred(float x, float y, int mask, Collider2 preferred) {
        if (preferred != null && preferred.containsPoint(x, y)) {
            preferred.flagW = x;
            preferred.flagX = y;
            return preferred;
        }

        int cellId = spatialGrid.getCellIndex(x, y);
        Collider2 topmost = null;
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            hitCandidates = spatialGrid.getCell(cellId).getColliders();
            ObjectIterator ekeys = hitCandidates.keyIterator();
            while (ekeys.next()) {
                Collider2 collider = (Collider2) hitCandidates.get((Integer) ekeys.current());
                if ((collider.collisionFlags & mask) != 0) continue;
                if (collider.containsPoint(x, y)) {
                    collider.flagW = x;
                    collider.flagX = y;
                    if (topmost == null || collider.getPriority() > topmost.getPriority()) topmost = collider;
                }
            }
        }
        return topmost;
    }

    /**
     * Returns preferred when it contains the point, so a collider already in use keeps winning
     * over higher-priority ones while the point stays inside it.
     */
    public Collider2 getTopmostAtPreferred(float x, float y, Collider2 preferred) {
        if (preferred != null && preferred.containsPoint(x, y)) {
            preferred.flagW = x;
            preferred.flagX = y;
            return preferred;
        }

        int cellId = spatialGrid.getCellIndex(x, y);
        Collider2 topmost = null;
        if (cellId >= 0 && cellId <= spatialGrid.cells.length - 1) {
            hitCandidates = spatialGrid.getCell(cellId).getColliders();
            ObjectIterator ekeys = hitCandidates.keyIterator();
            while (ekeys.next()) {
                Collider2 collider = (Collider2) hitCandidates.get((Integer) ekeys.current());
                if (collider.containsPoint(x, y)) {
                    collider.flagW = x;
                    collider.flagX = y;
                    if (topmost == null || collider.getPriority() > topmost.getPriority()) topmost = collider;
                }
            }
        }
        return topmost;
    }

    /**
     * Builds a SpineLoader for the image at "<base dir>/<mapFolder>/<imagePath>", scaled by the
     * entry in AnimationIds.scaleConfig for the second path segment; imagePath needs at least one
     * "/" or the segment lookup throws.
     */
    public final app.entities.SpineLoader loadAnimationImage(app.entities.SpineLoader loader, String imagePath, String baseFile) {
        Debug.log("Loading: " + imagePath);
        // With base "maps/l1/map.map", mapFolder "gfx" and image "anim/hero/x" the path is
        // "maps/l1/gfx/anim/hero/x".
        String p = baseFile.substring(0, baseFile.lastIndexOf('/')) + "/" + mapFolder + "/" + imagePath;
        String[] splittedPath = imagePath.split("/");
        app.entities.SpineLoader result;
        // Scale entries are "scale" or "scale-speedScale"
        if (AnimationIds.scaleConfig.get(splittedPath[1]) != null) {
            // An entry "0.5-1.2" gives load scale 0.5 and records speed scale 1.2 under imagePath;
            // an entry "0.5" gives scale 0.5 and records nothing.
            String[] temp = ((String) AnimationIds.scaleConfig.get(splittedPath[1])).split("-");
            if (temp.length > 1) {
                result = new app.entities.SpineLoader(p, Float.parseFloat(temp[0]));
                animationSpeedScales.put(imagePath, Float.parseFloat(temp[1]));
            } else {
                result = new app.entities.SpineLoader(p, Float.parseFloat((String) AnimationIds.scaleConfig.get(splittedPath[1])));
            }
        } else {
            // Segments with no entry load at scale 1.
            result = new app.entities.SpineLoader(p, 1);
        }

        return result;
    }

    /**
     * Creates the first MAPINFO block before all others so the map bounds and level settings exist
     * when the rest are built, then sets game mode and XP factors, then creates the remaining
     * blocks in file order.
     */
    public final void createEntitiesFromList(WaveListener listener, ObjectList entityDefinitions) {
        for (int i = 0; i < entityDefinitions.size(); i++) {
            // The type test trims and upper-cases, so " mapinfo " also matches.
            if (((String) ((ObjectMap) entityDefinitions.get(i)).get("type")).trim().toUpperCase().equals("MAPINFO")) {
                createEntity(listener, (ObjectMap) entityDefinitions.get(i));
                // The block is removed so the later loop does not create it a second time; only
                // the first MAPINFO is taken this way.
                entityDefinitions.removeAt(i);
                break;
            }
        }

        // levelType "air" gives mode 22, "water" 11 and any other value 33; without levelType the
        // mode is left unchanged.
        if (mapInfo != null && mapInfo.get("levelType") != null) {
            if (((String) mapInfo.get("levelType")).equalsIgnoreCase("air")) {
                com.taltavik.newgameproject.LevelManager.gameMode = 22;
            } else if (((String) mapInfo.get("levelType")).equalsIgnoreCase("water")) {
                com.taltavik.newgameproject.LevelManager.gameMode = 11;
            } else {
                com.taltavik.newgameproject.LevelManager.gameMode = 33;
            }
        }

        // In unlimited mode the multipliers come from the current side mission instead of the map.
        if (com.taltavik.newgameproject.LevelManager.currentMode != null && com.taltavik.newgameproject.LevelManager.currentMode.unlimited) {
            ExperienceManager.setXpScale(SideMissionManager.progress.currentMission.cashMultiplier);
            ExperienceManager.setXpBonus(SideMissionManager.progress.currentMission.xpMultiplier);
        } else {
            // Map values default to "5" for cash and "1" for xp when the attributes omit them.
            ExperienceManager.setXpScale(Float.parseFloat((String) mapInfo.getOrDefault("cashMultiplier", "5")));
            ExperienceManager.setXpBonus(Float.parseFloat((String) mapInfo.getOrDefault("xpMultiplier", "1")));
        }

        for (int i = 0; i < entityDefinitions.size(); i++)
            createEntity(listener, (ObjectMap) entityDefinitions.get(i));
    }


    /**
     * Parses every map file into one list of key/value maps, one per block between "=====###====="
     * and "=====***=====", each tagged with its mapPath and, for GUI files, isGUIEntity "true".
     */
    public final ObjectList readEntityDefinitions(String[] mapPaths, boolean[] isGUIEntity) {
        ObjectList res = new ObjectList();
        TextReader reader = null;

        try {
            for (int i = 0; i < mapPaths.length; i++) {
                Debug.log("loadEntitiesToLoadList : " + mapPaths[i]);
                //Start Reading Entities From File
                if (TextResourceLoader.exists(mapPaths[i])) {
                    Debug.logWithFlags("Loading..." + (mapPaths), (short) 64);
                    // A plain text file at the path is read directly; otherwise the compressed
                    // reader opens the ".bin" twin, so "a/map.map" becomes "a/map.bin".
                    reader = new PlainTextReader(mapPaths[i]);
                } else {
                    Debug.logWithFlags("Loading..." + (mapPaths[i].replace(".map", ".bin")), (short) 64);
                    reader = new CompressedTextReader(mapPaths[i].replace(".map", ".bin"));
                }

                String line = reader.readLine();
                while (line != null) {
                    // Blank lines between blocks are skipped.
                    if (line.trim().equals("")) {
                        line = reader.readLine();
                        continue;
                    }

                    if (line.trim().equals("=====###=====")) {
                        // A block may hold at most 100 lines; a longer one throws, which the catch
                        // below turns into the end of parsing.
                        String[] buffer = new String[100];
                        int size = 0;

                        // If the file ends before the end marker, readLine returns null and the
                        // trim throws, which also ends parsing through the catch.
                        while (!(line = reader.readLine()).trim().equals("=====***=====")) { //Read Entity From File
                            buffer[size++] = line;
                        }

                        String[] list = new String[size];
                        System.arraycopy(buffer, 0, list, 0, size);
                        // Each block line is split at ":" into a key and value, such as
                        // "type:DECORATIONIMAGE".
                        ObjectMap extra = GeometryUtils.parseKeyValues(list, ":");
                        // mapPath lets the entity factories build asset paths relative to the file
                        // it came from.
                        extra.put("mapPath", mapPaths[i]);
                        res.add(extra);
                        if (isGUIEntity[i]) {
                            extra.put("isGUIEntity", "true");
                        }
                    }
                    line = reader.readLine();
                }
                Debug.log("closing Reader");
                // Each reader is closed before the next file is opened.
                reader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] trace = e.getStackTrace();
            Debug.log("EXCEPTION CAUGHT: " + e.getMessage());

            for (int i = 0; i < trace.length; i++) {
                Debug.log(trace[i] + "");

            }
            if (reader != null) {
                try {
                    Debug.log("closing Reader");
                    reader.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            // The failure message is kept for later inspection while the partial list is still
            // returned.
            lastError = e.getMessage();
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        Debug.log("loadEntitiesToLoadList size : " + res.size());
        return res;
    }

    /**
     * Draws in layers: sorted local entities, then global entities, then the collision grid's
     * items, then cached entities, then debug overlays, then collision polygons.
     */
    public void paintWorld(PolygonSpriteBatch batch) {

        if (Debug.debugMode) {
            DebugOverlay.recordValueA("total entities", "" + allEntities.size());

            if (levelId == 101 && com.taltavik.newgameproject.LevelManager.getCurrentLevel() != null) {
                DebugOverlay.recordValueA("map ", com.taltavik.newgameproject.LevelManager.getCurrentLevel().name);
            }
        }
        GameEntity entity;
        // Count of entities registered for painting this frame, local and global together.
        totalEntityCount = updatableEntities.size() + otherEntities.size();
        // updatableEntities was sorted by drawOrder in update, so lower drawOrder is drawn first
        // and ends up underneath.
        for (int i = 0; i < updatableEntities.size(); i++) {
            entity = (GameEntity) updatableEntities.get(i);
            // Entities flagged for removal since the last update are not drawn.
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintEntity(batch, cameraPosition);
            if (Debug.debugMode && !SceneEditor.enabled) entity.entityPaintDebug(batch, cameraPosition);

            // Paint property debug texts above entity
            if (Debug.debugMode && Debug.showEntityProperties) {
                // Debug property lines start 100 units above the entity's screen position and step
                // 25 units per line.
                float baseX = entity.position.x - cameraPosition.x;
                float baseY = entity.position.y - cameraPosition.y - 100;
                ObjectIterator iter = entity.entityProperiesDebug.iterator();
                while (iter.next()) {
                    Bitmap.drawTextScaled(batch, (String) iter.current(), baseX, baseY, 0.9f);
                    baseY -= 25;
                }
            }

            if (Debug.showEntityNames && entity.name != null && entity.position != null) {
                Bitmap.drawTextAtCamera(batch, entity.name, entity.position.x, entity.position.y, cameraPosition);
            }
        }
        // Global entities are drawn after all local ones, so they appear above them whatever their
        // drawOrder.
        for (int i = 0; i < otherEntities.size(); i++) {
            entity = (GameEntity) otherEntities.get(i);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintEntity(batch, cameraPosition);
            if (Debug.debugMode && !SceneEditor.enabled) entity.entityPaintDebug(batch, cameraPosition);

            // Paint property debug texts above entity
            if (Debug.debugMode && Debug.showEntityProperties) {
                float baseX = entity.position.x - cameraPosition.x;
                float baseY = entity.position.y - cameraPosition.y - 100;
                ObjectIterator iter = entity.entityProperiesDebug.iterator();
                while (iter.next()) {
                    Bitmap.drawTextScaled(batch, (String) iter.current(), baseX, baseY, 0.9f);
                    baseY -= 25;
                }
            }

            if (Debug.showEntityNames && entity.name != null && entity.position != null) {
                Bitmap.drawTextAtCamera(batch, entity.name, entity.position.x, entity.position.y, cameraPosition);
            }
        }
        // Drawn between the global entities and the cached ones, which places its items in that
        // layer.
        CollisionGrid.getInstance().paintAll(batch);
        for (int i = 0; i < cachedEntities.size(); i++) {
            entity = (GameEntity) cachedEntities.get(i);
            if (entity.shouldRemove()) {
                continue;
            }
            entity.paintFromCache(batch, cameraPosition);
            if (Debug.debugMode && !SceneEditor.enabled) entity.entityPaintDebug(batch, cameraPosition);
        }

        // Cinematic content is drawn only in debug mode.
        if (Debug.debugMode) {
            CinematicManager.paintLoaded(batch, cameraPosition);
            CinematicManager.paintActive(batch, cameraPosition);
        }

        // Each culling rect is outlined in its own colour, green for update and paint, cyan for
        // sound and red for the removal rects.
        if (Debug.debugMode && !SceneEditor.enabled) {
            updateRect.draw(batch, "updateRect", cameraPosition, 0, 255, 0, 255, GameContext.bounds);
            soundRect.draw(batch, "soundRect", cameraPosition, 0, 255, 255, 255, GameContext.bounds);
            paintRect.draw(batch, "paintRect", cameraPosition, 0, 255, 0, 255, GameContext.bounds);
            objectRemoveRect.draw(batch, "objectRemoveRect", cameraPosition, 255, 0, 0, 255, GameContext.bounds);
            bulletRemoveRect.draw(batch, "bulletRemoveRect", cameraPosition, 255, 0, 0, 255, GameContext.bounds);
        }
        if (Debug.showGrid) {
            spatialGrid.drawDebug(batch, cameraPosition);
        }

        // Collision polygons are drawn on every frame, not only in debug mode.
        paintCollisionPolys(batch);
    }

    /**
     * Draws each collider relative to the current camera position.
     */
    public void paintCollisionPolys(PolygonSpriteBatch batch) {
        final int polyCount = collisionPolys.size();
        for (int i = 0; i < polyCount; i++) {
            ((Collider2) collisionPolys.get(i)).draw(batch, cameraPosition);
        }
    }

    /**
     * Paints every GUI entity in list order with the shared paintOffset.
     */
    public void paintGuiEntities(PolygonSpriteBatch batch) {
        boolean ELE = false;
        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity ent = ((GameEntity) guiEntities.get(i));
            if (ent.ID == 1007) {
                if (!ELE) {
                    ELE = true;
                }
            } else {
                if (ELE) {
                    ELE = false;
                }
            }
            ent.paint(batch, paintOffset);
        }

    }

    /**
     * Paints GUI entities on the GUI layer, then the floating messages.
     * @param batch The SpriteBatch to render into
     */
    public void paintGuiOnTop(PolygonSpriteBatch batch) {
        int i = 0;
        for (i = 0; i < guiEntities.size(); i++) {
            ((GameEntity) guiEntities.get(i)).paintOnGUI(batch);
        }

        // Floating messages are drawn after the GUI entities so they appear above them.
        uiRenderer.draw(batch);
    }

    /**
     * Disposes the cached assets, deallocates entities held by the owned lists, and drops
     * references to the rest.
     */
    public void dispose() {
        if (disposed) return;
        disposed = true;

        // Caches are released first while their keys are still iterable.
        if (bitmapCache != null) {
            ObjectIterator bKeys = bitmapCache.keyIterator();
            while (bKeys.next()) {
                if (bitmapCache.get((String) bKeys.current()) != null)
                    ((Bitmap) bitmapCache.get((String) bKeys.current())).dispose();
            }
            bitmapCache.clear();
        }
        bitmapCache = null;

        if (textureCache != null) {
            ObjectIterator tKeys = textureCache.keyIterator();
            while (tKeys.next()) { if (textureCache.get((String) tKeys.current()) != null) { ((SpriteFont) textureCache.get((String) tKeys.current())).dispose(); } }
            textureCache.clear();
        }
        textureCache = null;

        if (imageCache != null) {
            ObjectIterator iKeys = imageCache.keyIterator();
            while (iKeys.next()) { if (imageCache.get((String) iKeys.current()) != null) { ((app.entities.SpineLoader) imageCache.get((String) iKeys.current())).dispose(); } }
            imageCache.clear();
        }
        imageCache = null;

        // These lists are dropped without deallocating their entries; entities also held in other
        // lists are handled through those lists below.
        allEntities = null;
        activeEntities = null;

        if (collisionPolys != null) {
            for (int i = 0; i < collisionPolys.size(); i++) {
                if (collisionPolys.get(i) != null) { ((Collider2) collisionPolys.get(i)).dispose(); }
            }
            collisionPolys.clear();
        }
        collisionPolys = null;

        if (hudList != null) hudList.clear();
        hudList = null;

        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null) { ((AnimatedGameObject) gameObjects.get(i))._deallocateClass(); }
            }
            gameObjects.clear();
        }
        gameObjects = null;

        if (guiEntities != null) {
            for (int i = 0; i < guiEntities.size(); i++) {
                if (guiEntities.get(i) != null) { ((GameEntity) guiEntities.get(i))._deallocateClass(); }
            }
            guiEntities.clear();
        }
        guiEntities = null;

        if (soundEntities != null) {
            for (int i = 0; i < soundEntities.size(); i++) {
                if (soundEntities.get(i) != null) { ((EnemyBase) soundEntities.get(i))._deallocateClass(); }
            }
            soundEntities.clear();
        }
        soundEntities = null;

        if (staticEntities != null) {
            for (int i = 0; i < staticEntities.size(); i++) {
                if (staticEntities.get(i) != null) { ((GameEntity) staticEntities.get(i))._deallocateClass(); }
            }
            staticEntities.clear();
        }
        staticEntities = null;

        updatableEntities = null;

        if (pathsByName != null) {
            ObjectIterator pKeys = pathsByName.keyIterator();
            while (pKeys.next()) { if (pathsByName.get((String) pKeys.current()) != null) { ((MovementPath) pathsByName.get((String) pKeys.current())).dispose(); } }
            pathsByName.clear();
        }
        pathsByName = null;

        if (cameraPosition != null) cameraPosition.dispose();
        cameraPosition = null;

        if (lastCameraPosition != null) lastCameraPosition.dispose();
        lastCameraPosition = null;

        if (mapBounds != null) mapBounds.dispose();
        mapBounds = null;

        mapInfo = null;

        if (spatialGrid != null) spatialGrid.dispose();
        spatialGrid = null;
        if (uiRenderer != null) uiRenderer.dispose();
        uiRenderer = null;

        if (animationClips != null) {
            for (int i = 0; i < animationClips.size(); i++) {
                if (animationClips.get(i) != null) { ((StoreItemEntity) animationClips.get(i))._deallocateClass(); }
            }
            animationClips.clear();
        }
        animationClips = null;
        knownEntityIds = null;

        // Disposes the colliders in the cell map stored by the last getTopmostAt query, which is
        // the grid cell's own map.
        if (hitCandidates != null) {
            ObjectIterator hKeys = hitCandidates.keyIterator();
            while (hKeys.next()) { if (hitCandidates.get((Integer) hKeys.current()) != null) { ((Collider2) hitCandidates.get((Integer) hKeys.current())).dispose(); } }
            hitCandidates.clear();
        }
        hitCandidates = null;

        if (deferredEntities != null) {
            for (int i = 0; i < deferredEntities.size(); i++) {
                if (deferredEntities.get(i) != null) { ((GameEntity) deferredEntities.get(i))._deallocateClass(); }
            }
            deferredEntities.clear();
        }
        deferredEntities = null;
        pendingEntities = null;
        disposed = false;

        // tempEntities is static, so this clears it for every user of the class.
        if (tempEntities != null) {
            tempEntities.clear();
        }
        tempEntities = null;
    }

    /**
     * Caches the provided bitmaps, records map names, creates all entities, builds the grid and
     * finally creates the message queue.
     */
    public final void finishLoading(ObjectList entityDefinitions, Bitmap[] imageDefinitions, String name, String levelFolder, WaveListener listener) {
        if (imageDefinitions != null) {
            for (int i = 0; i < imageDefinitions.length; i++) {
                Bitmap pb = imageDefinitions[i];
                // "levels/a/tree.png" is cached under "tree", the key getOrLoadBitmap looks up.
                String e = pb.path.substring(pb.path.lastIndexOf("/") + 1).replace(".png", "");
                bitmapCache.put(e, pb);
            }
        }

        // "level1.map" becomes "level1map", later used as a bitmap id suffix.
        mapNameNoDots = name.replace(".", "");
        mapFolder = levelFolder;
        // Entities must exist before rebuildGrid, which links them and sizes the grid from the
        // mapBounds set by MAPINFO.
        createEntitiesFromList(listener, entityDefinitions);
        rebuildGrid();
        uiRenderer = new MessageQueue();
    }

    /**
     * Quicksort by ascending drawOrder with the middle element as pivot; entities with equal
     * drawOrder keep no guaranteed relative order.
     */
    public void sortByDrawOrder(int l, int r, ObjectList list) {
        int i = l;
        int j = r;

        // For l = 0 and r = 9 the pivot index is 4; the form l + (r - l) / 2 stays within int
        // range.
        int cur = l + (r - l) / 2;
        GameEntity gameObject = (GameEntity) list.get(cur);
        do {
            while (((GameEntity) list.get(i)).drawOrder < gameObject.drawOrder) i++;
            while (((GameEntity) list.get(j)).drawOrder > gameObject.drawOrder) j--;

            // After both scans stop, elements on the wrong side are swapped and both indices move
            // past them.
            if (i <= j) {
                swapEntities(i, j, list);
                i++;
                j--;
            }
        } while (i <= j);

        // Each side is sorted only while it holds more than one element, which ends the recursion.
        if (l < j) sortByDrawOrder(l, j, list);
        if (i < r) sortByDrawOrder(i, r, list);
    }

    /**
     * Returns the cached SpriteFont for id or loads it from "<folder of
     * folderName>/<mapFolder>/<id>" and caches it; on failure it logs, stores lastError and
     * returns null.
     */
    public SpriteFont getOrCreateTexture(String id, String folderName) {
        SpriteFont texture = null;
        try {
            texture = (SpriteFont) textureCache.get(id);

            if (texture == null) {
                String path = folderName.substring(0, folderName.lastIndexOf('/')) + "/" + mapFolder + "/" + id;
                texture = new SpriteFont(path);
                textureCache.put(id, texture);
                return texture;
            }
        } catch (Exception exception) {
            Debug.log("================= exception message: " + exception.getMessage());
            lastError = exception.getMessage();
        }
        return texture;
    }

    /**
     * Queues a floating text in uiRenderer, which exists only after finishLoading.
     */
    public void addFloatingText(String text, int position, Vector22 inital, Vector22 velocity, int offSet, int time, int alpha, float scale) {
        uiRenderer.addMessage(text, position, inital, velocity, offSet, time, alpha, scale);
    }

    /**
     * Returns the cached loader for imagePath or builds one through loadAnimationImage, caches it
     * and records its path; any exception gives null.
     */
    public app.entities.SpineLoader loadSpriteImage(String imagePath, String baseFile) {
        String imagePathNew;
        if (imagePath.startsWith("/")) {
            imagePathNew = imagePath.substring(1, imagePath.length() - 1);
        } else {
            imagePathNew = imagePath;
        }

        if (imagePathNew.endsWith("/")) {
            imagePathNew = imagePathNew.substring(0, imagePathNew.length() - 2);
        }

        try {
            // The cache key is imagePath as passed, so two spellings of one path load twice.
            app.entities.SpineLoader imagePixelLoader = (app.entities.SpineLoader) imageCache.get(imagePath);
            if (imagePixelLoader == null) {
                app.entities.SpineLoader multipleImagesLoader = loadAnimationImage(new app.entities.SpineLoader(), imagePath, baseFile);
                imageCache.put(imagePath, multipleImagesLoader);
                multipleImagesLoader.setPath(imagePath);
                return multipleImagesLoader;
            } else {
                return imagePixelLoader;
            }

        } catch (Exception exception) {
            if (GameConfigManager.debugLogging) exception.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the entity to this frame's paint list unless its local slot is already taken; the slot
     * is cleared at the start of each frame's visit so an entity is drawn once.
     */
    public void registerUpdatable(GameEntity gameEntity) {
        // The slot index is UID mod 10000, so UIDs 2345 and 12345 share slot 2345 and only the
        // first registered in a frame is added.
        if (localEntitySlots[gameEntity.UID % localEntitySlots.length] == -1) {
            updatableEntities.add(gameEntity);
            localEntitySlots[gameEntity.UID % localEntitySlots.length] = gameEntity.UID;
            if (Debug.debugMode) DebugOverlay.trackPainted(gameEntity);
        }
    }

    /**
     * Returns the bitmap for id from the cache or loads it from "<base dir>/<mapFolder>/<id>"; a
     * name with no atlas region and no file is loaded with the map-name suffix and repeat
     * wrapping.
     */
    public Bitmap getOrLoadBitmap(String id, String baseFile) {
        String p = "";
        if (baseFile != null) {
            // Bitmap.texLocations can redirect the expected png path; otherwise the direct path is
            // used for the existence tests.
            if (Bitmap.texLocations.containsKey(baseFile.substring(0, baseFile.lastIndexOf('/')) + "/" + mapFolder + "/" + id + ".png")) {
                p = (String) Bitmap.texLocations.get(baseFile.substring(0, baseFile.lastIndexOf('/')) + "/" + mapFolder + "/" + id + ".png");
            } else {
                p = baseFile.substring(0, baseFile.lastIndexOf('/')) + "/" + mapFolder + "/" + id + ".png";
            }
        }

        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) bitmapCache.get(id);
            if (bitmap == null) {
                boolean isWrapRepeat = false;

                // Not found in an atlas nor as a file: load with the map name suffix and repeat wrap
                if (!Bitmap.hasAtlasRegion(p) && !TextResourceLoader.exists(p)) {
                    // With mapNameNoDots "level1map", id "rock" becomes "rock.level1map".
                    id = id + "." + mapNameNoDots;
                    isWrapRepeat = true;
                }

                String loc = baseFile.substring(0, baseFile.lastIndexOf('/')) + "/" +
                        mapFolder + "/" + id;
                bitmap = new Bitmap(loc);
                // Suffixed bitmaps get wrap mode 1, others wrap mode 2.
                if (isWrapRepeat) {
                    bitmap.setWrap(1, 1);
                } else {
                    bitmap.setWrap(2, 2);
                }
                // The suffix is stripped from the key, so the next lookup of "rock" hits this
                // entry.
                bitmapCache.put(id.replace("." + mapNameNoDots, ""), bitmap);
                return bitmap;
            }

        } catch (Exception exception) {
            Debug.log("================= exception message: " + exception.getMessage());
            if (GameConfigManager.debugLogging) exception.printStackTrace();
            lastError = exception.getMessage();
        }
        return bitmap;
    }

    /**
     * Adds the entity to the master list and, once the grid exists, indexes its cells right away.
     */
    public void addEntity(GameEntity gameEntity) {
        allEntities.addItem(gameEntity);
        if (spatialGrid != null) {
            spatialGrid.updateEntityCells(gameEntity);
        }
    }

    /**
     * Removes the entity from the entity and game-object maps of each cell it occupies.
     */
    public void removeFromGrid(GameEntity gameEntity) {
        for (int i = 0; i < gameEntity.cellID.length; i++) {
            // A bad cell id is logged and skipped so the remaining cells are still cleaned.
            try {
                spatialGrid.getCell(gameEntity.cellID[i]).getEntities().remove(gameEntity.UIDInteger);
                spatialGrid.getCell(gameEntity.cellID[i]).getGameObjects().remove(gameEntity.UIDInteger);
            } catch (IndexOutOfBoundsException e) {
                Debug.logWithFlags("IndexOutOfBoundsException Caught : Removing " + gameEntity.name + " from " + gameEntity.cellID[i], (short) 4);
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves GUI entities out of this frame's paint list into guiEntities, which is rebuilt from
     * scratch here.
     */
    public void moveGuiEntities() {
        guiEntities.clear();

        for (int i = 0; i < updatableEntities.size(); i++) {
            GameEntity gameEntity = (GameEntity) updatableEntities.get(i);
            if (gameEntity.isGUIEntity) {
                guiEntities.add(gameEntity);
                updatableEntities.remove(gameEntity);
                // Steps back one index because removal shifted the next entity into the current
                // position.
                i--;
            }
        }

    }

    /**
     * Takes the entity out of its current cells' maps when it needs a grid update or is being
     * removed, so updateEntityCells can re-add it at its new cells after the update.
     */
    public void updateGridCell(GameEntity gameEntity) {
        if (gameEntity.cellID == null) {
            return;
        }

        for (int i = 0; i < gameEntity.cellID.length; i++) {
            // The test is repeated for every cell the entity occupies.
            if (gameEntity.shouldUpdateGridCell() || gameEntity.shouldRemove()) {
                // Counted once per occupied cell, so a global entity spanning 3 cells adds 3.
                if (gameEntity.isGlobalEntity) globalGridUpdates++;

                // A cell id outside the grid flags the entity for removal, unless its ID is 100,
                // and stops processing of its remaining cells.
                if (gameEntity.cellID[i] < 0 ||
                        gameEntity.cellID[i] > spatialGrid.cells.length - 1) {
                    if (gameEntity.ID != 100) {
                        gameEntity.setRemove(true);
                    }
                    return;
                }

                // Entities with ID 309 are also dropped from the cell's tracked map.
                if (gameEntity.ID == 309) {
                    spatialGrid.getCell(gameEntity.cellID[i]).getTrackedEntities().remove(gameEntity.UIDInteger);
                }
                if (gameEntity.isEnemy) {
                    spatialGrid.getCell(gameEntity.cellID[i]).getEnemies().removeEntity(gameEntity);
                }
                if (gameEntity.gameObject != null) {
                    spatialGrid.getCell(gameEntity.cellID[i]).getEntities().remove(gameEntity.UIDInteger);
                    spatialGrid.getCell(gameEntity.cellID[i]).getGameObjects().remove(gameEntity.UIDInteger);

                }


            }
        }
    }

    /**
     * Recomputes the entity's bounds and reindexes its cells when it has a game object.
     */
    public void updateEntityBounds(GameEntity gameEntity) {
        gameEntity.updateObjectBounds();

        if (gameEntity.gameObject != null) {
            spatialGrid.updateEntityCells(gameEntity);
        }

    }

    /**
     * Links entities, paths, colliders, cinematics and waves, builds the grid from mapBounds,
     * fills it with statics, colliders and game objects, then allocates the slot arrays.
     */
    public final void rebuildGrid() {
        // Linking runs before grid building so all named references resolve while every entity is
        // known.
        EntityLinker.linkAll(allEntities, namedEntities, staticEntities, spawnEntities);
        MovementPath.attachAll(pathsByName);
        Collider2.dispatchColliders(collisionPolys);
        CinematicManager.notifyCreated();
        WaveManager.linkWaves(waveEntities);
        WaveManager.linkEntities(spawnWaves);
        Wave.attachEntitiesToWaves(spawnEntities);

        // A level without MAPINFO gets a grid spanning the placeholder bounds from
        // initCollections.
        spatialGrid = new SpatialGrid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());

        for (int i = 0; i < staticEntities.size(); i++) {
            // Static entities whose bounds lie outside the map are logged and left out of the
            // grid.
            if (((GameEntity) staticEntities.get(i)).areObjectBoundsInsideRect(mapBounds))
                spatialGrid.addStaticEntity((GameEntity) staticEntities.get(i));
            else Debug.logColored(" Ignoring  " + ((GameEntity) staticEntities.get(i)).name, (short) 1, "\033[30m", "\033[46m");
        }

        // Cells are prepared after the statics are added and before colliders and game objects go
        // in.
        for (int i = 0; i < spatialGrid.cells.length; i++) {
            spatialGrid.cells[i].prepare();
        }

        // Every collider is indexed into the grid for the getTopmostAt queries.
        for (int i = 0; i < collisionPolys.size(); i++) {
            spatialGrid.addCollider(((Collider2) collisionPolys.get(i)));
        }
        for (int i = 0; i < gameObjects.size(); i++) {
            if (((AnimatedGameObject) gameObjects.get(i)).ID == 9991) {
                Debug.log("This is Wrong");
            }
            ((AnimatedGameObject) gameObjects.get(i)).updateObjectBounds();
            ((AnimatedGameObject) gameObjects.get(i)).gameObject = ((AnimatedGameObject) gameObjects.get(i));
            // Each game object is linked to itself as gameObject before indexing, which the HP
            // checks and grid maps rely on.
            spatialGrid.updateEntityCells(((GameEntity) gameObjects.get(i)));
        }

        // Both slot arrays hold 10000 entries starting at -1 for empty; registerUpdatable and
        // registerGlobal index them by UID mod 10000.
        localEntitySlots = new int[10000];
        for (int i = 0; i < localEntitySlots.length; i++) {
            localEntitySlots[i] = -1;
        }

        activeIds = new HashSet<>();

        globalEntitySlots = new int[10000];
        for (int i = 0; i < globalEntitySlots.length; i++) {
            globalEntitySlots[i] = -1;
        }
    }

    /**
     * Records the entity's name; a null name is added as it is.
     */
    public void recordRemoval(GameEntity gameEntity) {
        removedNames.add(gameEntity.name);
    }

    /**
     * Sorts only the local paint list; global entities keep registration order.
     */
    public final void sortUpdatables() {
        if (updatableEntities.size() > 0)
            sortByDrawOrder(0,
                    updatableEntities.size() - 1,
                    updatableEntities);
    }

    /**
     * Same slot rule as registerUpdatable, using the global slot array and the otherEntities list.
     */
    public final void registerGlobal(GameEntity gameEntity) {
        if (globalEntitySlots[gameEntity.UID % globalEntitySlots.length] == -1) {
            otherEntities.add(gameEntity);
            globalEntitySlots[gameEntity.UID % globalEntitySlots.length] = gameEntity.UID;
            if (Debug.debugMode) DebugOverlay.trackPainted(gameEntity);
        }
    }

    /**
     * Swaps two entries of the list's backing items in place.
     */
    public final void swapEntities(int index1, int index2, ObjectList list) {
        Collections.swap(list.items, index1, index2);
    }

    /**
     * Tells every entity that loading is complete, after moving pending entities into the master
     * list, then spawns grouped platforms and, for levelId 101, the debug pair.
     */
    public void createAllObjects() {
        for (int i = 0; i < allEntities.size(); i++) {
            // A failing entity is skipped so the rest are still notified.
            try {
                ((GameEntity) allEntities.get(i)).createdAllObjects();
            } catch (Exception exception) {
                if (Debug.debugMode && GameConfigManager.debugLogging) exception.printStackTrace();
            }
        }
        for (int i = 0; i < pendingEntities.size(); i++) {
            try {
                // Pending entities join allEntities here and then get the same notification.
                allEntities.addItem(((GameEntity) pendingEntities.get(i)));
                ((GameEntity) pendingEntities.get(i)).createdAllObjects();
            } catch (Exception exception) {
                if (Debug.debugMode && GameConfigManager.debugLogging) exception.printStackTrace();
            }
        }
        // Static entities and waves are notified without a guard, so an exception here ends the
        // method.
        for (int i = 0; i < staticEntities.size(); i++) {
            ((GameEntity) staticEntities.get(i)).createdAllObjects();
        }
        ObjectIterator keys = waveEntities.keyIterator();
        while (keys.next()) {
            String key = (String) keys.current();
            ((Wave) waveEntities.get(key)).createdAllObjects();
        }

        MovingPlatform.spawnGroupedEntities();

        // The pair is spawned only for levelId 101, with a non-empty master list and no
        // DrawOrderObject yet.
        if (allEntities.size() != 0 && levelId == 101 && DrawOrderObject.instances.size() == 0) {
            spawnDebugPair();
        }
    }

    /**
     * Notifies all entities of a GUI-related event.
     * @param eventType The type of event
     */
    public void sendGuiEvent(int eventType) {
        // Returns quietly after dispose, when the master list is null.
        if (allEntities == null) return;

        ObjectIterator iter = new ObjectIterator(allEntities.listIterator());
        while (iter.next()) {
            GameEntity entity = (GameEntity) iter.current();
            if (entity != null) {
                entity.onGUIExternalEvent(eventType);
            }
        }

        // The overlay screen, when present, receives the event after all entities.
        if (app.mission.GameScreen.overlayScreen != null) {
            app.mission.GameScreen.overlayScreen.onGUIExternalEvent(eventType);
        }
    }

    /**
     * Returns the ButtonEntity under a tap, in GUI space, with the greatest depth, or null when
     * nothing is hit.
     */
    public ButtonEntity findEntityAt(int x, int y) {
        if (activeEntities == null) return null;

        // With the default offset a tap at (100, 200) is tested at (-2613, -537).
        Vector22 camOffset = paintOffset; // Offset applied in paintGuiEntities
        int adjustedX = (int) (x + camOffset.x);
        int adjustedY = (int) (y + camOffset.y);

        ButtonEntity bestHit = null;
        ObjectIterator iter = new ObjectIterator(activeEntities.listIterator());

        while (iter.next()) {
            ButtonEntity ge = (ButtonEntity) iter.current();

            // Entities without a collider are only checked for IDs 1006, 1007 and 1009
            if (ge.collider == null && ge.ID != 1006 && ge.ID != 1007 && ge.ID != 1009) continue;
            // A hit replaces the current best when there is none yet, when the best has no
            // collider, or when the candidate's depth beats the best's collider depth.
            if (ge.containsPoint(adjustedX, adjustedY)) {
                if (bestHit == null || bestHit.collider == null
                        || (ge.collider == null && ge.position.z > bestHit.collider.offset[2])
                        || (ge.collider != null && ge.collider.offset[2] > bestHit.collider.offset[2])) {
                    bestHit = ge;
                }
            }
        }
        return bestHit;
    }

    /**
     * Runs one frame: recomputes the culling rects and cell ids, updates and culls entities,
     * removes flagged ones, registers what to paint and sorts it; rebuildGrid must have run first.
     */
    public void update() {
        if (Debug.debugMode) {
            DebugOverlay.entityCount = 0;
            DebugOverlay.paintedEntities.clear();
            DebugOverlay.updatedEntities.clear();
        }

        //Clear Map From Previous Cycle
        updatableEntities.clear();
        // The paint lists are cleared before every frame and rebuilt by the registration calls
        // below.
        otherEntities.clear();
        cachedEntities.clear();
        deferredEntities.clear();

        int i = 0;
        int j = 0;
        ObjectIterator iter = null;
        GameEntity entity = null;

        loadedThisFrame = 0;    //Objects Loaded Per Frame
        // Without a camera target the frame is skipped after logging, leaving the paint lists
        // empty.
        if (GameContext.target == null) {
            PlatformService.logException("CamNull ", new NullPointerException());
            return;
        }

        // Entities inside this rect, the clamped view scaled by 1.8 about its centre, are updated
        // this frame.
        CameraController.getViewBounds(updateRect);
        CameraController.clampToLevel(updateRect);
        updateRect.scaleAboutCenter(1.8f, 1.8f); //Update Area. Objects In This Area Update Every Frame

        CameraController.getViewBounds(soundRect);
        CameraController.clampToLevel(soundRect);
        soundRect.scaleAboutCenter(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f); //Sound Area. Objects In This Area Play Sound Effects

        CameraController.getViewBounds(objectRemoveRect);
        CameraController.clampToLevel(objectRemoveRect);
        // Mode 1002 gets a wider removal rect (1.3 instead of 1.2 times the view).
        if (com.taltavik.newgameproject.LevelManager.currentMode != null && com.taltavik.newgameproject.LevelManager.currentMode.modeId == 1002) {
            objectRemoveRect.scaleAboutCenter(1.3f, 1.3f);
        } else {
            objectRemoveRect.scaleAboutCenter(1.2f, 1.2f);
        }

        CameraController.getViewBounds(bulletRemoveRect);
        CameraController.clampToLevel(bulletRemoveRect);
        // The bullet removal rect is shrunk slightly below the clamped view.
        bulletRemoveRect.scale(0.97f);

        // The paint rect is not clamped to the level, so it can extend past the map edges.
        CameraController.getViewBounds(paintRect);
        paintRect.scaleAboutCenter(1.1f, 1.1f);

        visibleCellIds = spatialGrid.getVisibleCellIds();

        // The update cells are fetched with the width scale on both axes.
        cameraCellIds = spatialGrid.getCellIdsAround(updateRect.getScaleX(), updateRect.getScaleX());
        paintCellIds = spatialGrid.getCellIdsAround(paintRect.getScaleX(), paintRect.getScaleY());

        // Scene editor: the update and paint rects follow the editor view
        if (SceneEditor.enabled) {
            // In the scene editor both rects are set to the screen area in world coordinates, and
            // the cell ids come from that area.
            float worldLeft = GeometryUtils.toWorldX(0);
            float worldRight = GeometryUtils.toWorldX(GameManager.screenWidth);
            float worldTop = GeometryUtils.toWorldY(0);
            float worldBottom = GeometryUtils.toWorldY(GameManager.screenHeight);

            float worldWidth = worldRight - worldLeft;
            updateRect.scale(worldWidth / updateRect.getWidth());
            paintRect.scale(worldWidth / paintRect.getWidth());

            updateRect.left = worldLeft;
            updateRect.right = worldRight;
            updateRect.top = worldTop;
            updateRect.bottom = worldBottom;

            paintRect.left = worldLeft;
            paintRect.right = worldRight;
            paintRect.top = worldTop;
            paintRect.bottom = worldBottom;

            cameraCellIds = spatialGrid.getCellIdsInRect(worldLeft, worldRight, worldTop, worldBottom);
            paintCellIds = spatialGrid.getCellIdsInRect(worldLeft, worldRight, worldTop, worldBottom);
        }

        // Reset each frame before the camera values below are read.
        GameplayView.isRestarting = false;
        GameplayView.cameraSmoothing = 0;

        if (CameraFollowFormation.getInstance() != null) {
            // Vertical movement of the follow formation since its previous position.
            GameplayView.cameraSmoothing = CameraFollowFormation.getInstance().position.y - CameraFollowFormation.getInstance().oldY;
        }
        if (GameplayView.getInstance().getCameraTarget() != null) {
            // True when the camera target moves slower than 0.5 in either direction.
            GameplayView.isRestarting = Math.abs(GameplayView.getInstance().getCameraTarget().movementSpeed) < 0.5f;
        }

        ParticleManager.updateEffects();

        //Update Objects In Update Rect
        iter = new ObjectIterator(allEntities.listIterator());
        // The master list is put into its deferred mode for the whole walk and flushed after
        // sorting.
        allEntities.beginDeferred();
        globalGridUpdates = 0;
        while (iter.next()) {
            entity = (GameEntity) iter.current();

            if (entity == null) continue;

            // Clear Slot Of Previous Cycle
            try {
                // Freed at the start of each entity's visit so this frame's registration call can
                // claim the slot again.
                if (!entity.isGlobalEntity)
                    localEntitySlots[entity.UID % localEntitySlots.length] = -1;
                else {
                    globalEntitySlots[entity.UID % globalEntitySlots.length] = -1;
                }
            } catch (Exception exception) {
                if (GameConfigManager.debugLogging) exception.printStackTrace();
            }

            //Determine which entity should be update
            if ((entity.shouldUpdateObject(updateRect)) && (!entity.isDisabled)) {
                // An entity entering the update area after skipping a frame is woken before its
                // update.
                if (!entity.wasUpdatedLastFrame()) entity.wakeUp();
                // Grid entries are removed before the update so the reindexing after it places the
                // entity at its new cells.
                updateGridCell(entity);

                // In unguarded mode an exception from an entity propagates out of update.
                if (GameConfigManager.isUpdateUnguarded) {
                    if (!SceneEditor.enabled) {
                        entity.updateEntity();
                    }
                } else {
                    // In guarded mode an exception is logged and the loop moves on; with the scene
                    // editor on, only CustomVfxObject entities are updated.
                    try {

                        //Attempt to update entity
                        if (!SceneEditor.enabled) {
                            entity.updateEntity();
                        } else if (entity instanceof CustomVfxObject) {
                            entity.updateEntity();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        PlatformService.logException("EntityException", exception);
                    }
                }
                if (Debug.debugMode) {
                    DebugOverlay.entityCount++;
                    DebugOverlay.trackEntityUpdate(entity);
                }
                //Remove object if remove flag is set
                if (entity.shouldRemove()) {
                    // Removal destroys the entity, drops it from the master list and removes its
                    // children and its game object.
                    entity.destroy();
                    iter.remove();

                    if (entity.gameObject != null) {
                        entity.gameObject.removeChildrenOnSelfRemove();

                        //Remove associated gameobjects if one is found
                        gameObjects.remove(entity.gameObject);
                    }
                }
                else {
                    // Only entities whose bounds lie inside paintRect are registered for painting
                    // from this pass.
                    if (entity.areObjectBoundsInsideRect(paintRect)) {
                        if (!entity.isGlobalEntity)
                            registerUpdatable(entity);
                        else
                            registerGlobal(entity);
                    }
                    // Bounds are recomputed after the update, and grid cells follow unless the
                    // entity opts out of grid operations.
                    entity.updateObjectBounds();
                    if (entity.gameObject != null && !entity.ignoreGridOperations) {
                        spatialGrid.updateEntityCells(entity);
                    }
                }
            }
            else {
                // Entities outside the update area are still removed when flagged, and their grid
                // entries are cleaned afterwards.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    iter.remove();

                    if (entity.gameObject != null) {
                        entity.gameObject.removeChildrenOnSelfRemove();
                        //Remove associated gameobjects if one is found
                        gameObjects.remove(entity.gameObject);
                    }
                    updateGridCell(entity);
                }
                else {
                    // An entity leaving the update area is put to sleep once, on the first frame
                    // it is skipped.
                    if (entity.wasUpdatedLastFrame()) {
                        entity.sleep();
                    }
                    entity.updateObjectBounds();
                }
            }
        }

        // The collision grid is updated after all entities have moved.
        CollisionGrid.getInstance().updateAll();

        if (!SceneEditor.enabled) {
            CinematicManager.updateAll();
        }

        //Update objects of the cells in updateRect that were not updated yet
        for (i = 0; i < cameraCellIds.length; i++) {
            // Updates cell entries the main walk did not reach; cell ids outside the grid are
            // skipped.
            if (cameraCellIds[i] < 0 ||
                    cameraCellIds[i] > spatialGrid.cells.length - 1)
                continue;

            entity = null;
            SceneRegistry cell = spatialGrid.getCell(cameraCellIds[i]);
            for (j = 0; j < cell.getUpdatableCount(); j++) {
                entity = cell.getUpdatable(j);
                entity.updateObjectBounds();

                // updatedIds keeps an entity present in several update cells from being updated
                // twice.
                if (entity.areObjectBoundsInsideRect(updateRect) && updatedIds.get(entity.getUID()) == null) {
                    updatedIds.put(entity.getUID(), 1);
                    entity.updateEntity();
                }
            }
        }

        updatedIds.clear();

        // Static entities are not in the master list, so their slots are freed here to let the
        // paint-cell pass register them.
        for (i = 0; i < staticEntities.size(); i++) {
            entity = (GameEntity) staticEntities.get(i);
            localEntitySlots[entity.UID % localEntitySlots.length] = -1;
        }

        //Register paintable objects of the cells in paintRect
        for (i = 0; i < paintCellIds.length; i++) {
            // Registers every paintable in the paint cells whose bounds lie inside paintRect; the
            // slot rule drops duplicates from overlapping cells.
            if (paintCellIds[i] < 0 ||
                    paintCellIds[i] > spatialGrid.cells.length - 1)
                continue;

            entity = null;
            SceneRegistry cell = spatialGrid.getCell(paintCellIds[i]);
            for (j = 0; j < cell.getPaintableCount(); j++) {
                entity = cell.getPaintable(j);

                if (entity.areObjectBoundsInsideRect(paintRect)) {
                    registerUpdatable(entity);
                }
            }
        }

        // Sorting happens after all registration so draw order covers both registration passes.
        sortUpdatables();

        allEntities.flushPending();

        // Stored before GUI entities are moved out, so it includes them.
        updatedCount = updatableEntities.size();

        //Update GUI Control Objects
        if (levelId != 101) {
            // For levelId 101 GUI entities are not separated and particle effects get a second
            // update this frame.
            moveGuiEntities();
        } else {
            ParticleManager.updateEffects();
        }
    }

    /**
     * Adds two DrawOrderObject entities at the game world's position, one just below and one just
     * above its highest draw order.
     */
    public final void spawnDebugPair() {

        MapObjectData map_data = new MapObjectData();
        map_data.rotation = new float[3];
        map_data.scale = new float[]{1.f, 1.f, 1.f};

        map_data.tintColor = new float[]{255.f, 255.f, 255.f, 255.f,};
        map_data.attributes = new ObjectMap();

        // The z value is the draw order; maxDrawOrder - 1 and + 1 place the pair on both sides of
        // it.
        map_data.position = new float[] {GameplayView.gameWorld.getPosition().x, GameplayView.gameWorld.getPosition().y, GameplayView.gameWorld.getMaxDrawOrder() - 1};
        DrawOrderObject obj = new DrawOrderObject(map_data);
        getInstance().allEntities.addItem(obj);

        map_data.position = new float[] {GameplayView.gameWorld.getPosition().x, GameplayView.gameWorld.getPosition().y, GameplayView.gameWorld.getMaxDrawOrder() + 1};
        obj = new DrawOrderObject(map_data);
        getInstance().allEntities.addItem(obj);
    }

    /**
     * Updates the floating messages, then every GUI entity, and drops those flagged for removal
     * from the list and their grid cells.
     */
    public void updateGui() {

        uiRenderer.update();
        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity gameEntity = (GameEntity) guiEntities.get(i);
            gameEntity.updateEntity();
            if (gameEntity.shouldRemove()) {

                guiEntities.removeAt(i);

                if (gameEntity.cellID != null) {
                    for (int j = 0; j < gameEntity.cellID.length; j++) {
                        spatialGrid.getCell(gameEntity.cellID[j]).getEntities().remove(gameEntity.UIDInteger);
                    }
                }
            }
        }
    }

    /**
     * Parses a COLLIDER block's vectors, vertex and edge lists and attributes, then builds the
     * collider.
     */
    public final Collider2 createCollider(ObjectMap e) {
        String name = (String) e.get("name");
        float[] position = GeometryUtils.parseFloatVector((String) e.get("position"));
        float[] bounds = GeometryUtils.parseFloatVector((String) e.get("bounds"));
        // Vertex text such as "(0,0),(10,0),(10,5)" is split at "),(" before each part becomes a
        // float row.
        float[][] workingVerticesSet = GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) e.get("vertices"), "),("));
        float[][] workingEdgesSet = GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) e.get("edges"), "),("));
        ObjectMap workingAttributes = GeometryUtils.parseKeyValues(GeometryUtils.splitByDelimiter((String) e.get("attributes"), ";"), "=");
        return buildCollider(name, position, bounds, workingVerticesSet, workingEdgesSet, workingAttributes);
    }

    /**
     * Builds a collider from the convex hull of the vertices, with bounds offset by position, and
     * adds it to collisionPolys.
     */
    public final Collider2 buildCollider(String name, float[] position, float[] bounds, float[][] verticesSet, float[][] edgesSet, ObjectMap attributes) {
        float[][] convexHullPoints = GeometryUtils.convexHullPoints(verticesSet, edgesSet);

        // Position (10, 20) and bounds (-5, -5, 5, 5) give left 5, top 15, right 15, bottom 25.
        float left = position[0] + bounds[0];
        float top = position[1] + bounds[1];
        float right = position[0] + bounds[2];
        float bottom = position[1] + bounds[3];

        Collider2 collider = new Collider2(name, position, convexHullPoints, left, right, top, bottom, attributes);

        // The crossing test with limit 15 only logs here; its result also sets tooManySides below.
        if (!GeometryUtils.isFreeOfCrossings(collider, 15)) {
            Debug.log("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }

        collider.tooManySides = !GeometryUtils.isFreeOfCrossings(collider, 15);
        collisionPolys.add(collider);
        return collider;
    }

    /**
     * Creates an animated decoration: timeline effects are delegated, known skins come from
     * createSkinAnimation, and other entities are created here and registered by name.
     */
    public GameEntity createDecorationAnimation(ObjectMap e) {
        MapObjectData map_data = new MapObjectData();
        map_data.loadSpriteAttachment(this, e);

        if (map_data.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(map_data);
        }

        String id = (String) e.get("name");
        Debug.log("createDecorationAnimation: " + id);

        app.entities.SpineLoader spineAnimationRepresentation = loadSpriteImage(map_data.attachedSpinePath, map_data.mapPath);

        // A custom skin is returned as built, without being added to a list or registered by name
        // here.
        app.entities.SpineEntity spineEntity_ = createSkinAnimation(spineAnimationRepresentation, map_data);
        if (spineEntity_ == null) {
            // Moving decorations go into both the master list and the static list.
            if (((String) map_data.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
                spineEntity_ = new app.entities.PathSpineEntity(spineAnimationRepresentation, map_data);
                allEntities.addItem(spineEntity_);
                staticEntities.add(spineEntity_);
            } else {
                spineEntity_ = new app.entities.SpineEntity(spineAnimationRepresentation, map_data);
                // For levelId 101 non-moving decorations are static only; elsewhere they are
                // updated.
                if (levelId == 101) {
                    staticEntities.add(spineEntity_);
                } else {
                    allEntities.addItem(spineEntity_);
                }
            }

            namedEntities.put(id, spineEntity_);
        }

        return spineEntity_;
    }

    /**
     * Creates an image decoration unless it is filtered out by cloud sync, low-end rules or stored
     * preference keys, then chooses a panel class and places it in the static or updated list.
     */
    public ContainerEntity createDecorationImage(ObjectMap e) {
        if (levelId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }
        String id = (String) e.get("name");

        MapObjectData map_data = new MapObjectData();
        map_data.loadProperties(this, e);
        // With cloud sync enabled, cloud images on the level select screen are not created.
        if (GameConfigManager.isCloudSyncEnabled && map_data.mapPath.contains("LevelSelectScreen") && id.contains("cloud")) {
            return null;
        }
        // An image marked for low-end devices is never created here.
        if (!map_data.lowEndDevice) {
            // On low-end devices images at z 18 or above are skipped.
            if (isLowEnd && map_data.position[2] >= 18) return null;

            // showWhen names a preference key that must exist; hideWhen names one that must not.
            if (map_data.attributes.containsKey("showWhen")) {
                String key = (String) map_data.attributes.get("showWhen");
                if (GamePrefs.getString(key, null) == null) {
                    Debug.log(id + " not initializing because storage doesn't have the key " + key);
                    return null;
                }
            }

            if (map_data.attributes.containsKey("hideWhen")) {
                String key = (String) map_data.attributes.get("hideWhen");
                if (GamePrefs.getString(key, null) != null) {
                    Debug.log(id + " not initializing because storage have the key " + key);
                    return null;
                }
            }

            ContainerEntity pbIM = createCustomPanel(map_data);
            if (pbIM == null) {
                // Properties containing isGUIEntity give a StaminaEntity; others give a plain
                // ContainerEntity.
                if (map_data.properties.containsKey("isGUIEntity") == false) {
                    pbIM = new ContainerEntity(map_data);

                }
                else {
                    pbIM = new StaminaEntity(map_data);

                }
            }

            namedEntities.put(id, pbIM);
            // Level select screen images other than panels stay static
            if (levelId != 101 && (!map_data.mapPath.contains("LevelSelectScreen") || id.contains("panel"))) {
                allEntities.addItem(pbIM);
            } else {
                staticEntities.add(pbIM);
            }
            // Restores packing after the level-101 setting above.
            Bitmap.resetPacking();
            return pbIM;

        }
        return null;
    }

    /**
     * Creates a polygon platform; moving platforms join the master list and return at once, others
     * are named and static.
     */
    public MovingPlatform createDecorationPolygon(ObjectMap e) {
        if (levelId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String id = (String) e.get("name");

        MapObjectData map_data = new MapObjectData();
        map_data.loadPolygon(this, e);
        MovingPlatform platform = new MovingPlatform(map_data);

        if (map_data.attributes != null) {
            String property = (String) map_data.attributes.get("subType");

            if (property != null) {
                // Moving platforms are not registered by name.
                if (property.equalsIgnoreCase("moving")) {
                    allEntities.addItem(platform);
                    return platform;
                }
            }
        }

        namedEntities.put(id, platform);
        staticEntities.add(platform);

        Bitmap.resetPacking();
        return platform;
    }

    /**
     * Creates a text decoration, using a plain TextEntity when no special class matches, then
     * places and names it.
     */
    public final app.entities.TextEntity createDecorationText(ObjectMap e) {
        MapObjectData map_data = new MapObjectData();
        map_data.loadProperties(this, e);

        String id = map_data.name;

        app.entities.TextEntity textRepresentation = createTextElement(map_data);
        if (textRepresentation == null) textRepresentation = new app.entities.TextEntity(map_data);

        // Level 101 keeps texts static; other levels update them every frame.
        if (levelId != 101) {
            allEntities.addItem(textRepresentation);
        } else {
            staticEntities.add(textRepresentation);
        }

        namedEntities.put(id, textRepresentation);
        return textRepresentation;
    }

    /**
     * Creates a timeline-effect entity with the same moving, level-101 and naming rules as
     * createDecorationAnimation.
     */
    public GameEntity createDecorationTimelineFX(MapObjectData map_data) {
        String id = map_data.name;
        Debug.log("createDecorationTimelineFX: " + id);

        app.entities.SpineEntity2 spineEntity_ = null;

        if (((String) map_data.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
            spineEntity_ = new app.entities.WaveSpineEntity(map_data);
            allEntities.addItem(spineEntity_);
            staticEntities.add(spineEntity_);
        } else {
            spineEntity_ = new app.entities.SpineEntity2(map_data);

            if (levelId == 101) {
                staticEntities.add(spineEntity_);
            } else {
                allEntities.addItem(spineEntity_);
            }
        }

        namedEntities.put(id, spineEntity_);
        return spineEntity_;
    }

    /**
     * Builds an enemy animation without adding it to any list; the caller decides where it goes.
     */
    public GameEntity createEnemyCustomAnimation(ObjectMap e) {
        String id = (String) e.get("name");
        Debug.log("createEnemyCustomAnimation: " + id);

        MapObjectData map_data = new MapObjectData();
        map_data.loadSpriteAttachment(this, e);

        app.entities.SpineLoader spineAnimationRepresentation = loadSpriteImage(map_data.attachedSpinePath, map_data.mapPath);

        SpineEnemy spineEntity_ = createEnemySkin(spineAnimationRepresentation, map_data);
        String subType = (String) map_data.attributes.getOrDefault("subType", "---");

        subType = subType.toLowerCase();

        // Without a matching skin a plain SpineEnemy is used.
        if (spineEntity_ == null) spineEntity_ = new SpineEnemy(spineAnimationRepresentation, map_data);

        return spineEntity_;
    }

    /**
     * Turns one parsed block into an entity or a listener callback according to its type, which is
     * trimmed and upper-cased first.
     */
    public final void createEntity(WaveListener listener, ObjectMap e) {
        String type = ((String) e.get("type")).trim().toUpperCase();
        Debug.log("createEntity:: type:" + type + ", name:" + (String) e.get("name"));
        // Any block with a lowEndDevice key is skipped entirely.
        if (e.containsKey("lowEndDevice")) {
            return;
        }

        switch (type) {
            case "DECORATIONPOLYGON" -> {
                ObjectMap workingAttributes = GeometryUtils.parseKeyValues(GeometryUtils.splitByDelimiter((String) e.get("attributes"), ";"), "=");

                GameEntity pb_ = createDecorationPolygon(e);
                // A null polygon ends this call without creating it.
                if (pb_ == null) return; // skip loading polygon

                pb_.create();
                if (listener != null) {
                    listener.onEntityAdded(this, pb_);
                }
            }
            case "DECORATIONANIMATION" -> {
                GameEntity spineEntity_ = createDecorationAnimation(e);

                spineEntity_.create();

                if (listener != null) {
                    listener.onEntityAdded(this, spineEntity_);
                }
            }
            case "DECORATIONIMAGE" -> {
                GameEntity pbIM_ = createDecorationImage(e);
                if (pbIM_ == null) return;
                pbIM_.create();
                if (listener != null) {
                    listener.onEntityAdded(this, pbIM_);
                }
            }
            case "DECORATIONTEXT" -> {
                GameEntity text = createDecorationText(e);

                text.create();

                if (listener != null) {
                    listener.onEntityAdded(this, text);
                }
            }
            // These types are built by the listener; with a null listener they produce nothing.
            case "GAMEOBJECT", "SPAWNPOINTPLAYER", "SPAWNPOINT", "WAVE", "WAVE_MANAGER" -> {
                if (listener != null) {
                    listener.onSpawn(this, e);
                }
            }
            case "STATICLIGHT" -> {
                GameEntity entity = createStaticLight(e);
                entity.create();

                if (listener != null) {
                    listener.onEntityAdded(this, entity);
                }
            }
            // Paths are stored by name and attached to entities in rebuildGrid.
            case "PATH" -> {
                MovementPath path = new MovementPath(e);
                pathsByName.put(path.pathName, path);
            }
            // Normally handled first by createEntitiesFromList; a second MAPINFO block reaches
            // here and replaces the bounds again.
            case "MAPINFO" -> {
                loadMapInfo(e);

            }
            // The collider is already in collisionPolys; the listener is only informed.
            case "COLLIDER" -> {
                Collider2 poly = createCollider(e);
                if (listener != null) {
                    listener.onMessage(poly, e);
                }
            }
            case "CAMRECT", "CAMNODE", "CINEMATICNODE" -> {
                if (listener != null) {
                    listener.onEvent(this, e, type);
                }
            }
            // Unknown types containing "GUI" go to onStateChange, all others to onEvent.
            default -> {
                if (type.contains("GUI")) {
                    if (listener != null) {
                        listener.onStateChange(this, e, type);
                    }
                } else {
                    if (listener != null) listener.onEvent(this, e, type);
                }
            }
        }
    }

    /**
     * Derives the map rect from the MAPINFO vertices offset by its position, moves the camera to
     * its top-left and stores the attributes as mapInfo.
     */
    public final void loadMapInfo(ObjectMap e) {
        String id = (String) e.get("name");
        float[] position = GeometryUtils.parseFloatVector((String) e.get("position"));
        float[][] workingVerticesSet = GeometryUtils.parseFloatMatrix(GeometryUtils.splitByDelimiter((String) e.get("vertices"), "),("));
        ObjectMap temp = GeometryUtils.parseKeyValues(GeometryUtils.splitByDelimiter((String) e.get("attributes"), ";"), "=");

        // adderY falls back to 2 when the attribute is absent.
        if (temp.containsKey("adderY")) {
            GameConstants.AdderConfig.adderY = Float.parseFloat((String) temp.get("adderY"));
        }
        else {
            GameConstants.AdderConfig.adderY = 2;
        }

        // At least one vertex is required; the x and y extremes are found separately.
        float min = workingVerticesSet[0][0];
        float max = workingVerticesSet[0][0];
        for (int i = 1; i < workingVerticesSet.length; i++) if (workingVerticesSet[i][0] < min) min = workingVerticesSet[i][0];
        for (int i = 1; i < workingVerticesSet.length; i++) if (workingVerticesSet[i][0] > max) max = workingVerticesSet[i][0];
        float left = min;
        float right = max;

        min = workingVerticesSet[0][1];
        max = workingVerticesSet[0][1];
        for (int i = 1; i < workingVerticesSet.length; i++) if (workingVerticesSet[i][1] < min) min = workingVerticesSet[i][1];
        for (int i = 1; i < workingVerticesSet.length; i++) if (workingVerticesSet[i][1] > max) max = workingVerticesSet[i][1];
        float top = min;
        float bottom = max;

        // Position (100, 50) with x from 0 to 800 and y from -20 to 600 gives left 100, top 30,
        // width 800 and height 620.
        mapBounds = new Rect(position[0] + left, position[1] + top, (right - left), (bottom - top));
        cameraPosition.x = mapBounds.getLeft();
        cameraPosition.y = mapBounds.getTop();

        mapInfo = temp;
    }

    /**
     * Creates a static light entity and registers it by name.
     */
    public final ConditionalPaintEntity createStaticLight(ObjectMap e) {
        MapObjectData map_data = new MapObjectData();
        map_data.loadPolygon(this, e);

        String id = map_data.name;

        ConditionalPaintEntity light = new ConditionalPaintEntity(map_data);
        staticEntities.add(light);
        namedEntities.put(id, light);
        return light;

    }

    /**
     * Returns the collision grid's source entities.
     */
    public ObjectList getParticles() {
        return CollisionGrid.getInstance().getSourceEntities();
    }
}
