/*
 * Shows a no-internet popup, drawn as a Spine skeleton over the dimmed game world, with a
 * try-again button and a remove-ads button. A touch only starts a click animation on the button
 * box that hitGrid reports. onAnimationComplete then acts on whichever animation ended: it returns
 * to idle, closes the popup, shows an ad or starts the remove-ads purchase. start updates the
 * skeleton and hit boxes, plays the exit animation when the game is ad-free or ads are off, and
 * applies the message chosen in load.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.AdConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionKeys;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import app.entities.SpineLoader;
import app.data.PropertyBag;
import app.base.Analytics;
import app.config.MessageListener;
import app.core.IapManager;
import app.core.PlatformService;
import app.menu.GameplayView;
import collision.HitGrid;
import utils.AppInfo;
import dialog.DialogManager;

import org.json.JSONObject;

public class NoInternetScreen extends GameScreen {

    /**
     * Ids are hashes of Spine animation names, compared with skeleton.animationId and with the id
     * passed to onAnimationComplete.
     */
    public static final int ANIM_ENTRY = PlatformService.hashString("entry");
    public static final int ANIM_EXIT = PlatformService.hashString("exit");
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_TRY_AGAIN_CLICK1 = PlatformService.hashString("tryAgainClick1");
    public static final int ANIM_TRY_AGAIN_CLICK2 = PlatformService.hashString("tryAgainClick2");
    public static final int ANIM_NO_AD_CLICK = PlatformService.hashString("noAdClick");

    public SpineSkeleton skeleton;
    public HitGrid hitGrid;
    public Bone tryAgainBone, noAdBone;
    public CountdownTimer timer = new CountdownTimer(2f);
    /**
     * Attachment for the "text" slot: "text" by default, "text2" once an ad has been shown; start
     * applies it on every call.
     */
    public String messageKey;

    @Override
    public void onPause() {

    }

    public NoInternetScreen(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenNoInternet";
        // Scale is read as a string from the quitScreenScale key, default "1.0"; a non-numeric
        // value throws from this constructor.
        SpineLoader spineLoader = new SpineLoader("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) AnimationIds.scaleConfig.getOrDefault("quitScreenScale", "1.0")));
        skeleton = new SpineSkeleton(this, spineLoader);
        hitGrid = new HitGrid(skeleton.skeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        skeleton.setAnimationLooped(ANIM_ENTRY, false);
        timer.restart();
        GameEvents.initSounds();
        // These bones are looked up by name; start moves or straightens them to hide the
        // remove-ads button.
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    public void reset() {

    }

    @Override
    public void setState(int state) {

    }

    @Override
    public void onTouch(int code) {

    }

    @Override
    public void update3() {

    }

    @Override
    public void load() {
        // Each showing sends an impression, resumes music and replays the entry animation.
        sendImpressionEvent();
        MusicManager.resumeMusic();
        skeleton.setAnimationLooped(ANIM_ENTRY, false);
        messageKey = "text";
        if(AdConfig.hasShownAd()){
            messageKey = "text2";
        }
    }

    @Override
    public void unload() {

    }

    @Override
    public void paint2(PolygonSpriteBatch spriteBatch) {
        GameplayView.getInstance().drawWorld(spriteBatch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch spriteBatch) {
        // Black at alpha 100 over a rectangle reaching 20% past every screen edge dims the world
        // that paint2 drew.
        Bitmap.drawPixelRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
    }
    public final void sendImpressionEvent(){
        try {
            PropertyBag eventProp1 = new PropertyBag();
            eventProp1.put("level", LevelManager.getCurrentLevel().getDisplayName());
            eventProp1.put("unlockedLevel", "" + LevelManager.getLastUnlocked());
            // isAdBlockerDetected carries AdConfig.hasShownAd(); any exception is swallowed.
            eventProp1.put("isAdBlockerDetected", ""+ AdConfig.hasShownAd());
            Analytics.sendEvent("forcedInternetPopUp_impression",eventProp1,false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == ANIM_ENTRY) {
            skeleton.setAnimationLooped(ANIM_IDLE, true);
        } else if (animId == ANIM_TRY_AGAIN_CLICK1) {
            GameEvents.stopAllSounds();

            AdConfig.showMiddleAd();
            GameplayView.setScreen(null);
            skeleton.setAnimationLooped(ANIM_EXIT, false);
        } else if (animId == ANIM_TRY_AGAIN_CLICK2) {
            skeleton.setAnimationLooped(ANIM_IDLE, true);
        } else if (animId == ANIM_NO_AD_CLICK) {
            skeleton.setAnimationLooped(ANIM_IDLE, true);
            boolean isConnected = AppInfo.isConnected();
            if(!isConnected) {
                PlatformService.showDialogWithButtons(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"},null);
                return;
            }
            String removeAdSKU = "remove_ads";
            try {
                String remote = RemoteConfigManager.getString(ExtensionKeys.localConfigKey);
                JSONObject remoteLocalConfig = new JSONObject(remote);
                removeAdSKU = remoteLocalConfig.getString("remove_ads_sku");
            } catch (Exception ex) {
            }
            IapManager.validatePurchase(removeAdSKU, new MessageListener() {
                @Override
                public void onMessage(String msg) {
                    GameConfigManager.removeAds();
                }
            }, false);
        } else if (animId == ANIM_EXIT) {
            GameEvents.stopAllSounds();
            GameplayView.setScreen(null);
        }
    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        // Hit tests run on drag events, and each click animation starts only if it is not already
        // playing, so continued drags don't restart it.
        String tag = hitGrid.hitTest(x, y);
        if (tag.equals("tryAgain_box")) {
            if (GameGDX.instance.platform.isNetworkAvailable()) {
                if (skeleton.animationId != ANIM_TRY_AGAIN_CLICK1) {
                    skeleton.setAnimationLooped(ANIM_TRY_AGAIN_CLICK1, false);
                }
            } else {
                if (skeleton.animationId != ANIM_TRY_AGAIN_CLICK2) {
                    GameEvents.playSoundSimple(152, false);
                    skeleton.setAnimationLooped(ANIM_TRY_AGAIN_CLICK2, false);
                }
            }
        } else if (tag.equals("noAd_box")) {
            if (skeleton.animationId != ANIM_NO_AD_CLICK) {
                skeleton.setAnimationLooped(ANIM_NO_AD_CLICK, false);
            }
        }
    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void start() {
        // When the game is ad-free or ads are disabled, the exit animation starts once; its
        // completion clears the screen.
        if (AdManager.isAdFree() || GameConfigManager.adsDisabled) {
            if (skeleton.animationId != ANIM_EXIT) {
                skeleton.setAnimationLooped(ANIM_EXIT, false);
            }
        }
        skeleton.update();
        hitGrid.updateBounds();

        String purchaseConfig = AdConfig.removeAdsSku;
        // Purchase is enabled only for a non-null, non-empty SKU that is not "NA" in any letter
        // case.
        boolean isPurchaseEnabled = purchaseConfig != null && !purchaseConfig.equalsIgnoreCase("NA") && !purchaseConfig.equals("");

        if (!isPurchaseEnabled) {
            // Moves the remove-ads bone far off screen so the button is out of view, and zeroes
            // the try-again rotation.
            noAdBone.setPosition(-99999,9999999);
            tryAgainBone.setRotation(0);
        }
        skeleton.skeleton.setAttachment("text", messageKey);
    }

    @Override
    public void onMessage2(String msg) {

    }

    @Override
    public void onCommand(int command, int param, String[] string) {

    }
}
