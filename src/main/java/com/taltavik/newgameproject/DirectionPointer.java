/*
 * Shows a Spine arrow that plays a "go right" or "go left" animation depending on its rotation and
 * can be switched on and off. All instances share settings from a CSV file loaded once into a
 * static field: invisTime is the timer's duration and cyclesToPlay is passed to the animation.
 * When an animation finishes the pointer hides and restarts its timer; update shows it again and
 * replays once the timer fires. A static globallyHidden flag lets an active pointer placed on the
 * map suppress pointers created without map data.
 */
package com.taltavik.newgameproject;

import app.core.ObjectMap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.core.PlatformService;

public class DirectionPointer extends AnimatedGameObject {

    /**
     * Shared by all instances; loaded by ensureConfigLoaded and disposed by _deallocateStatic.
     */
    public static EnemyConfig configs;
    /**
     * Set each update by any active map-placed pointer; cleared when a map-placed pointer sleeps.
     */
    public static boolean globallyHidden;

    public boolean activated;

    public static int goRightAnim = PlatformService.hashString("go_right");
    public static int goLeftAnim = PlatformService.hashString("go_left");

    /**
     * Rotation at construction; applyDirection recomputes rotation from it each time, so repeated
     * calls do not accumulate flips.
     */
    public float baseRotation;

    public int invisTime, cyclesToPlay;
    public CountdownTimer timer;

    public DirectionPointer(MapObjectData objectData) {
        super(340, objectData);
        AnimationIds.loadDirection();

        ensureConfigLoaded();
        // Reads the shared config, so ensureConfigLoaded must come first; the timer is built
        // afterwards because it needs invisTime.
        loadConfig(objectData.attributes);

        timer = new CountdownTimer(invisTime);

        animation = new SpineAnimation(this, AnimationIds.directionAnim, true);
        // Captured before applyDirection changes rotation.
        baseRotation = rotation;
        applyDirection(true);
    }

    public DirectionPointer(float x, float y, float rotation) {
        super(340);
        this.position.set(x, y, rotation);
        this.drawOrder = this.position.z;

        AnimationIds.loadDirection();

        ensureConfigLoaded();
        // With no map data, activated keeps its default false.
        loadConfig(null);

        timer = new CountdownTimer(invisTime);

        animation = new SpineAnimation(this, AnimationIds.directionAnim, true);
        baseRotation = this.rotation;
        applyDirection(true);
    }

    public static void ensureConfigLoaded() {
        if (configs != null) return;
        configs = new EnemyConfig("Configs/GameObjects/directionPointer.csv");
    }

    private void loadConfig(ObjectMap objectData) {
        // Both values must parse as integers, or Integer.parseInt throws NumberFormatException.
        invisTime = Integer.parseInt((String) configs.config.get("invisTime"));
        cyclesToPlay = Integer.parseInt((String) configs.config.get("numberOfCyclesToPlay"));

        if (objectData != null) {
            activated = Boolean.parseBoolean((String) objectData.getOrDefault("activate", "false"));
        }
    }

    public static void _deallocateStatic() {
        if (configs != null)
            configs.dispose();
        configs = null;
    }

    public static void _initStatic() {
        configs = null;
    }

    public void activate() {
        // No-op if already active; otherwise it shows the pointer, restarts the direction
        // animation and stops the timer.
        if (isActive()) return;
        activated = true;
        hide = false;

        applyDirection(true);
        timer.stop();
    }

    public void deactivate() {
        if (!isActive()) return;

        activated = false;
        timer.stop();
        hide = true;
    }

    public boolean isActive() {
        return activated;
    }

    public final void applyDirection(boolean loop) {
        // The right animation is set first and replaced below when the angle points left.
        animation.setAnimation(goRightAnim, loop, cyclesToPlay);

        // Example: a normalized 200 lies between 90 and 270, so the left animation plays and
        // rotation becomes 380, reduced to 20. Exactly 90 or 270 stays right.
        rotation = baseRotation % 360;
        rotation = GeometryUtils.normalizeAngle(rotation);

        // pointing left: play the left animation and flip the rotation
        if (rotation > 90 && rotation < 270) {
            animation.setAnimation(goLeftAnim, loop, cyclesToPlay);
            rotation += 180;
        }

        rotation %= 360;
    }

    public boolean disposing = false;

    @Override
    public void _deallocateClass() {
        // Guard against re-entry during the superclass deallocation.
        if (disposing) return;
        disposing = true;

        if (timer != null)
            timer.clearFlag();
        timer = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void animationStateComplete(int state) {
        // Each finished play cycle hides the pointer and starts the invisible period.
        timer.restart();
        hide = true;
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
    public boolean shouldAddGameObjectToCell() {
        // Kept out of the spatial grid cells.
        return false;
    }

    @Override
    public void onSleep() {
        super.onSleep();
        if (this.entityMapInfo != null) globallyHidden = false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String name, float value) {
        // Matched by substring; a value of 0 deactivates and any other value activates.
        if (name.contains("activate")) {
            if (value != 0) activate();
            else deactivate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
        // Pointers created without map data are skipped while a map-placed pointer holds the
        // global flag.
        if (this.entityMapInfo == null && globallyHidden) return;
        if (!hide) {
            SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, cameraPos);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        if (this.entityMapInfo != null && activated) globallyHidden = true;
        if (this.entityMapInfo == null && globallyHidden) return;
        if (!isActive()) return;

        // Stays hidden for as long as the invisible period runs.
        hide = timer.isRunning();

        // When the period ends, the pointer is shown and the animation restarts.
        if (timer.advance(deltaTime)) {
            hide = false;
            timer.stop();
            applyDirection(true);
        }

        if (!hide) {
            // The skeleton is rescaled and positioned only while visible.
            animation.renderer.skeleton.getRootBone().setScale(AnimationIds.directionScale);
            animation.updatePosition();
        }
    }
}
