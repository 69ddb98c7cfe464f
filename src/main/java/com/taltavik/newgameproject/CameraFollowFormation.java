/*
 * A game object that either holds a fixed screen offset from the camera or moves by its own
 * velocity, and can hand out skeleton bone positions in turn. Construction reads two map
 * attributes. followCamera without animToSet makes the object the static instance; every other
 * case marks it inFormation. When animToSet is present, that animation plays, and the skeleton
 * event with the same name supplies a comma-separated list of bone names. With followCamera on,
 * update places the object from the camera position and an offset that is captured once and scaled
 * with the view size. Switch events set the velocity and push the horizontal speed to the objects
 * in the game world.
 */
package com.taltavik.newgameproject;

import camera.CameraController;

import camera.GameContext;
import app.debug.DebugManager;
import app.gameobjects.PlayerCharacter;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.core.PlatformService;
import app.core.ObjectIterator;
import app.menu.GameplayView;
import camera.CameraFollower;

public class CameraFollowFormation extends AnimatedGameObject implements CameraFollower {

    /**
     * Set only by a camera-following object built without animToSet; cleared by _deallocateStatic
     * and _initStatic.
     */
    public static CameraFollowFormation instance = null;
    public boolean deallocating = false;

    /**
     * Camera view size captured on the first unfrozen update; zero means not yet captured.
     */
    public float baseWidth, baseHeight;
    /**
     * Camera position minus object position at capture time; scaled later by the view-size ratio.
     */
    public float offsetX, offsetY;

    public boolean followCamera;
    public boolean inFormation = false;

    /**
     * Records the first nonzero speed per axis from switch events; zeroed again only by
     * "removeSpeed".
     */
    public Vector22 speedOverride;

    /**
     * Filled by setBoneNames; boneIndex is the next slot nextBone returns.
     */
    public Bone[] bones;
    public int boneIndex;

    public CameraFollowFormation(MapObjectData objectData) {
        super(9999, objectData);

        velocity = new Vector22(0, 0);
        speedOverride = new Vector22(0, 0);
        movementSpeed = 0;

        // Missing attribute reads as "false"; only a case-insensitive "true" enables following.
        followCamera = Boolean.parseBoolean((String) objectData.attributes.getOrDefault("followCamera", "false"));
        if (followCamera && objectData.attributes.get("animToSet") == null) {
            instance = this;
        } else {
            // Reached both by non-following objects and by following ones that set animToSet.
            inFormation = true;
            DebugManager.log("using this for formation");
        }

        collision = new BoundedCollider(this, objectData.bounds);

        // Registration depends only on followCamera, so an object that has animToSet can follow
        // the camera without becoming the instance.
        if (followCamera) CameraController.addFollower(this);

        AnimationIds.loadEnemyFormation();
        animation = new SpineAnimation(this, AnimationIds.enemyFormationAnim);

        if (objectData.attributes.containsKey("animToSet")) {
            String animName = (String) objectData.attributes.get("animToSet");
            int animHash = PlatformService.hashString(animName);
            animation.setAnimation(animHash, false, -1);

            // the event named like the animation lists the bone names
            for (EventData data : animation.renderer.skeleton.getData().getEvents()) {
                if (data.getName().equals(animName)) {
                    setBoneNames(data.getString());
                    // Only the first event whose name equals the animation name is used.
                    return;
                }
            }
        }

    }

    public static CameraFollowFormation getInstance() {
        return instance;
    }

