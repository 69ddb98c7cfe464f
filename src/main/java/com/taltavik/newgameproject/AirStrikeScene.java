/*
 * Plays the visual air-strike scene that AirStrikeActivator spawns and reveals. The animation is
 * picked by a hash of sceneName and played minLoopCount times, falling back to "airStrike". After
 * its first completion it loops indefinitely. The scene draws and updates only while `active`; the
 * activator sets that flag, and external event 12 clears it and may remove the scene.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.debug.DebugManager;
import app.screens.DroneOverlay;
import app.core.PlatformService;

public class AirStrikeScene extends AnimatedGameObject {

    public int sceneAnimationId;
    public boolean active;
    /**
     * Numbers the instances so names are unique, such as "TutorialScene0" and "TutorialScene1";
     * _initStatic resets it.
     */
    public static int instanceCounter = 0;
    public boolean deallocating = false;

    public AirStrikeScene(MapObjectData entityMapInfo) {
        super(430, entityMapInfo);
        name = "TutorialScene" + instanceCounter++;
        // The asset must be loaded before initialize builds the animation from
        // AnimationIds.airStrikeAnim.
        AnimationIds.loadTutorialScene();
        initialize();
        updateObjectBounds();
    }

    public static void _initStatic() {
        instanceCounter = 0;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        // Guards against re-entry during base teardown and resets afterwards.
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize() {
        this.animation = new SpineAnimation(this, AnimationIds.airStrikeAnim);
        ((SpineAnimation) this.animation).renderer.skeleton.getRootBone().setScale(entityMapInfo.scale[0]);
        int minLoopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("minLoopCount", "3"));
        // Animation ids are string hashes, so sceneName selects the animation by name.
        sceneAnimationId = PlatformService.hashString((String) entityMapInfo.attributes.getOrDefault("sceneName", "airStrike"));

        // Unknown scene names fall back to the air strike animation
        try {
            animation.setAnimation(sceneAnimationId, false, minLoopCount);
        } catch (Exception e) {
            // If the fallback also throws, the exception propagates out of the constructor.
            sceneAnimationId = PlatformService.hashString("airStrike");
            animation.setAnimation(sceneAnimationId, false, minLoopCount);
        }

        this.collision = new BoundedCollider(this);
    }

    @Override
    public boolean onCollision(AnimatedGameObject dynamicGameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
        // Event 12 dismisses the scene. It relies on DroneOverlay.droneEffect, set by
        // AirStrikeActivator.tryActivate, to decide removal once the trigger has reached its
        // maximum activations.
        if(eventId == 12) {
            setRemove(DroneOverlay.droneEffect.hasReachedMaxActivations());
                active = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
        if(isFinished()) return;
        if (!active) return;
        SpineSkeleton.drawWithLayer(spriteBatch, ((SpineAnimation) this.animation).renderer.skeleton, cameraDrawPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
        if (DebugManager.collisionsAndPaths) {
            this.collision.draw(spriteBatch, cameraDrawPos);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // While inactive, the scene's position and bounds stay frozen.
        if (!active) return;

        this.animation.updatePosition();
        this.collision.updateBounds();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // After the first run of minLoopCount plays, the same animation loops with the looping
        // flag set.
        animation.setAnimation(sceneAnimationId, true, -1);
    }

    @Override
    public void animationEvent(int eventIndex, float time, String stringValue) {

    }

    public boolean isFinished() {
        // Returns false in every case, so guards that call isSceneFinished never stop anything.
        return false;
    }
}
