/*
 * Drives the level-failed screen: the constructor calls onPause() to build the main Spine
 * skeleton, its hit grid, a second defeat skeleton placed on the main skeleton's victoryBone, and
 * the rewarded-ad listener. load() then resets run state, starts audio and sends a Level_Fail
 * analytics event. Each frame start() re-centres and updates both skeletons and plays any queued
 * resume animation, while paintOverlay() draws a black backdrop, the background bitmap, the
 * skeletons and labels anchored to bones. Pointer and key input start one-shot button animations,
 * and onAnimationComplete() carries out the button's action once its animation finishes.
 */
package app.screens;

import app.data.PropertyBag;
import app.base.Analytics;
import app.core.GamePrefs;
import app.core.PlatformService;
import app.bullet.CollisionGrid;
import debug.Debug;
import app.entities.SpineLoader;
import app.gameobjects.PlayerProgress;
import app.gameobjects.RankStore;
import app.menu.GameplayView;
import app.mission.Actor;
import app.mission.StoreUtils;
import app.mission.TransitionListener;
import app.shop.InsufficientCredits;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.RechargeScreen;
import com.taltavik.newgameproject.ResultStrings;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapper;

public class GameOverScreen extends GameScreen {
    public Bitmap bitmap;

    /**
     * Static, so it is shared by every instance; resumeGame() sets it so the lives hint goes out
     * only once, and the constructor, onPause() and load() clear it again.
     */
    public static boolean resuming = false;
    public HitGrid buttonGroup;

    public static SpriteFont font;

    public SpineLoader atlasLoader;
    public SpineSkeleton mainAnimation;

    public SpriteFont bodyFont;
    public TipBox tipText;

    public TransitionListener doubleCoinsListener;
    /**
     * Set by the reward listener; while true, start() moves the watch-ads bone to 1000,1000 each
     * frame, and the "Double Coins" label drawn at that bone moves with it.
     */
    public boolean doubleCoinsClaimed;
    /**
     * Static request flag: resumeGame() sets it, and the next start() turns it into a single play
     * of the resume animation and clears it. load() and every onCommand() call also clear it.
     */
    public static boolean resumePending = false;

    public SpineSkeleton victoryAnimation;
    /**
     * When true, the next completed animation plays a star animation chosen from saved preferences
     * instead of the looped victoryStarIdle.
     */
    public boolean starInfoPending = false;
    public HitGrid victoryButtonGroup;

    /**
     * Guards against re-entering dispose() while it is running, for example if super.dispose()
     * calls back into it.
     */
    public boolean disposing = false;

    /**
     * Hash used both as the watch-ads animation id in onPointerDragged() and as the id checked in
     * onAnimationComplete() to open the rewarded ad.
     */
    public int watchAdsButtonId = PlatformService.hashString("watchAdsClick");

    public RechargeScreen overlay;
    /**
     * onPause() must run before setGroup(), because buttonGroup is only created inside onPause();
     * passing it earlier would hand the Actor a null group.
     */
    public GameOverScreen(int x, GameView y) {
        super(x, y, "ScreenGameOver");
        resuming = false;
        overlay = new RechargeScreen();

        GameEvents.loadGameOverSounds();
        onPause();
        bodyFont = GameConfigManager.smallFont;
        // Tip box size comes from the screen dimensions: 1% of screenWidth and 90% of
        // screenHeight, e.g. 1280x720 gives 12 and 648.
        tipText = TipBox.createTip(bodyFont, (int) (GameManager.screenWidth * 0.01f), (int) (GameManager.screenHeight * 0.90f));
        tipText.title = "Tip : ";
        transition = new Actor();
        transition.setGroup(buttonGroup, true);

    }

    @Override
    public void unload() {

    }

