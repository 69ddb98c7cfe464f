/*
 * Runs the pause menu as a Spine skeleton drawn over the frozen level. A pointer release is
 * hit-tested against named boxes in the skeleton: resume, restart and exit record a pendingAction
 * code and play a matching state, while the sound, music and vibration boxes play an off or on
 * state. onAnimationComplete() then acts on the state that finished by closing the screen,
 * flipping a setting, restarting the level or opening a confirmation dialog. onCommand() handles
 * the dialog answer. A confirmed quit sets actionConfirmed, after which start() calls
 * runPendingAction() each frame instead of animating the skeleton.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GameScreen;
import app.store.ToggleButton;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.RechargePopup;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.InputMapper;

import debug.Debug;
import app.menu.GameplayView;
import app.mission.Actor;
import gui.GuiFlow;
import app.controls.InputManager;
import app.dialog.DialogView;
import app.powerups.PowerUpManager;
import app.core.GamePrefs;
import app.core.PlatformService;
import app.dialog.DialogAssets;
import app.gameobjects.PlayerProgress;
import app.shop.ConfigStore;
import app.shop.ShopManager;
import app.shop.InsufficientCredits;
import tracking.Tracker;
import collision.HitGrid;
import com.taltavik.newgameproject.MissionState;
import com.taltavik.platform.SpineSkeleton;

/**
 * Represents the pause screen of the game.
 * It is shown over the running level while the game is paused.
 */
public class PauseScreen extends GameScreen {
    public static String pendingMessage;
    /**
     * When true, onPause() starts the skeleton on the idle state instead of the entry state;
     * unload() clears it.
     */
    public static boolean showIdle;
    public static DialogView overlay;
    public static RechargePopup popup;
    /** The gun whose ammo a bought "bullets" item refills (PowerUp); nothing in these files sets it yet. */
    public static app.weapons.Gun sharedAsset;
    public Bone rootBone;
    public boolean resumeHighlighted;
    public boolean restartHighlighted;
    public Slot buttonSlot;
    public Attachment buttonAttachment;
    public Attachment pressedAttachment;
    public HitGrid hitTester;
    public boolean highlighted;
    public boolean exiting;
    public Bone titleBone;
    public Bone panelBone;
    public SpineSkeleton animation;
    /**
     * Read by runPendingAction(): 2 leaves the pause screen, 3 restarts, 1 leaves the level, 6
     * follows dialog 2006, and -999, set when a dialog is declined, matches no branch, so nothing
     * runs.
     */
    public int pendingAction;
    public GameView screenData;
    /**
     * Set only by a Yes on dialog 1; once true, start() stops updating the skeleton and calls
     * runPendingAction() every frame.
     */
    public boolean actionConfirmed;
    /**
     * Counts the calls runPendingAction() has waited through for actions 1 and 3.
     */
    public int frameCount;
    public Slot iconSlot;
    public Slot labelSlot;
    public ToggleButton musicToggle;
    public ToggleButton soundToggle;
    public boolean deallocated = false;

    /**
     * Constructor for the PauseScreen class.
     * It loads the screen's skeleton and starts its entry animation.
     */
    public PauseScreen(int id, GameView gameView) {
        super(id, gameView, "ScreenPause");
        // The skeleton, hit grid and first animation come from onPause(), so the fields that
        // start() and paintOverlay() read are set once construction ends.
        onPause();
    }

    /**
     * Closes the dialog overlay and disposes the recharge popup when present, then nulls both, so
     * a second call finds nothing to release.
     */
    public static void releaseOverlays() {
        DialogView current = overlay;
        if (current != null) {
            current.close();
        }
        overlay = null;
        RechargePopup shown = popup;
        if (shown != null) {
            shown.dispose();
        }
        popup = null;
    }

    /**
     * Only nulls the overlay reference without closing it, unlike releaseOverlays(); popup and
     * sharedAsset keep their values.
     */
    public static void resetStatics() {
        pendingMessage = null;
        showIdle = false;
        overlay = null;
    }

    public static int getLevelId() {
        // A boss rush level is a custom level, whose id is its index.
        if (LevelManager.isBossRush()) {
            return LevelManager.getCurrentLevel().getIndex();
        }
        return LevelManager.getCurrentLevel().getNumber();
    }

