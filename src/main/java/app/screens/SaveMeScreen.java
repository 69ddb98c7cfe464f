/*
 * Shows a revive offer over the paused game. A Spine skeleton supplies bounding boxes that act as
 * the buttons "freeAd", "cost" and "back", alongside a countdown timer skeleton. A touch or key on
 * a button only starts a button animation; the matching onAnimationComplete branch then does the
 * work, either reviving for coins, requesting a rewarded ad, or flagging back so that the next
 * start call shows the end ad. The timer animation finishing also shows the end ad, and the revive
 * paths end in exitToMap, which revives every player, adds a life and clears the gameplay view's
 * screen. Static freeReviveActive chooses between the normal animations and the
 * underscore-prefixed variants.
 */
package app.screens;

import app.base.Analytics;
import collision.HitGrid;
import app.core.ObjectIterator;
import app.core.PlatformService;
import app.data.PropertyBag;
import app.dialog.DialogAssets;
import app.entities.SpineLoader;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.mission.Actor;
import app.mission.PlaybackControl;
import app.mission.TransitionListener;
import app.menu.GameplayView;
import app.powerups.PowerUpManager;
import app.shop.MessageCallback;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputMapper;

public class SaveMeScreen extends GameScreen implements TransitionListener, MessageCallback {
    /**
     * Animation ids are hashes of Spine animation names, compared with the ids given to
     * onAnimationComplete and with animationId; the underscore-prefixed names are the variants
     * used while freeReviveActive is false.
     */
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_IDLE01 = PlatformService.hashString("idle01");
    public static final int ANIM_FRUITS = PlatformService.hashString("fruits");
    public static final int ANIM_VIDEO = PlatformService.hashString("video");
    public static final int ANIM_SAVE_ME_IDLE = PlatformService.hashString("saveMeIdle");
    public static final int ANIM_BACK_PRESS = PlatformService.hashString("backPress");
    public static final int ANIM_BACK_PRESS_HIDDEN = PlatformService.hashString("_backPress");
    public static final int ANIM_FRUITS_HIDDEN = PlatformService.hashString("_fruits");
    public static int pendingAdCount = 0;
    public static final int ANIM_IDLE_HIDDEN = PlatformService.hashString("_idle");
    public static final int ANIM_IDLE01_HIDDEN = PlatformService.hashString("_idle01");

    /**
     * Static, so it is shared by every instance; the constructor sets it true, setFreeRevive sets
     * it, and load clears it when the revive cost is 0.
     */
    public static boolean freeReviveActive = false;

    public static int reviveCost = 8;
    /**
     * Coins charged by reviveWithCoins and drawn at bone3; a value of 0 is drawn as " Free " and
     * makes load clear freeReviveActive.
     */
    public static int defaultReviveCost = 100;

    public static int freeReviveCount = 0;

    public SpineLoader saveMeAnim;
    public SpineLoader timerAnim;
    public SpineSkeleton saveMeAnimator;
    public SpineSkeleton timerAnimator;

    /**
     * bone3, looked up in load, places the cost label.
     */
    public Bone bone;
    public boolean disposed = false;

    public RgbaColor color = RgbaColor.GREEN;

    /**
     * Set when a back-press animation completes and consumed by the next start call, which shows
     * the end ad.
     */
    public boolean backPressed;

    /**
     * Named hit areas taken from the save-me skeleton; updateBounds must follow skeleton updates
     * so that hit tests match the drawn pose.
     */
    public HitGrid buttons;
    public Slot candySlot;

    /**
     * Loads both Spine assets and their skeletons, builds the hit grid from the save-me skeleton
     * and positions both skeletons; it also sets the static freeReviveActive to true and
     * freeReviveCount to 0.
     */
    public SaveMeScreen(int id, GameView context) {
        super(id, context);
        saveMeAnim = new SpineLoader("Images/GUI/SaveMe", 1f);
        timerAnim = new SpineLoader("Images/GUI/saveMeTimer", 1f);
        saveMeAnimator = new SpineSkeleton(this, saveMeAnim);
        timerAnimator = new SpineSkeleton(this, timerAnim);
        buttons = new HitGrid(saveMeAnimator.skeleton);
        saveMeAnimator.setAnimation(ANIM_SAVE_ME_IDLE, 1);
        // Places the skeleton at the screen centre, half of screenWidth by half of screenHeight.
        // The timer skeleton below shares the same x but sits at 10% of the height.
        saveMeAnimator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timerAnimator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * .1f);

