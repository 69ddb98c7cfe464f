/*
 * Runs a slow-motion effect entity that plays Spine start, loop and end animations, times itself
 * with a four-second CountdownTimer, and follows a target while active. start plays the start
 * animation and a sound and restarts the timer. When the timer's tick returns true, update
 * switches to the end animation and sound and stops the timer. While active, paint sends the
 * remaining time to the DebugOverlay.
 */
package com.taltavik.gamemanager;

import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameEvents;

public class SlowMotionEntity extends GameEntity {
    public int startAnim, loopAnim, endAnim;
    public GameEntity target;
    public CountdownTimer timer;
    public DebugLine info;
    public boolean active;
    public boolean ending;

    public SlowMotionEntity(GameEntity player) {
        AnimationIds.loadSlowMo();
        setTarget(player);
        this.animation = new SpineAnimation(this, AnimationIds.slowMoAnim);
        // The names are hashed once here so later checks against currentAnimation are integer
        // comparisons.
        startAnim = PlatformService.hashString("start");
        loopAnim = PlatformService.hashString("loop");
        endAnim = PlatformService.hashString("end");
        timer = new CountdownTimer(4.0f);
        info = new DebugLine();
    }

    public void start(boolean instantSlowMo) {
        if (!active) {
            // instantSlowMo is stored as the ending flag. start does nothing while active is true.
            this.ending = instantSlowMo;
            animation.setAnimation(startAnim, false, 1);
            timer.restart();
            GameEvents.playSoundSimple(383, false);
        }
    }

    public void startEnding() {
        // Stops the sound that start played and plays the ending sound in its place.
        GameEvents.stopSound(383);
        GameEvents.playSoundSimple(384, false);
        ending = true;
        animation.setAnimation(endAnim, false, 1);
        this.animation.renderer.stopAllSounds();
    }

    public void setTarget(GameEntity player) {
        this.target = player;
    }

    @Override
    public void onSwitchEvent(Switch_v2 tr, String param, String val) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 tr, String param, float val) {
        switch (param) {
            case "drawOrder":
                position.z = drawOrder = val;
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 offset) {
        if (active) {
            // Shows the remaining time rounded to two decimals: with a 4.0 s duration and 1.237 s
            // elapsed, the text is "slowMo: 2.76".
            info.text = "slowMo: " + GeometryUtils.roundToDecimals(timer.getDurationSeconds() - timer.getSeconds(), 2);
            info.animation = animation;
            // The overlay prints this text only during the start or loop animation.
            info.loop = animation.currentAnimation == startAnim || animation.currentAnimation == loopAnim;
            if (DebugOverlay.instance != null){
                DebugOverlay.instance.addLine(info);
            }
        }
    }

    @Override
    public void update() {
        // tick runs on every update whether or not the effect is active. Once tick returns true,
        // the ending starts and the timer is stopped.
        if (timer.tick()) {
            startEnding();
            timer.stop();
        }
        if (active) {
            position.set(target.position);
            this.animation.updatePosition();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect viewport) {
        return true;
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String str) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == startAnim) {
            active = false;
        } else if (trackIndex == endAnim) {
            active = false;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }
}
