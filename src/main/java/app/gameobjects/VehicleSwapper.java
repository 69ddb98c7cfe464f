/*
 * Swaps the player's body for another PlayerCharacter while keeping its place in the level and
 * world. attach or board sets the snapshot's stage and the entity to replace; dispatchSwap then
 * runs the matching swap and clears the snapshot, so a second dispatch does nothing until a stage
 * is set again. Each swap first captures the old entity's list indices, z-index, position, facing,
 * flags, parent, children, components and controller, then builds or reuses the new body and
 * applies that state to it. swapToNewVehicle builds a tank, submarine or aircraft from the
 * source's enemy data, swapToExisting takes back a source that is already a PlayerCharacter, and
 * swapToCopy rebuilds a plain PlayerCharacter from mapInfo.
 */
package app.gameobjects;

import app.bullet.TrailSettings;
import app.controls.InputManager;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.drone.DroneBase;
import app.enemies.EnemyBase;
import app.menu.GameplayView;
import camera.CameraController;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SlowMotionEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;

public class VehicleSwapper {

    public boolean active = false;
    public EntitySnapshot snapshot = new EntitySnapshot();

    /**
     * Holds the swap's inputs (source, entity, stage, and optional positionOffset and mapInfo)
     * together with what capture reads from the body being replaced; all of it lasts until
     * clearState.
     */
    public class EntitySnapshot {
        /**
         * Stage codes for dispatchSwap; clearState sets -1, which matches none of them.
         */
        private static final int STAGE_SWAP = 1;
        private static final int STAGE_DROP = 2;
        private static final int STAGE_PIVOT = 3;

        public GameEntity source;
        public PlayerCharacter entity;

        public int stage;

        /**
         * Indices of the entity in LevelManager's allEntities and gameObjects, read by capture;
         * the removals and swapToNewVehicle's reinsertion use the same two indices.
         */
        public int spawnHandle;
        public int collisionHandle;

        public ObjectList components;
        public ObjectList savedChildrenList;
        public boolean wasGrounded;
        public boolean wasSubmerged;
        public boolean wasAwake;

        public int savedIndex;
        public boolean savedFlag;
        public boolean savedExtraFlag;

        public int savedZIndex;
        public int savedLayer;
        public GameEntity savedParent;
        public Vector22 savedPosition;
        public int savedFacing;
        public float savedDrawOrder;
        public SlowMotionEntity savedController;
        public ObjectMap savedAnimState;

        /**
         * When set, apply places the new body here instead of at the captured position.
         */
        public Vector22 positionOffset;

        public MapObjectData mapInfo;

        // ── Accessors ─────────────────────────────────────────────────────

        public static int getStage(EntitySnapshot s)          { return s.stage; }
        public static int getSpawnHandle(EntitySnapshot s)     { return s.spawnHandle; }
        public static int getCollisionHandle(EntitySnapshot s) { return s.collisionHandle; }
        public static void setStage(EntitySnapshot s, int v)   { s.stage = v; }

        /**
         * Handles and stage become -1 and references become null; savedZIndex, savedParent and
         * savedController keep their values.
         */
        public void clearState() {
            spawnHandle = -1;
            collisionHandle = -1;
            wasGrounded = false;
            wasSubmerged = false;
            savedLayer = -1;
            savedPosition = null;
            savedDrawOrder = -1;
            savedFacing = -1;
            source = null;
            savedIndex = -1;
            savedFlag = false;
            savedExtraFlag = false;
            mapInfo = null;
            positionOffset = null;
            stage = -1;
            components = null;
            savedChildrenList = null;
            entity = null;
            savedAnimState = null;
            wasAwake = false;
        }

        // ── Lifecycle ─────────────────────────────────────────────────────

        public PlayerCharacter spawnNewVehicle() {
            // Needs capture to have run, since both removeAt calls use its handles. The body type
            // follows the source's ID: a tank key gives PlayerTank with the enemy's map data and
            // tutorial flag, a submarine id gives PlayerSubmarine, and any other id gives
            // PlayerAircraft.
            LevelManager.getInstance().removeFromGrid(entity);
            LevelManager.getInstance().allEntities.removeAt(spawnHandle);
            LevelManager.getInstance().gameObjects.removeAt(collisionHandle);

            PlayerCharacter build = null;
            EnemyBase bp = source.enemy;
            // The captured facing is replaced by the ride's, so apply turns the new body the way
            // the ride faced.
            savedFacing = bp.facingDirection;
            int variantImg = bp.playerRideType;
            TrailSettings trail = bp.trailSettings;
            MapObjectData entityMapInfo = bp.entityMapInfo;

            if (PlayerTank.isTankKey(source.ID)) {
                build = new PlayerTank(source.ID, variantImg, trail, entityMapInfo);
                build.showTutorial = bp.showTutorial;
            } else {
                if (PlayerSubmarine.isSubmarineId(source.ID)) {
                    build = new PlayerSubmarine(source.ID, variantImg, trail);
                    build.entityMapInfo = entityMapInfo;
                } else {
                    build = new PlayerAircraft(source.ID, variantImg, trail);
                    build.entityMapInfo = entityMapInfo;
                }
            }

            GameplayView.gameWorld.remove(entity);
            // The new body takes the old one's slot at its zIndex, then gets the source's
            // horizontal scale and the input focus.
            GameplayView.gameWorld.addAt(build, entity.zIndex);
            build.setScale(source.getScaleX());
            InputManager.focusHandler(build.zIndex);

            GameEntity activeCam = CameraController.getTarget();
            if (activeCam instanceof PlayerCharacter) {
                PlayerCharacter pt = (PlayerCharacter) activeCam;
                if ((activeCam.UID) == (entity.UID)) {
                    CameraController.setTarget(pt);
                }
            }

            return build;
        }