    private void initScreenOffsets() {
        // Each axis is captured only while its stored size is zero. Example: camera x 500 and
        // object x 420 give offsetX 80; after the view width doubles, sx is 2 and x becomes camera
        // x minus 160.
        if (baseHeight == 0) {
            baseHeight = CameraController.getViewHeight();
            this.offsetY = CameraController.getPositionY() - this.position.y;
        }

        if (baseWidth == 0) {
            baseWidth = CameraController.getViewWidth();
            this.offsetX = CameraController.getPositionX() - this.position.x;
        }
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            instance._deallocateClass();
        }
        instance = null;
    }

    public static void _initStatic() {
        instance = null;

    }

    public final void setBoneNames(String string) {
        // Names are not trimmed here, so a list like "a, b" looks up " b" with its leading space.
        String[] names = string.split(",");
        Bone[] b = new Bone[names.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = animation.renderer.skeleton.findBone(names[i]);
        }

        bones = b;
        boneIndex = 0;
    }

    /**
     * Round-robin over the bones: with three bones the calls return indices 0, 1, 2, 0 and so on.
     * It expects hasBones() to be true.
     */
    public Bone nextBone() {
        Bone b = bones[boneIndex];
        boneIndex += 1;
        if (boneIndex == bones.length) boneIndex = 0;

        return b;
    }

    public boolean hasBones() {
        return bones != null;
    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entry while the superclass deallocation runs; reset afterwards.
        if (deallocating) return;
        deallocating = true;

        if (speedOverride != null) speedOverride.dispose();
        speedOverride = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect arg0) {
        // Always reports its bounds as inside any rectangle.
        return true;
    }

    @Override
    public void updateObjectBounds() {

    }


    @Override
    public void animationStateComplete(int state) {
    }

    /**
     * Same placement as update, but it uses the offsets as they stand and does not capture them
     * first.
     */
    @Override
    public void followCamera() {
        if (followCamera) {
            float sx = CameraController.getViewWidth() / this.baseWidth;
            float ox = this.offsetX * sx;
            if (this.position == null) {
                this.position = new Vector22();
            }
            this.position.x = CameraController.getPositionX() - ox;

            float sy = CameraController.getViewHeight() / this.baseHeight;
            float oy = this.offsetY * sy;
            this.position.y = CameraController.getPositionY() - oy;

            // A fixed box 100 wide and 100 high around the position, with top at the smaller y.
            this.top = this.position.y - 50;
            this.bottom = this.position.y + 50;
            this.right = this.position.x + 50;
            this.left = this.position.x - 50;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String name, float value) {
        if (name.equals("speedX")) {
            velocity.x = value;
            // Only the first nonzero speedX is kept in speedOverride; later values change velocity
            // alone.
            if (speedOverride.x == 0) speedOverride.x = value;

            ObjectIterator<PlayerCharacter> battalionIterator = GameplayView.gameWorld.getObjects().iterator();
            // next() advances and reports whether there is an element; current() returns it. Every
            // object from getObjects() gets the new horizontal speed.
            while (battalionIterator.next()) {
                battalionIterator.current().setHorizontalSpeed(velocity.x, false);
            }
        }

        if (name.equals("speedY")) {
            velocity.y = value;
            if (speedOverride.y == 0) speedOverride.y = value;
        }

        // Stops both axes and clears the recorded overrides, so the next speed switch is recorded
        // again.
        if (name.equals("removeSpeed")) {
            velocity.setZero();
            speedOverride.setZero();
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        collision.draw(polygonSpriteBatch, cameraPos);

        // With top-level debug on, draws a cross at each formation bone's world position.
        if (DebugManager.topLevelDebug && bones != null) {
            for (int i = 0; i < bones.length; i++) {
                Bone b = bones[i];
                Bitmap.drawCross(polygonSpriteBatch, b.getWorldX(), b.getWorldY(), cameraPos);
            }
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        drawPosition(polygonSpriteBatch, cameraPos);
        drawString(polygonSpriteBatch, "simpleObj:" + (velocity.isZero() ? "stopped" : "moving"), 0, cameraPos);
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // Formation objects update only while their position is inside LevelManager.updateRect;
        // the rect passed in is not used.
        if (inFormation) {
            return GeometryUtils.positionInRect(this, LevelManager.updateRect);
        }

        return true;
    }

    @Override
    public void update() {
        // Saves the previous state before the position changes this frame.
        saveOldParameters();
        if (followCamera) {
            // While the camera is frozen, the position keeps its last value.
            if (!CameraController.isFrozen()) {
                initScreenOffsets();
                float sx = CameraController.getViewWidth() / this.baseWidth;
                float ox = this.offsetX * sx;
                this.position.x = CameraController.getPositionX() - ox;

                float sy = CameraController.getViewHeight() / this.baseHeight;
                float oy = this.offsetY * sy;
                this.position.y = CameraController.getPositionY() - oy;

            }
        } else {
            // Non-following objects move by their velocity scaled by the frame's deltaTime.
            this.position.x += this.velocity.x * deltaTime;
            this.position.y += this.velocity.y * deltaTime;
        }

        // Applies the object's scale to the root bone, then syncs the animation and collision
        // bounds to the new position.
        animation.renderer.skeleton.getRootBone().setScale(getScaleX());
        animation.updatePosition();
        collision.updateBounds();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean useAsSpawnPointForChildren() {
        // Objects that hand out bones are not used as spawn points for their children.
        return !hasBones();
    }

    /**
     * Sets only the position; none of the fields that the map-data constructor creates are set
     * here.
     */
    public CameraFollowFormation(float x, float y) {
        super(9999);
        this.position = new Vector22(x, y);
    }
}