    public static void closeForPopup() {
        // Does nothing unless a popup is showing.
        if (popup == null) {
            return;
        }
        PowerUpManager.gameHud.refreshCounts();
        // The next line casts GameplayView.currentScreen to PauseScreen, so this must only be
        // called while a pause screen is current; any other screen makes the cast throw
        // ClassCastException.
        MissionState.levelNumber = getLevelId();
        ((PauseScreen) GameplayView.currentScreen).animation.setAnimation(GameConstants.PauseStates.hide, 1);
    }

    /**
     * Same steps as InfoPanelScreen.exitScreen() plus a debug log: input mapping off, screen
     * cleared, focus restored, then sounds and music resumed.
     */
    public static void exitPause() {
        InputMapper.setEnabled(false);
        GameplayView.setScreen(null);
        InputManager.focusAll();
        Debug.log("--------------------on exit Anim complete");
        GameEvents.resumeAllSounds();
        MusicManager.resumeMusic();
    }

    /**
     * Actions 3 and 1 wait before acting: with frameCount at 0 the test passes and returns (count
     * becomes 1), at 1 it returns again (becomes 2), and at 2 the test fails, so the third call
     * proceeds. Actions 2 and 6 act on the first call.
     */
    public final void runPendingAction() {
        int action = this.pendingAction;
        if (action == 2) {
            exitPause();
        } else if (action == 3) {
            // let two frames pass before restarting
            if (frameCount++ < 2) {
                return;
            }
            // Lives at or below zero are refilled from config before the level is left.
            if (PlayerProgress.getLives() <= 0) {
                PlayerProgress.resetLivesFromConfig();
            }
            GameplayView.pendingScreen = null;
            GameplayView.exitGameplay(false);
            // Preferences are flushed here only when the platform has asked for it.
            if (GameGDX.flushRequested) {
                GamePrefs.flush();
            }
        } else if (action == 1) {
            // let two frames pass before leaving the level
            if (frameCount++ < 2) {
                return;
            }
            GameplayView.pendingScreen = null;
            if (PlayerProgress.getLives() <= 0) {
                PlayerProgress.resetLivesFromConfig();
            }
            MissionState.reset();
            if (GameGDX.flushRequested) {
                GamePrefs.flush();
            }
            // Coins lose the health value only when they can cover it: coins 50 and health 20
            // leave 30, while coins 10 and health 20 leave coins at 10.
            if (GameProgress.getHealth() <= GameProgress.getCoins()) {
                GameProgress.setCoins(GameProgress.getCoins() - GameProgress.getHealth());
            }
            // paused is cleared and preferences are flushed without a condition before
            // startLevel(505) runs.
            GameConfigManager.paused = false;
            GamePrefs.flush();
            GameConfigManager.startLevel(505);
            Tracker.getInstance().onLevelExit();
        } else if (action == 6) {
            GameConfigManager.paused = false;
            GameConfigManager.startLevel(517);
            GuiFlow.start();
        }
    }

    public void updateExtraButtons() {}

    /**
     * Swaps the "music" slot between its on and off attachments and syncs both toggle buttons,
     * including the sound toggle, which updateSoundButton() leaves alone.
     */
    public void updateMusicButton() {
        if (PlayerProgress.isMusicOn()) {
            animation.skeleton.setAttachment("music", "MUSIC");
        } else {
            animation.skeleton.setAttachment("music", "MUSIC_off");
        }
        ToggleButton musicToggle = this.musicToggle;
        if (musicToggle != null) {
            // The toggle is on while the setting is on.
            musicToggle.toggledOn = PlayerProgress.isMusicOn();
        }
        ToggleButton soundToggle = this.soundToggle;
        if (soundToggle != null) {
            soundToggle.toggledOn = PlayerProgress.isSfxOn();
        }
    }

    /**
     * Used after a declined dialog to return the menu to its resting state.
     */
    public final void playStandby() {
        animation.setAnimation(GameConstants.PauseStates.standby, -1);
    }

    /**
     * Played after each setting toggle has been applied.
     */
    public final void playOptionsIdle() {
        animation.setAnimation(GameConstants.PauseStates.optionsIdle, -1);
    }

