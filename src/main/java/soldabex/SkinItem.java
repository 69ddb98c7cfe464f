/*
 * Drives one skin tile in the selector, with the same in/out state flow as the booster tiles:
 * update follows the carousel bone, refreshes bounds and selector attachments, and logs
 * impressions. onClick opens the purchase panel or equips, and onTouch handles coin and ad
 * purchases in outIdle. Unlike the booster tile, an ad reward grants only a temporary, unequipped
 * unlock.
 */
package soldabex;

import app.base.Analytics;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.data.PropertyBag;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.mission.TransitionListener;
import app.shop.MessageCallback;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import collision.HitGrid;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.platform.SpineSkeleton;

public class SkinItem implements SkeletonListener, TransitionListener, MessageCallback {
    public final static int inIdleAnim = PlatformService.hashString("inIdle");
    public final static int outAnim = PlatformService.hashString("out");
    public final static int inAnim = PlatformService.hashString("in");
    public final static int outIdleAnim = PlatformService.hashString("outIdle");
    public final int position;
    public HitGrid renderer;
    public SpineSkeleton animator;
    public Bone bone;
    public Skin skin;

    public boolean impressionLogged;
    public boolean justPurchased;

    public SkinItem(int position, Bone bone, Skin skin) {
        // The idle loop is stepped three times so the skeleton is posed before the hit grid is
        // built on it.
        animator = new SpineSkeleton(this, AnimationIds.planeSelectorAnim);

        animator.setAnimationLooped(inIdleAnim, true);
        animator.update();
        animator.update();
        animator.update();

        // The attachment is looked up by the lower-cased skin id under player/, so ids that differ
        // only in case share one image.
        animator.skeleton.setAttachment("player", "player/" + skin.getId().toLowerCase());

        renderer = new HitGrid(animator.skeleton);

        // The watch_Ads bone is pushed far off-screen at construction and again on every draw.
        animator.skeleton.findBone("watch_Ads").setPosition(-1 * 99999, -1 * 99999);

        this.bone = bone;
        this.skin = skin;

        // Stored 1-based and used only in analytics events.
        this.position = position + 1;

    }

    private void logClicked() {
        try {
            PropertyBag eventProperties = new PropertyBag();
            eventProperties.put("skin", skin.getName());
            eventProperties.put("position", position);
            // isPurchased is true when the skin is unlocked, including temporarily, or already
            // equipped.
            eventProperties.put("isPurchased", skin.isUnlocked() || skin.getId().equals(PlayerProgress.getEquippedSkin()));
            Analytics.logEvent("skinClicked", eventProperties, false);
            DebugManager.log("LogEvent : skinClicked|" + skin.getName() + "|" + position + "|" +
                    (skin.isUnlocked() || skin.getId().equals(PlayerProgress.getEquippedBooster())));
        } catch (Exception e) {
            // Exceptions are printed and swallowed so an analytics failure does not interrupt the
            // caller.
            e.printStackTrace();
        }
    }