        /**
         * Builds a plain PlayerCharacter from mapInfo into the old entity's world slot, applying
         * map data only when mapInfo is set; unlike the other two builders, it leaves the level
         * lists alone.
         */
        public PlayerCharacter cloneVehicle() {
            PlayerCharacter build = new PlayerCharacter(mapInfo);

            GameplayView.gameWorld.remove(entity);
            GameplayView.gameWorld.addAt(build, entity.zIndex);

            if (mapInfo != null) {
                build.applyMapData(mapInfo, false);
            }

            InputManager.focusHandler(build.zIndex);

            GameEntity activeCam = CameraController.getTarget();
            if (activeCam instanceof PlayerCharacter) {
                PlayerCharacter pt = (PlayerCharacter) activeCam;
                if ((activeCam.UID) == (entity.UID)) {
                    CameraController.setTarget(pt);
                }
            }

            return build;
        }

        /**
         * Must run while entity is still in both level lists, because the handles come from
         * indexOf on them.
         */
        public void capture() {
            savedZIndex      = entity.zIndex;
            spawnHandle      = LevelManager.getInstance().allEntities.indexOf(entity);
            collisionHandle  = LevelManager.getInstance().gameObjects.indexOf(entity);

            wasGrounded   = entity.isGrounded();
            wasSubmerged  = entity.isSubmerged();
            wasAwake      = entity.awake;
            savedLayer    = entity.layer;
            savedDrawOrder = entity.drawOrder;
            savedController = entity.controller;
            savedPosition  = new Vector22(entity.position);
            savedFacing    = entity.facingDirection;

            components = new ObjectList();
            savedParent   = entity.parent;
            ObjectList childrenList = entity.childrenList;

            if (childrenList != null) {
                // Children are copied only when the entity has a list; otherwise savedChildrenList
                // keeps its value, which is null after clearState.
                savedChildrenList = new ObjectList(childrenList);
            }

            // Every component is cast to DroneBase, so any other type throws ClassCastException
            // here.
            for (int i = 0; i < entity.components.size(); i++) {
                DroneBase c = (DroneBase) entity.components.get(i);
                components.add(c);
            }

            // prepareForSwap runs only after every value has been read from the entity.
            entity.prepareForSwap();
        }

        /**
         * Facing comes from source.gameObject before the rider leaves the grid and lists; source
         * itself, cast to PlayerCharacter, then takes the world slot, and board only schedules
         * this when source is one.
         */
        public PlayerCharacter restoreExisting() {
            savedFacing = source.gameObject.facingDirection;
            LevelManager lm = LevelManager.getInstance();
            lm.removeFromGrid(entity);

            lm.allEntities.removeAt(spawnHandle);
            lm.gameObjects.removeAt(collisionHandle);

            PlayerCharacter build = (PlayerCharacter) source;

            GameplayView.gameWorld.remove(entity);
            GameplayView.gameWorld.addAt(build, entity.zIndex);

            InputManager.focusHandler(build.zIndex);
            return build;
        }

        /**
         * Copies the captured state onto fresh, hands each captured component to it without adding
         * one twice, and reconnects the controller and input. savedController must not be null,
         * since setTarget is called on it.
         */
        public void apply(PlayerCharacter fresh) {
            fresh.zIndex = savedZIndex;
            fresh.drawOrder = savedDrawOrder;

            if (positionOffset == null) {
                fresh.position.set(savedPosition);
            } else {
                fresh.position.set(positionOffset);
            }

            fresh.facingDirection = savedFacing;

            fresh.setGrounded(wasGrounded);
            fresh.setSubmerged(wasSubmerged);

            fresh.gameObject = fresh;
            fresh.layer = savedLayer;

            fresh.parent = savedParent;

            if (savedChildrenList != null) {
                fresh.addChildren(savedChildrenList);
            }

            // The components are read through snapshotOf on the outer swapper, that is, its
            // snapshot field at the time of the call.
            for (int i = 0; i < snapshotOf(VehicleSwapper.this).components.size(); i++) {
                DroneBase c = (DroneBase) snapshotOf(VehicleSwapper.this).components.get(i);
                c.setOwner(fresh);
                if (!fresh.components.contains(c))
                    fresh.addComponent(c);
            }

            fresh.controller = savedController;
            savedController.setTarget(fresh);

            fresh.awake = wasAwake;

            InputManager.setListenerFor(fresh, fresh.zIndex);
            InputManager.resume();
        }
    }