    @Override
    public void onPause() { //called from constructor

        resuming = false;
        if (atlasLoader == null) {
            atlasLoader = new SpineLoader("Images/GUI/GameOverScreen/", 1.0f);
        }
        mainAnimation = new SpineSkeleton(this, atlasLoader);

        buttonGroup = new HitGrid(mainAnimation.skeleton);
        mainAnimation.setAnimationLooped(GameConstants.GameAnimations.idleId, true);
        // Centres the skeleton on screen; e.g. screenWidth 1280 and screenHeight 720 put it at
        // 640,360. start() repeats this every frame.
        mainAnimation.skeleton.setX(GameManager.screenWidth / 2);
        mainAnimation.skeleton.setY(GameManager.screenHeight / 2);


        // The background bitmap is a static shared field, so any bitmap already there is disposed
        // before it is replaced.
        if (AnimationIds.levelClearBackground != null) {
            AnimationIds.levelClearBackground.dispose();
        }
        AnimationIds.levelClearBackground = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");

        font = GameConfigManager.smallFont;

        // The updates run before victoryBone's world position is read below. The defeat skeleton
        // is placed there once, and start() never moves it again.
        mainAnimation.update();
        mainAnimation.update();
        mainAnimation.update();
        mainAnimation.update();

        Bone bone = mainAnimation.skeleton.findBone("victoryBone");
        victoryAnimation = new SpineSkeleton(this, AnimationIds.victoryDefeatedAnim);
        victoryAnimation.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        victoryButtonGroup = new HitGrid(victoryAnimation.skeleton);

        // On a reward, the current health value is paid out as coins and then doubled. For
        // example, health 50 and coins 200 become coins 250 and health 100, and because the event
        // is sent after the doubling it reports 100.
        doubleCoinsListener = new TransitionListener() {
            @Override
            public void onNoInternet() {
            }

            @Override
            public void onNoVideo() {
            }

            @Override
            public void onRewardGranted() {
                PlatformService.showMessage(1, "Congratulations", "Congratulations!! You earned " + GameProgress.getHealth() + " extra Coins.");
                GameProgress.setCoins(GameProgress.getCoins() + GameProgress.getHealth());
                GameProgress.setHealth(GameProgress.getHealth() * 2);
                GameProgress.sendCurrencySourceEvent("gameOver_doubleCoins", GameProgress.getHealth(), "" + LevelManager.getCurrentLevel().getIndex());
                setDoubleCoinsClaimed(GameOverScreen.this, true);
            }
        };
    }