    public void updateSoundButton() {
        if (PlayerProgress.isSfxOn()) {
            animation.skeleton.setAttachment("sound", "SOUND");
        } else {
            animation.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    /**
     * Called every frame from start() along with the sound and music updaters, so the slot follows
     * the current setting.
     */
    public void updateVibrationButton() {
        if (PlayerProgress.vibrationEnabled) {
            animation.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            animation.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    /**
     * deallocated is true only while this method runs and is reset at the end, so it blocks
     * re-entry from super.dispose() but not a later call; the null checks keep such a call from
     * disposing the hit grid or skeleton again.
     */
    @Override
    public void dispose() {
        if (deallocated) {
            return;
        }
        deallocated = true;
        rootBone = null;
        buttonSlot = null;
        buttonAttachment = null;
        pressedAttachment = null;
        HitGrid tester = hitTester;
        if (tester != null) {
            tester.dispose();
        }
        hitTester = null;
        titleBone = null;
        panelBone = null;
        SpineSkeleton animation = this.animation;
        if (animation != null) {
            animation.dispose();
        }
        this.animation = null;
        iconSlot = null;
        labelSlot = null;
        super.dispose();
        deallocated = false;
    }

    /**
     * The music, sound and vibration pairs are tested by exclusion, and either state of a pair
     * flips the stored setting, so the value is toggled from what it is now rather than set from
     * the state's name.
     */
    @Override
    public void onAnimationComplete(int state) {
        if (state == GameConstants.PauseStates.resume) {
            exitPause();
        } else if (state == GameConstants.PauseStates.exit) {
            // Answers arrive in onCommand() as dialog 1; pendingAction is already 1 from the exit
            // box, so a Yes leads to the level-exit branch of runPendingAction().
            PlatformService.showDialogWithCheckboxes(1, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?",
                    new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        } else if (state == GameConstants.PauseStates.resumeAlt) {
            exitPause();
        } else if (state == GameConstants.PauseStates.restart) {
            // Without confirmRestart the restart happens right here, with the same steps as dialog
            // 3's Yes in onCommand() but without the Tracker call.
            if (!GameConfigManager.confirmRestart) {
                if (PlayerProgress.getLives() <= 0) {
                    PlayerProgress.resetLivesFromConfig();
                }
                GameplayView.pendingScreen = null;
                GameplayView.exitGameplay(false);
                if (GameGDX.flushRequested) {
                    GamePrefs.flush();
                }
                // As on the exit path, collected items are taken off the banked total only when the
                // bank can cover them, so the banked total never goes below zero.
                if (GameProgress.getHealth() <= GameProgress.getCoins()) {
                    GameProgress.setCoins(GameProgress.getCoins() - GameProgress.getHealth());
                }
                // Health is zeroed only after the coin deduction above, which reads it.
                GameProgress.setHealth(0);
            } else {
                PlatformService.showDialogWithCheckboxes(3, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?",
                        new String[]{"Yes", "No"}, null, new boolean[]{true, false});
            }
        } else if (state != GameConstants.PauseStates.musicOff && state != GameConstants.PauseStates.musicOn) {
            if (state != GameConstants.PauseStates.soundOff && state != GameConstants.PauseStates.soundOn) {
                if (state == GameConstants.PauseStates.vibrationOff || state == GameConstants.PauseStates.vibrationOn) {
                    PlayerProgress.setVibration(!PlayerProgress.vibrationEnabled);
                    updateVibrationButton();
                    playOptionsIdle();
                }
            } else {
                // GameEvents.onSettingChanged() runs after the flag has flipped and the button has
                // been redrawn.
                PlayerProgress.setSfxOn(!PlayerProgress.isSfxOn());
                updateSoundButton();
                GameEvents.onSettingChanged();
                playOptionsIdle();
            }
        } else {
            // The flip is passed a callback that redraws the music button and notifies
            // MusicManager; playOptionsIdle() below is called directly, not from that callback.
            PlayerProgress.setMusicOn(!PlayerProgress.isMusicOn(), true, new Runnable() {
                @Override
                public void run() {
                    PauseScreen.this.updateMusicButton();
                    MusicManager.onSettingChanged();
                }
            });
            playOptionsIdle();
        }
    }

    @Override
    public void load() {
        // Plays the entry state even if onPause() chose idle, and marks the game paused until
        // unload().
        animation.setAnimation(GameConstants.PauseStates.enter, 1);
        GameConfigManager.paused = true;
    }

    @Override
    public void unload() {
        GameConfigManager.paused = false;
        exiting = false;
        highlighted = false;
        showIdle = false;
    }

    @Override
    public void onPause() {
        AnimationIds.loadPauseScreen();
        animation = new SpineSkeleton(this, AnimationIds.pauseSkeletonAnim);
        hitTester = new HitGrid(animation.skeleton);
        // An earlier screenData is kept; only a null one takes GameConfigManager.gameView.
        if (screenData == null) {
            screenData = GameConfigManager.gameView;
        }
        popup = null;
        if (!showIdle) {
            animation.setAnimation(GameConstants.PauseStates.enter, 1);
        } else {
            animation.setAnimation(GameConstants.PauseStates.idle, 1);
        }
    }

    @Override
    public void onTouch(int key) {
        // Key 122 is dropped before it reaches the controller.
        if (key == 122) {
            return;
        }
        Actor controller = this.transition;
        if (controller != null) {
            controller.keyDown(key);
            // the select key acts as a press on the focused element
            if (key == 118 && this.transition.getFocused() != null) {
                onPointerDragged(0, (int) this.transition.getFocused().getVolume(),
                        (int) this.transition.getFocused().getProgress());
            }
        }
    }

    @Override
    public void setState(int key) {
        Actor controller = this.transition;
        if (controller != null) {
            controller.keyUp(key);
            if (key == 118 && this.transition.getFocused() != null) {
                onPointerUp(0, (int) this.transition.getFocused().getVolume(),
                        (int) this.transition.getFocused().getProgress());
            }
        }
    }

    @Override
    public void onTrackChanged(int x, int y) {
        Actor controller = this.transition;
        if (controller != null) {
            controller.resize(x, y);
        }
    }

    @Override
    public void update3() {
        // Any animation other than the one whose id is the hash of "countdown" triggers the same
        // path as the resume box: flags cleared, pendingAction 2, resume state played once.
        if (animation.animationId != PlatformService.hashString("countdown")) {
            highlighted = false;
            resumeHighlighted = false;
            restartHighlighted = false;
            pendingAction = 2;
            animation.setAnimation(GameConstants.PauseStates.resume, 1);
        }
    }

    @Override
    public void paint2(PolygonSpriteBatch batch) {
        GameplayView.getInstance().drawWorld(batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        // The black fill reaches 20% past each screen edge; on a 1000-wide screen it spans x from
        // -200 to 1200.
        Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2F, -GameManager.screenHeight * 0.2F,
                GameManager.screenWidth * 1.4F, GameManager.screenHeight * 1.4F, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(batch, animation.skeleton);
        animation.skeleton.findBone("restart");
        String name = LevelManager.getCurrentLevel().getName();
        Bone nameBone = animation.skeleton.findBone("missionName");
        // Centres the 1.5-scaled name on the missionName bone: the unscaled width is halved and
        // multiplied by 1.5, so a name 200 wide starts 150 to the left of the bone.
        DialogAssets.owner.drawScaled(batch, name, nameBone.getWorldX() - DialogAssets.owner.getTextWidth(name) / 2.0F * 1.5F,
                nameBone.getWorldY() - DialogAssets.owner.getLineHeight() / 2.0F * 1.5F, 1.5F);
        if (Debug.enabled) {
            String description = LevelManager.getCurrentLevel().description;
            // When Debug.enabled is set, the level description is centred the same way, 100 units
            // lower.
            DialogAssets.owner.drawScaled(batch, description, nameBone.getWorldX() - DialogAssets.owner.getTextWidth(description) / 2.0F * 1.5F,
                    nameBone.getWorldY() - DialogAssets.owner.getLineHeight() / 2.0F * 1.5F - 100.0F, 1.5F);
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {}

    @Override
    public void onPointerDragged(int pointer, int x, int y) {}

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // The equals calls need a non-null result; a name that matches no box falls through every
        // branch and does nothing.
        String box = hitTester.hitTest(x, y);
        if (box.equals("resume_box")) {
            highlighted = false;
            resumeHighlighted = false;
            restartHighlighted = false;
            pendingAction = 2;
            animation.setAnimation(GameConstants.PauseStates.resume, 1);
        } else if (box.equals("restart_box")) {
            highlighted = false;
            resumeHighlighted = false;
            restartHighlighted = false;
            pendingAction = 3;
            animation.setAnimation(GameConstants.PauseStates.restart, 1);
        } else if (box.equals("exit_box")) {
            highlighted = false;
            resumeHighlighted = false;
            restartHighlighted = false;
            pendingAction = 1;
            animation.setAnimation(GameConstants.PauseStates.exit, 1);
        } else if (box.equals("sound_box")) {
            // The off state is chosen while the setting is on; onAnimationComplete() applies the
            // flip when that state finishes.
            if (PlayerProgress.isSfxOn()) {
                animation.setAnimation(GameConstants.PauseStates.soundOff, 1);
            } else {
                animation.setAnimation(GameConstants.PauseStates.soundOn, 1);
            }
        } else if (box.equals("music_box")) {
            if (PlayerProgress.isMusicOn()) {
                animation.setAnimation(GameConstants.PauseStates.musicOff, 1);
            } else {
                animation.setAnimation(GameConstants.PauseStates.musicOn, 1);
            }
        } else if (box.equals("vibration_box")) {
            if (PlayerProgress.vibrationEnabled) {
                animation.setAnimation(GameConstants.PauseStates.vibrationOff, 1);
            } else {
                animation.setAnimation(GameConstants.PauseStates.vibrationOn, 1);
            }
        }
    }

    @Override
    public void start() {
        Actor controller = this.transition;
        if (controller != null) {
            controller.update();
        }
        // After a confirmed quit, start() returns here each frame, so the skeleton, hit grid and
        // buttons stop updating while runPendingAction() waits out its calls.
        if (actionConfirmed) {
            runPendingAction();
            return;
        }
        // The skeleton is re-centred every frame, so a resized screen keeps the menu in the
        // middle.
        animation.skeleton.setX(GameManager.screenWidth / 2);
        animation.skeleton.setY(GameManager.screenHeight / 2);
        hitTester.updateBounds();
        animation.update();
        updateSoundButton();
        updateMusicButton();
        updateExtraButtons();
        updateVibrationButton();
    }

    @Override
    public void onMessage2(String text) {}

    @Override
    public void onCommand(int dialogId, int button, String[] options) {
        // Dialog 2006 records action 6 and plays the hide state.
        if (dialogId == 2006) {
            pendingAction = 6;
            animation.setAnimation(GameConstants.PauseStates.hide, 1);
        } else if (dialogId == 1) {
            if (button == 0) {
                actionConfirmed = true;
            } else {
                // -999 matches no branch of runPendingAction(), so a declined quit leaves nothing
                // pending.
                pendingAction = -999;
                playStandby();
            }
        } else if (dialogId == 3) {
            if (button == 0) {
                // A Yes repeats the immediate restart steps from onAnimationComplete() and also
                // reports the level exit to the Tracker.
                if (PlayerProgress.getLives() <= 0) {
                    PlayerProgress.resetLivesFromConfig();
                }
                GameplayView.pendingScreen = null;
                GameplayView.exitGameplay(false);
                if (GameGDX.flushRequested) {
                    GamePrefs.flush();
                }
                if (GameProgress.getHealth() <= GameProgress.getCoins()) {
                    GameProgress.setCoins(GameProgress.getCoins() - GameProgress.getHealth());
                }
                GameProgress.setHealth(0);
                Tracker.getInstance().onLevelExit();
            } else {
                pendingAction = -999;
                playStandby();
            }
        } else if (dialogId == 4) {
            if (button == 0) {
                // When the limited item is not ready to use, the in-game variant is passed to
                // resolveAmount; otherwise a message states the item's tier as the maximum, with
                // its plural label.
                if (!ShopManager.isItemReadyToUse(ConfigStore.Items.limitedItem)) {
                    InsufficientCredits.resolveAmount(ConfigStore.Items.limitedItem + "InGame", 100, 0);
                } else {
                    PlatformService.showOkMessage("Sorry.",
                            "Maximum " + ShopManager.getItemTier(ConfigStore.Items.limitedItem + "InGame") + " "
                                    + ShopManager.getPluralLabel(ConfigStore.Items.limitedItem + "InGame") + " allowed.");
                }
            }
        } else if (dialogId == 5 && button == 0) {
            // Dialog 5 acts only on button 0.
            InsufficientCredits.resolveAmount(ConfigStore.Items.bundleItem, 100, 1);
        }
    }
}
