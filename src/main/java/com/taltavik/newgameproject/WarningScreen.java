/*
 * Shows a three-phase warning animation over the game world and then hands control back through a
 * shared switch. load starts the entry clip, and the completion callback chains entry to loop to
 * end. When the end clip completes, the screen toggles switchScreen, clears the gameplay screen
 * and marks itself finished. unload toggles the switch only if the sequence has not finished, so
 * the switch is toggled once whether the warning plays out or is cut short. switchScreen is static
 * and must be assigned before either toggle can run.
 */
package com.taltavik.newgameproject;

import app.core.ObjectIterator;
import app.core.PlatformService;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeleton;

/**
 * WarningScreen is a GameScreen that plays the warning entry, loop and end
 * spine animations over the game world and then triggers the screen switch.
 */
public class WarningScreen extends GameScreen {

    public static Switch_v2 switchScreen;
    /**
     * Set when the end clip completes. unload reads it to avoid toggling switchScreen a second
     * time.
     */
    public boolean finished = false;
    public SpineSkeleton animation;
    /**
     * Hashed clip names, compared with the id passed to animationStateCompleteOfSkeleton to pick
     * the next phase.
     */
    public int entryAnim;
    public int loopAnim;
    public int endAnim;

    public WarningScreen(int id, GameView parent) {
        super(id, parent);
        AnimationIds.loadWarningScreen();
        animation = new SpineSkeleton(this, AnimationIds.warningScreenAnim);
        // Centres the skeleton at half the screen width and height.
        animation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        entryAnim = PlatformService.hashString("warning_entry");
        loopAnim = PlatformService.hashString("warning_loop");
        endAnim = PlatformService.hashString("warning_end");
        finished = false;
    }

    public void playEndAnim() {
        animation.setAnimation(endAnim, 1);
    }

    public final void playEntryAnim() {
        animation.setAnimation(entryAnim, 1);
    }

    public final void playLoopAnim() {
        animation.setAnimation(loopAnim, 1);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String vfxName) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTouch(int id) {
    }

    @Override
    public void onCommand(int command, int param, String[] args) {
    }

    @Override
    public void setState(int id) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == entryAnim) {
            playLoopAnim();
        } else if (animId == loopAnim) {
            playEndAnim();
        } else if (animId == endAnim) {
            switchScreen.toggle();
            GameplayView.setScreen(null);
            finished = true;
        }
    }

    @Override
    public void update3() {
    }

    @Override
    public void paint2(PolygonSpriteBatch batch) {
        // The world is drawn in paint2 and the skeleton in paintOverlay, which puts the warning on
        // top of the game.
        GameplayView.getInstance().drawWorld(batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        SpineSkeleton.drawSkeleton(batch, animation.skeleton);
    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {
    }

    @Override
    public void onPointerDragged(int x, int y, int pointer) {
    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {
    }

    @Override
    public void start() {
        // Updates the game world first and then the warning skeleton, so the clips advance and
        // reach the completion callback.
        GameplayView.getInstance().updateWorld();
        animation.update();
    }

    @Override
    public void onMessage2(String payload) {
    }

    @Override
    public void load() {
        for (ObjectIterator it = GameplayView.gameWorld.getObjects().iterator(); it.next();) {
            PlayerCharacter player = (PlayerCharacter) it.current();
        }

        playEntryAnim();
    }

    @Override
    public void unload() {
        for (ObjectIterator it = GameplayView.gameWorld.getObjects().iterator(); it.next();) {
            PlayerCharacter player = (PlayerCharacter) it.current();
        }
        if (!finished) {
            finished = false;
            switchScreen.toggle();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int index) {
    }

}