    @Override
    public void load() {


        // Runs before the analytics block, so currentStreak below reports the streak after this
        // reset.
        DifficultyManager.resetStreak();

        PowerUp.pickupCount = 1;

        InputMapper.setEnabled(true);
        resuming = false;
        resumePending = false;
        PlayerProgress.resetLivesFromConfig();

        GameEvents.stopAllSounds();
        MusicManager.requestDefaultFade();
        GameEvents.playSoundSimple(151, false);

        mainAnimation.setAnimation(GameConstants.GameAnimations.idleId, -1);

        // When setup is needed, boundingbox3 is exposed to the Actor's focus handling, which
        // onPointerUp() acts on. Otherwise that box is hidden and boundingbox1 is shown.
        if (PlayerProgress.needsSetup) {
            transition.show("boundingbox3");
        } else {
            transition.hide("boundingbox3");
            transition.show("boundingbox1");
        }

        victoryAnimation.setAnimationLooped(PlatformService.hashString("defeatStarIdle"), true);

        // Any exception while the payload is gathered, such as a missing game world or player, is
        // only logged, and the Level_Fail event is then not sent.
        try {
            PropertyBag obj = new PropertyBag();
            obj.put("lives", "NA");
            obj.put("playerPosition", GameplayView.gameWorld.getPlayer().position);
            obj.put("currency", "" + GameProgress.getCoins());
            obj.put("level", "" + LevelManager.getCurrentLevel().getIndex());
            obj.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            obj.put("attempt", GameplayView.restartCount);
            obj.put("dynamicDifficultyActive", "" + (DifficultyManager.isThresholdReached()));
            obj.put("playerHpMultiplier", "" + DifficultyManager.getPlayerHpMultiplier());
            obj.put("enemyHpMultiplier", "" + DifficultyManager.getEnemyHpMultiplier());
            obj.put("currentStreak", "" + DifficultyManager.difficultyStreak);
            Analytics.sendEvent("Level_Fail", obj, false);

        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;

        // Each resource is disposed and then nulled, so a later dispose() call, which the guard
        // allows once disposing is reset below, skips them.
        if(overlay != null) {
            overlay.dispose();
        }
        overlay = null;

        if (this.buttonGroup != null) {
            this.buttonGroup.dispose();
        }
        this.buttonGroup = null;
        if (this.bitmap != null) {
            this.bitmap.dispose();
        }
        this.bitmap = null;

        if (tipText != null) {
            tipText.dispose();
        }
        tipText = null;

        if (atlasLoader != null) {
            atlasLoader.dispose();
        }
        atlasLoader = null;

        if (this.mainAnimation != null) {
            this.mainAnimation.dispose();
        }
        this.mainAnimation = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animID) {

        // This branch returns early, so the star animation handling below does not run for the
        // watch-ads button.
        if (animID == watchAdsButtonId) {
            GameConfigManager.showRewardedAdWithListener("DoubleEarnedReward", doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }

        if (starInfoPending) {
            starInfoPending = false;

            // The saved star count defaults to "0" and is parsed as an int, so a stored value of 2
            // plays the "2Star" animation once. A value that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            String star = GamePrefs.getString("LevelStarInfo_LevelCurrent" + LevelManager.getCurrentLevel().getName(), "0");

            victoryAnimation.setAnimationLooped(PlatformService.hashString(Integer.parseInt(star) + "Star"), false);
        } else {
            victoryAnimation.setAnimationLooped(PlatformService.hashString("victoryStarIdle"), true);
        }


        // The resume animation is started by start() when resumePending is set; once it finishes,
        // gameplay is exited and the collision grid is emptied.
        if (animID == GameConstants.GameAnimations.resumeId) {

            GameplayView.exitGameplay(false);
            CollisionGrid.getInstance().clearAll();

        } else if (animID == GameConstants.GameAnimations.levelSelectId) {
            PlayerProgress.applyEquippedSkin();
            goToLevelSelect();
        }
    }


    @Override
    public void update3() {
    }

    @Override
    public void onMessage2(String s) {

    }

    @Override
    public void onCommand(int id, int i, String[] strings) {
        // Any command clears a queued resume; only command 2006 with argument 0 does more.
        resumePending = false;

        switch (id) {
            case 2006:
                if (i == 0) {
                    InsufficientCredits.resolveAmount("CashPack2", 100, 2);
                }
                break;

        }
    }

    public static void setDoubleCoinsClaimed(GameOverScreen gameOverScreen, boolean doubleCoinsClaimed) {
        gameOverScreen.doubleCoinsClaimed = doubleCoinsClaimed;
    }

    @Override
    public void paint2(PolygonSpriteBatch g) {

        com.taltavik.gamemanager.LevelManager.getInstance().paintWorld(g);

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        // The black rect reaches 20% past every screen edge; at 1280x720 it starts at -256,-144
        // and measures 1792x1008.
        final float padding = 0.2f;
        Bitmap.drawPixelRect(g, (-GameManager.screenWidth * padding), (-GameManager.screenHeight * padding), (GameManager.screenWidth * (1 + 2 * padding)), (GameManager.screenHeight * (1 + 2 * padding)), 0, 0, 0, 255);
        Bitmap.drawBitmapScaled(g, AnimationIds.levelClearBackground, (GameManager.screenWidth / 2.0f) - (AnimationIds.levelClearBackground.getWidth() / 2.0f), (GameManager.screenHeight / 2.0f) - (AnimationIds.levelClearBackground.getHeight() / 2.0f), 1.0f);

        SpineSkeleton.drawSkeleton(g, mainAnimation.skeleton);
        SpineSkeleton.drawSkeleton(g, victoryAnimation.skeleton);

        if (transition != null) {
            transition.paint(g);
        }

        // Each label is centred on its bone: x is boneX minus half the text width and y is boneY
        // minus half the line height.
        String text = LevelManager.getCurrentLevel().getNumber() + "";
        Bone textBone = mainAnimation.skeleton.findBone("currentLevel");
        font.drawRounded(text, g, textBone.getWorldX() - font.getTextWidth(text) / 2.0f, textBone.getWorldY() - font.getLineHeight() / 2.0f);

        text = GameProgress.getHealth() + "";
        textBone = mainAnimation.skeleton.findBone("score");
        font.drawRounded(text, g, textBone.getWorldX() - font.getTextWidth(text) / 2.0f, textBone.getWorldY() - font.getLineHeight() / 2.0f);

        text = ResultStrings.coinsCollectedText;
        textBone = mainAnimation.skeleton.findBone("score_text");
        font.drawRounded(text, g, textBone.getWorldX() - font.getTextWidth(text) / 2.0f, textBone.getWorldY() - font.getLineHeight() / 2.0f);

        text = (int) (GameProgress.getRemainingEnemies()) + "";
        textBone = mainAnimation.skeleton.findBone("destroyed");
        font.drawRounded(text, g, textBone.getWorldX() - font.getTextWidth(text) / 2.0f, textBone.getWorldY() - font.getLineHeight() / 2.0f);

        text = "Double Coins";
        textBone = mainAnimation.skeleton.findBone("watchAdsBone");
        font.drawRounded(text, g, textBone.getWorldX() - font.getTextWidth(text) / 2.0f, textBone.getWorldY() - font.getLineHeight() / 2.0f);

        text = ResultStrings.enemiesKilledText;
        textBone = mainAnimation.skeleton.findBone("enemiesKilled");
        font.drawRounded(text, g, textBone.getWorldX() - font.getTextWidth(text) / 2.0f, textBone.getWorldY() - font.getLineHeight() / 2.0f);

        text = ResultStrings.defeatedText;
        textBone = victoryAnimation.skeleton.findBone("defeated");
        float drawScale = 0.8f;
        // The half-width and half-height are multiplied by drawScale so the text centres at its
        // scaled size; a title 200 wide is shifted 80 left instead of 100.
        GameConfigManager.titleFont.drawScaled(g, text, textBone.getWorldX() - GameConfigManager.titleFont.getTextWidth(text) / 2.0f * drawScale, textBone.getWorldY() - GameConfigManager.titleFont.getLineHeight() / 2.0f * drawScale, drawScale);
    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {

    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {
        // Button actions start here rather than on pointer down. Resume is requested directly,
        // while level select and watch ads only start a one-shot animation whose completion does
        // the work.
        String name = buttonGroup.hitTest(i1, i2);

        if (name.equals("resume_box")) {
            resumeGame();
        }

        if (name.equals("LevelSelect_box")) {
            mainAnimation.setAnimation(GameConstants.GameAnimations.levelSelectId, 1);
        }

        if (name.equals("watchAds_box")) {
            mainAnimation.setAnimation(watchAdsButtonId, 1);
        }
    }

    @Override
    public void onPointerUp(int i, int i1, int i2) {
        String name = buttonGroup.hitTest(i1, i2);

        // Only acts while setup is needed, and only on boundingbox3, which load() shows to the
        // Actor only in that case.
        if (PlayerProgress.needsSetup && name.equals("boundingbox3")) {
            GameEvents.playSoundSimple(157, false);
            mainAnimation.skeleton.setAttachment("upgradePressed", "upgradePressed");
            GameplayView.exitGameplay(true);
        }
    }

    @Override
    public void start() {

        // Re-applied every frame while the reward has been claimed or ads are disabled, so the
        // watch-ads button and its label stay away from their visible spot.
        if (doubleCoinsClaimed || GameConfigManager.adsDisabled) {
            Bone bone = mainAnimation.skeleton.findBone("watchAdsBone");
            bone.setPosition(1000.0f, 1000.0f);
        }

        if (transition != null) {
            transition.update();
        }

        if (resumePending) {
            mainAnimation.setAnimation(GameConstants.GameAnimations.resumeId, 1);
            resumePending = false;
        }

        // The skeleton is re-centred every frame, so it follows changes in screen size.
        mainAnimation.skeleton.setX(GameManager.screenWidth / 2);
        mainAnimation.skeleton.setY(GameManager.screenHeight / 2);

        buttonGroup.updateBounds();
        mainAnimation.update();
        victoryAnimation.update();
        victoryButtonGroup.updateBounds();
        if (!PlayerProgress.needsSetup) {
            mainAnimation.skeleton.setAttachment("upgrade", null);
        }

    }


    @Override
    public void onTouch(int state) {

        if (transition != null) {
            transition.keyDown(state);
            // state 118 acts as a press on the currently targeted element
            if (state == 118 && transition.getFocused() != null) {
                onPointerDragged(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
            }
        }
    }

    @Override
    public void setState(int state) {

        if (transition != null) {
            transition.keyUp(state);
            // A release of state 118 is turned into onPointerUp() at the focused element's
            // coordinates, matching the press handling in onTouch().
            if (state == 118 && transition.getFocused() != null) {
                onPointerUp(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
            }
        }
    }

    @Override
    public void onTrackChanged(int time, int number) {
        if (transition != null)
            transition.resize(time, number);
    }


    /**
     * Static, so it can be called without an instance. Only the first call after the flags are
     * cleared sends the lives hint with the level's lives reward; later calls only set
     * resumePending again.
     */
    public static void resumeGame() {

        if (!resuming) {

            PlayerProgress.onLivesHint(LevelManager.getCurrentLevel().getLivesReward());
        }
        resumePending = true;
        resuming = true;

    }

    public static void noOp() {
    }

    /**
     * After the level change is requested, the collision grid is emptied.
     */
    public final void goToLevelSelect() {
        GameConfigManager.startLevel(505);
        CollisionGrid.getInstance().clearAll();
    }


    /**
     * Returns without selecting anything when the first primary weapon slot is empty; otherwise it
     * looks up the player's rank and selects that rank's id in the store.
     */
    public static void showPlayerStats() {

        if (GunArmory.getPrimaryAt(0) == null) {
            return;
        }
        StoreUtils.setSelectedId(RankStore.findRank(RankStore.getRankKey(GameplayView.gameWorld.getPlayer()), GameplayView.gameWorld.getPlayer()).id);

    }

}