        // The timer animation's completion is the timeout that shows the end ad.
        timerAnimator.setAnimationByName("timer", 1);

        candySlot = saveMeAnimator.skeleton.findSlot("candy");
        freeReviveActive = true;
        freeReviveCount = 0;
    }

    public static void setFreeRevive(int level, boolean save) {
        // Sets the free-revive flag and resets the cost to 100.
        freeReviveActive = save;
        defaultReviveCost = 100;
    }

    public static void resetReviveCost(int level) {
        defaultReviveCost = 100;
    }

    public static void clearStatics() {

    }

    public final void showSaveMeAd() {
        // Requests a rewarded ad with this screen as listener; onRewardGranted revives, while
        // onNoInternet and onNoVideo leave the screen as it is.
        GameConfigManager.showRewardedAdWithListener("saveMeAd", this, "SaveMe");
    }

    /** The save-me video was watched: the players are revived as with coins, for free. */
    @Override
    public void onRewardGranted() {
        exitToMap();
    }

    @Override
    public void onNoInternet() {
    }

    @Override
    public void onNoVideo() {
    }

    public final void reviveWithCoins() {
        // With enough coins the cost is deducted and passed to applyDamage, the difficulty streak
        // is reset and the players are revived, with the coin-sink event sent after exitToMap. For
        // example, 250 coins at cost 100 leave 150; at cost 0 the check passes whatever the coin
        // count.
        if (GameProgress.getCoins() >= defaultReviveCost) {
            GameProgress.setCoins(GameProgress.getCoins() - defaultReviveCost);
            GameProgress.applyDamage(defaultReviveCost);
            DifficultyManager.resetStreak();
            exitToMap();
            GameProgress.sendCurrencySinkEvent("saveMe", defaultReviveCost, "" + com.taltavik.newgameproject.LevelManager.getCurrentLevel().getNumber());
        } else {
            // With too few coins only a platform message is shown, and onAnimationComplete still
            // returns the skeleton to idle01.
            PlatformService.showMessage(6969, "Insufficient Coins", "You don't have enough coins to revive !");
        }

    }

    public final void exitToMap() {
        // Input is turned off before reviving; load turns it on again.
        InputMapper.setActive(false);
        // Every object in the game world is cast to PlayerCharacter, so the world's list must hold
        // only players; each is flagged revived, revived and reset to its setup pose.
        ObjectIterator objectIterator = GameplayView.gameWorld.getObjects().iterator();
        while (objectIterator.next()) {
            PlayerCharacter player = (PlayerCharacter) objectIterator.current();
            player.revived = true;
            player.revive();
            player.animation.renderer.skeleton.setToSetupPose();
        }
        // One life is added per call, however many players were revived, then the gameplay view's
        // screen is set to null.
        PlayerProgress.addLives(1);
        GameplayView.setScreen(null);
    }

    public final void sendSaveMeImpression() {
        // Any exception while building or logging the impression is printed and swallowed, so load
        // goes on.
        try {
            PropertyBag data = new PropertyBag();
            data.put("level", "" + com.taltavik.newgameproject.LevelManager.getCurrentLevel().getNumber());
            Analytics.logEvent("saveMe_impression", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // pendingAdCount is cleared even while a dispose is already running; disposed then stops
        // nested calls and is cleared at the end so a later dispose releases resources again.
        pendingAdCount = 0;
        if (disposed)
            return;
        disposed = true;
        pendingAdCount = 0;
        if (saveMeAnim != null) {
            saveMeAnim.dispose();
        }
        saveMeAnim = null;
        if (timerAnim != null) {
            timerAnim.dispose();
        }
        timerAnim = null;
        if (buttons != null) {
            buttons.dispose();
        }
        buttons = null;
        if (saveMeAnimator != null)
            saveMeAnimator.dispose();
        saveMeAnimator = null;
        if (timerAnimator != null)
            timerAnimator.dispose();
        timerAnimator = null;
        bone = null;
        if (color != null) {
            color.dispose();
        }
        color = null;
        super.dispose();
        disposed = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        // The timer id is hashed from "timer" on each call; when the countdown runs out the focus
        // is reset and the end ad is shown.
        if (animId == PlatformService.hashString("timer")) {
            transition.reset();
            GameplayView gameplayView = GameplayView.getInstance();
            gameplayView.showEndAd();
            return;
        } else if (animId == ANIM_IDLE01) {
            saveMeAnimator.setAnimation(ANIM_IDLE, -1);
        } else if (animId == ANIM_IDLE01_HIDDEN) {
            saveMeAnimator.setAnimation(ANIM_IDLE_HIDDEN, -1);
        } else if (animId == ANIM_FRUITS || animId == ANIM_FRUITS_HIDDEN) {
            reviveWithCoins();
            if (freeReviveActive)
                saveMeAnimator.setAnimation(ANIM_IDLE01, 1);
            else
                saveMeAnimator.setAnimation(ANIM_IDLE01_HIDDEN, 1);
        } else if (animId == ANIM_VIDEO) {
            showSaveMeAd();
            if (freeReviveActive)
                saveMeAnimator.setAnimation(ANIM_IDLE01, 1);
            else
                saveMeAnimator.setAnimation(ANIM_IDLE01_HIDDEN, 1);
        } else if (animId == ANIM_BACK_PRESS || animId == ANIM_BACK_PRESS_HIDDEN) {
            transition.reset();
            backPressed = true;
        }
    }

    @Override
    public void load() {
        // Logs an impression each time the screen loads.
        sendSaveMeImpression();

        InputMapper.setActive(true);
        // bone3 gives the world position of the cost label in paintOverlay.
        bone = saveMeAnimator.skeleton.findBone("bone3");
        GameEvents.stopAllSounds();
        // A cost of 0 turns off freeReviveActive, so the hidden animation variants are used.
        if (defaultReviveCost == 0)
            freeReviveActive = false;
        timerAnimator.setAnimationByName("timer", 1);
        // The normal idle is used only with the free revive on and ads enabled; otherwise the
        // hidden idle is used.
        if (freeReviveActive && !GameConfigManager.adsDisabled) {
            saveMeAnimator.setAnimation(ANIM_IDLE, -1);
        } else {
            saveMeAnimator.setAnimation(ANIM_IDLE_HIDDEN, -1);
        }
        // The skeleton is updated before the hit grid reads its bounds, so the buttons match the
        // starting pose.
        saveMeAnimator.update();
        saveMeAnimator.update();
        buttons.updateBounds();
        buttons.updateBounds();
        color = new RgbaColor(RgbaColor.GREEN);

        // Builds a focus container from the hit grid's buttons. With ads disabled, "freeAd" is
        // removed, the "back" box is changed through A(50) and focus starts on "cost".
        transition = new Actor();
        transition.setGroup(buttons, true);
        if (GameConfigManager.adsDisabled) {
            transition.removeButton("freeAd");
            PlaybackControl group = transition.findButton("back");
            if (group != null) {
                BoundingBoxAttachment box = (BoundingBoxAttachment) group;
                box.A(50);
            }
            transition.focusButton("cost");
        }
    }

    @Override
    public void unload() {

    }

    @Override
    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    public void onCommand(int eventType, int eventTarget, String[] eventParams) {

    }

    @Override
    public void onTrackChanged(int trackIndex, int animId) {
        if (transition != null) {
            transition.resize(trackIndex, animId);
        }
    }

    @Override
    public void onTouch(int eventId) {
        if (transition != null) {
            transition.keyDown(eventId);
            // Key code 118 on a focused button is replayed as a pointer drag at the coordinates
            // returned by getVolume and getProgress, which starts that button's animation in
            // onPointerDragged.
            if (eventId == 118) {
                if (transition.getFocused() != null) {
                    onPointerDragged(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
                }
            }
        }
    }

    @Override
    public void onMessage(String name) {
        // Any message removes ads and revives the players.
        GameConfigManager.removeAds();
        exitToMap();
    }

    @Override
    public void setState(int state) {
        if (transition != null) {
            transition.keyUp(state);
            // Mirrors onTouch for key release, replaying key 118 as a pointer release.
            if (state == 118) {
                if (transition.getFocused() != null) {

                    onPointerUp(0, (int) transition.getFocused().getVolume(), (int) transition.getFocused().getProgress());
                }
            }
        }
    }

    @Override
    public void onMessage2(String name) {

    }

    @Override
    public void update3() {

    }

    @Override
    public void paint2(PolygonSpriteBatch polygonSpriteBatch) {
        LevelManager.getInstance().paintWorld(polygonSpriteBatch);
    }

    public void onShow() {

    }

    public void onBackPressed() {
        // Plays the back-press animation of the current variant; its completion sets backPressed.
        if (freeReviveActive)
            saveMeAnimator.setAnimation(ANIM_BACK_PRESS, 1);
        else
            saveMeAnimator.setAnimation(ANIM_BACK_PRESS_HIDDEN, 1);
    }


    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // A black overlay at alpha 210 reaches 150 beyond the top and bottom of the screen.
        Bitmap.drawRect(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, saveMeAnimator.skeleton);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, timerAnimator.skeleton);


        buttons.draw(polygonSpriteBatch, Vector22.ZERO);
        if (freeReviveActive) {
            // The cost label is drawn at bone3 only outside the opening, idle01 and back-press
            // animations of the active variant, and a cost of 0 is drawn as " Free ".
            if (bone != null && saveMeAnimator.animationId != ANIM_SAVE_ME_IDLE && saveMeAnimator.animationId != ANIM_IDLE01 && saveMeAnimator.animationId!=ANIM_BACK_PRESS) {
                String costStr = defaultReviveCost + "";
                if (defaultReviveCost == 0)
                    costStr = " Free ";
                // In the normal variant the label's y is offset by 5 compared with the hidden one.
                DialogAssets.owner.drawScaled(polygonSpriteBatch, costStr, bone.getWorldX() - DialogAssets.owner.getTextWidth(costStr) / 2f, bone.getWorldY() - DialogAssets.owner.getLineHeight() + 5, 2);
            }

        } else {
            if (bone != null && saveMeAnimator.animationId != ANIM_SAVE_ME_IDLE && saveMeAnimator.animationId != ANIM_IDLE01_HIDDEN && saveMeAnimator.animationId!=ANIM_BACK_PRESS_HIDDEN) {
                String costStr = defaultReviveCost + "";
                if (defaultReviveCost == 0)
                    costStr = " Free ";

                if (GameConfigManager.adsDisabled) {
                    DialogAssets.owner.drawScaled(polygonSpriteBatch, costStr, bone.getWorldX() - DialogAssets.owner.getTextWidth(costStr) / 2f, bone.getWorldY() - DialogAssets.owner.getLineHeight(),  2);
                } else {
                    DialogAssets.owner.drawScaled(polygonSpriteBatch, costStr, bone.getWorldX() - DialogAssets.owner.getTextWidth(costStr) / 2f, bone.getWorldY() - DialogAssets.owner.getLineHeight(), 2);
                }
            }
        }

        if (transition != null) {
            if (transition != null)
                transition.paint(polygonSpriteBatch);
        }

        buttons.draw(polygonSpriteBatch, Vector22.ZERO);
        // Coin counter in the top-right corner: the icon sits one and a half icon widths from the
        // right edge, and the count ends 5 left of that point; both y values add viewportOffsetX.
        Bitmap.drawBitmap(polygonSpriteBatch, PowerUpManager.coinIcon, GameManager.screenWidth - PowerUpManager.coinIcon.getWidth() * 1.5f, PowerUpManager.coinIcon.getHeight() / 2f + GameGDX.viewportOffsetX);
        GameConfigManager.smallFont.drawScaled(polygonSpriteBatch, GameProgress.getCoins() + "", GameManager.screenWidth - GameConfigManager.smallFont.getTextWidth(GameProgress.getCoins() + "") - PowerUpManager.coinIcon.getWidth() * 1.5f - 5, GameConfigManager.smallFont.getLineHeight() / 7f + PowerUpManager.coinIcon.getHeight() / 2f + GameGDX.viewportOffsetX, 1f);

    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {

    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {
        // Maps the touched button name to its animation, and the action itself runs when that
        // animation completes. "cost" always uses the hidden fruits variant, which
        // onAnimationComplete handles like the normal one.
        String name = buttons.hitTest(i1, i2);
        if (name.equals("freeAd")) {
            saveMeAnimator.setAnimation(ANIM_VIDEO, 1);
        } else if (name.equals("cost")) {
            saveMeAnimator.setAnimation(ANIM_FRUITS_HIDDEN, 1);
        } else if (name.equals("back")) {
            if (freeReviveActive)
                saveMeAnimator.setAnimation(ANIM_BACK_PRESS, 1);
            else
                saveMeAnimator.setAnimation(ANIM_BACK_PRESS_HIDDEN, 1);
        }
    }

    @Override
    public void onPointerUp(int i, int i1, int i2) {

    }

    @Override
    public void start() {
        // A pending back press shows the end ad and skips this call's updates; it is cleared so
        // that it fires once.
        if (backPressed) {
            GameplayView gameplayView = GameplayView.getInstance();
            gameplayView.showEndAd();
            backPressed = false;
            return;
        }
        if (transition != null) {
            transition.update();
        }
        // Both skeletons advance, then the hit bounds follow the new pose.
        timerAnimator.update();
        saveMeAnimator.update();
        buttons.updateBounds();
    }
}