    // ── Dispatch ──────────────────────────────────────────────────────────

    public void dispatchSwap() {
        switch (EntitySnapshot.getStage(snapshot)) {
            case EntitySnapshot.STAGE_SWAP:
                swapToNewVehicle();
                snapshot.clearState();
                break;
            case EntitySnapshot.STAGE_DROP:
                swapToExisting();
                snapshot.clearState();
                break;
            case EntitySnapshot.STAGE_PIVOT:
                swapToCopy();
                snapshot.clearState();
                break;
        }
    }

    /**
     * The source is flagged for removal and the rider is prepared before capture reads it.
     */
    public void swapToNewVehicle() {
        snapshot.source.setRemove(true);
        snapshot.entity.prepareRemoval();
        snapshot.capture();

        PlayerCharacter fresh = snapshot.spawnNewVehicle();

        snapshot.apply(fresh);

        fresh.prepareRemoval();
        fresh.switchesToActivateOnAnimEvent = snapshot.savedAnimState;
        // The new body starts from its setup pose (clearState would dispose the skeleton it draws next).
        fresh.animation.renderer.skeleton.setToSetupPose();
        fresh.collision.updateBounds();

        LevelManager lm = LevelManager.getInstance();
        // The new body goes back at the captured indices, keeping level order; e.g. an entity
        // captured at index 7 of allEntities is replaced at index 7.
        lm.allEntities.insert(EntitySnapshot.getSpawnHandle(snapshot), fresh);
        lm.gameObjects.insert(EntitySnapshot.getCollisionHandle(snapshot), fresh);
    }

    /**
     * Unlike the other swaps, restoreFromSnapshot runs on both the old and the new body, physics
     * is reset, and registration goes through LevelObjectLoader instead of the captured indices.
     */
    public final void swapToCopy() {
        snapshot.capture();

        snapshot.entity.restoreFromSnapshot(snapshot);

        PlayerCharacter build = snapshot.cloneVehicle();

        snapshot.apply(build);

        // The new body starts from its setup pose (clearState would dispose the skeleton it draws next).
        build.animation.renderer.skeleton.setToSetupPose();
        build.collision.updateBounds();
        build.physics.reset();

        LevelManager lm = LevelManager.getInstance();
        LevelObjectLoader.registerEntityAndGameObject(lm, build, null);

        build.restoreFromSnapshot(snapshot);
    }

    /**
     * Runs the same capture, restore and apply steps as swapToNewVehicle, with the taken-back
     * source as the body; it ends by calling onSwapped.
     */
    public void swapToExisting() {
        snapshot.entity.prepareRemoval();
        snapshot.capture();

        PlayerCharacter build = snapshot.restoreExisting();

        snapshot.apply(build);

        build.prepareRemoval();
        // The new body starts from its setup pose (clearState would dispose the skeleton it draws next).
        build.animation.renderer.skeleton.setToSetupPose();
        build.collision.updateBounds();
        build.onSwapped();
    }

    // ── Reset ─────────────────────────────────────────────────────────────

    public void reset() {
        // While active is true, nothing happens; otherwise snapshot becomes null, and attach,
        // board or dispatchSwap then throw NullPointerException until a new snapshot is set.
        if (active) return;

        snapshot = null;
        active  = false;
    }

    // ── Attach / Accessors ────────────────────────────────────────────────

    public void attach(PlayerCharacter target) {
        // Schedules swapToCopy, replacing target, for the next dispatchSwap.
        EntitySnapshot.setStage(snapshot, EntitySnapshot.STAGE_PIVOT);
        snapshot.entity = target;
    }

    /** The player boards the ride on offer (snapshot.source): the next dispatchSwap builds it, or takes the ride back when it was left (already a PlayerCharacter). */
    public void board(PlayerCharacter target) {
        EntitySnapshot.setStage(snapshot, snapshot.source instanceof PlayerCharacter ? EntitySnapshot.STAGE_DROP : EntitySnapshot.STAGE_SWAP);
        snapshot.entity = target;
    }

    /**
     * Static access to a swapper's current snapshot; apply reads the components through it.
     */
    public static EntitySnapshot snapshotOf(VehicleSwapper s) {
        return s.snapshot;
    }
    public EntitySnapshot getSnapshot() {
        return snapshot;
    }


}