    private void logImpression() {
        try {
            PropertyBag eventProperties = new PropertyBag();
            eventProperties.put("skin", skin.getName());
            eventProperties.put("position", position);
            Analytics.logEvent("skinImpression", eventProperties, false);
            DebugManager.log("LogEvent : skinImpression|" + skin.getName() + "|" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logPurchase(String action) {
        try {
            PropertyBag eventProperties = new PropertyBag();
            eventProperties.put("skin", skin.getName());
            eventProperties.put("position", position);
            eventProperties.put("action", action);
            Analytics.logEvent("skinPurchased", eventProperties, false);
            DebugManager.log("LogEvent : skinPurchased|" + skin.getName() + "|" + position + "|" + action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String listenerId) {
        animator.setAnimationLooped(inAnim, false);
        skin.unlock(true, true, true);
        GameEvents.playSoundWithVolume(222, 1, false);

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float loopCount, String str) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int index) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // out settles into the looping outIdle, and in settles into the looping inIdle; other
        // completions change nothing.
        if (trackIndex == outAnim) {
            animator.setAnimationLooped(outIdleAnim, true);
        } else if (trackIndex == inAnim) {
            animator.setAnimationLooped(inIdleAnim, true);
        }
    }

    /**
     * True only when the full tile width lies strictly between 0 and the screen width: a bone at x
     * 100 with width 180 spans 10 to 190.
     */
    public boolean isOnScreen() {
        float left = bone.getWorldX() - renderer.getWidth() / 2f;
        float right = bone.getWorldX() + renderer.getWidth() / 2f;

        return left > 0 && right < GameManager.screenWidth;
    }

    public void showIdle() {
        animator.setAnimationLooped(inIdleAnim, true);
    }

    public void onClick() {

        // A locked skin plays the out transition to show its price and buttons; an owned one is
        // equipped, with false passed as the second argument when the unlock is temporary.
        if (!skin.isUnlocked()) {
            animator.setAnimationLooped(outAnim, false);
        } else {
            GameEvents.playSoundWithVolume(222, 1, false);
            PlayerProgress.setEquippedSkin(skin.getId(), !skin.isTempUnlocked());
        }

        logClicked();
    }

    public void draw(PolygonSpriteBatch ga) {

        animator.skeleton.findBone("watch_Ads").setPosition(-100000, -100000);

        SpineSkeleton.drawSkeleton(ga, animator.skeleton);

        // The price appears only in the out states, centered on the skeleton's coin bone.
        if (animator.animationId == outAnim || animator.animationId == outIdleAnim) {

            animator.skeleton.findBone("watch_Ads").setPosition(-100000, -100000);

            SpriteFont font = GameConfigManager.smallFont;

            Bone bone = animator.skeleton.findBone("coin");
            String text = "~" + skin.getCost();
            font.drawRounded(text, ga, bone.getWorldX() - font.getTextWidth(text) / 2f, bone.getWorldY() - font.getLineHeight() / 2f);
        }

        // Uses the field bone, the tile's anchor, because the coin bone above is local to its
        // block.
        if (DebugManager.topLevelDebug)
            GameConfigManager.smallFont.drawCenteredScaled(ga, skin.getId() + "", bone.getWorldX(), bone.getWorldY(), bone.getScaleX());
    }

    /**
     * Returns true only for a coin_box hit during the out transition itself, not during outIdle; a
     * watch_Ads_box hit also returns false.
     */
    public boolean isCoinBoxTouchable(int x, int y) {

        if (animator.animationId == outAnim && renderer.hitTest(x, y).equals("coin_box")) {

            return true;
        } else if (animator.animationId == outAnim && renderer.hitTest(x, y).equals("watch_Ads_box")) {
            PropertyBag config = GameConfigManager.remoteConfigValues;
        }


        return false;
    }

    public boolean onTouch(int x, int y) {
        String t = renderer.hitTest(x, y);

        // Purchases are handled only once the panel has settled in outIdle.
        if (animator.animationId == outIdleAnim) {
            if (t.equals("coin_box")) {
                // The attempt is logged before the balance check, so failed attempts are counted
                // too; with 50 coins and a cost of 30, the skin is bought and 20 coins remain.
                logPurchase("viaCoins");
                if (GameProgress.getCoins() >= skin.getCost()) {
                    animator.setAnimationLooped(inAnim, false);
                    animator.update();
                    animator.update();
                    GameEvents.playSoundWithVolume(222, 1, false);
                    GameProgress.setCoins(GameProgress.getCoins() - skin.getCost());

                    skin.unlock(true, true, true);

                } else {
                    PlatformService.showOkMessage("INSUFFICIENT CREDITS", "YOU DO NOT HAVE SUFFICIENT COIN TO PURCHASE");
                }
                // A coin_box tap is consumed whether or not the purchase succeeded.
                return true;
            } else if (t.equals("watch_Ads_box") && !GameConfigManager.adsDisabled) {
                logPurchase("viaAds");
                // This item is the ad listener, so the reward arrives in onRewardGranted.
                GameConfigManager.showRewardedAdWithListener("BuyPlane_" + skin.getName(), this, "BuyPlane_" + skin.getName());
                return true;
            }
        }

        return false;
    }

    public void update() {

        // Plays the purchase sound on the update after onRewardGranted sets the flag.
        if (justPurchased) {
            justPurchased = false;
            GameEvents.playSoundWithVolume(222, 1, false);
        }

        animator.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        animator.update();
        // Bounds are refreshed after the animation step so hit tests match the current pose.
        renderer.updateBounds();
        // Only an equipped skin shows the selector2 highlight in both slots; other states clear
        // them, and the lock attachment is always hidden.
        if (skin.isEquipped()) {
            animator.skeleton.setAttachment("selector", "selector2");
            animator.skeleton.setAttachment("selector2", "selector2");
        } else if (skin.isUnlocked()) {
            animator.skeleton.setAttachment("selector", null);
            animator.skeleton.setAttachment("selector2", null);
        } else {
            animator.skeleton.setAttachment("selector", null);
            animator.skeleton.setAttachment("selector2", null);
        }
        animator.skeleton.setAttachment("lock", null);

        // Resetting the flag while off-screen makes each new full appearance log another
        // impression.
        if (isOnScreen()) {
            if (!impressionLogged) {
                impressionLogged = true;
                logImpression();
            }
        } else {
            impressionLogged = false;
        }
    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onNoVideo() {

    }

    @Override
    public void onRewardGranted() {
        // An ad reward gives only a temporary, unequipped unlock, which is stored in prefs and
        // also passed to PlayerProgress.unlockSkin.
        skin.unlock(false, false, true);
        PlayerProgress.unlockSkin(skin.getId());
        animator.setAnimationLooped(inAnim, false);
        justPurchased = true;
    }

}
