/*
 * Drives one booster tile in a selector through a Spine skeleton: the in states mean the booster
 * is owned, and the out states show its price with coin and ad buttons. update keeps the skeleton
 * on its carousel bone, refreshes hit bounds and attachments, and logs impressions. onClick opens
 * the purchase panel or equips, and onTouch handles purchases in outIdle, with onRewardGranted
 * finishing ad purchases.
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
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.platform.SpineSkeleton;

public class BoosterItem implements SkeletonListener, TransitionListener, MessageCallback {
    /**
     * Animation ids are hashes of their names; they are compared both with animator.animationId
     * and with the trackIndex passed to animationStateCompleteOfSkeleton.
     */
    public final static int inIdleAnim = PlatformService.hashString("inIdle");
    public final static int outAnim = PlatformService.hashString("out");
    public final static int inAnim = PlatformService.hashString("in");
    public final static int outIdleAnim = PlatformService.hashString("outIdle");
    public final int position;
    public HitGrid renderer;
    public SpineSkeleton animator;
    public Bone bone;
    public Booster booster;
    public boolean impressionLogged;

    public MessageQueue timer;

    public boolean justPurchased;

    public BoosterItem(int position, Bone bone, Booster booster) {
        animator = new SpineSkeleton(this, AnimationIds.planeSelectorAnim);

        // The idle loop is started and stepped several times so the skeleton is already posed
        // before the hit grid is built on it.
        animator.setAnimationLooped(inIdleAnim, true);
        animator.update();
        animator.update();
        animator.update();
        animator.update();

        animator.skeleton.setAttachment("booster", "booster/" + booster.getId());

        renderer = new HitGrid(animator.skeleton);

        this.bone = bone;
        this.booster = booster;
        this.timer = new MessageQueue();

        this.position = position + 1;
    }

    @Override
    public void onMessage(String listenerId) {

        animator.setAnimationLooped(inAnim, false);
        booster.unlock(true, true);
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
        // completions leave the animation as it is.
        if (trackIndex == outAnim) {
            animator.setAnimationLooped(outIdleAnim, true);
        } else if (trackIndex == inAnim) {
            animator.setAnimationLooped(inIdleAnim, true);
        }

    }

    public void onAdFailed(String reason) {

    }

    /**
     * True only when the full tile width lies strictly inside the screen: with the bone at x 100
     * and width 180, left is 10 and right is 190.
     */
    public boolean isOnScreen() {
        float left = bone.getWorldX() - renderer.getWidth() / 2f;
        float right = bone.getWorldX() + renderer.getWidth() / 2f;

        return left > 0 && right < GameManager.screenWidth;
    }

    public final void logClicked() {
        try {
            PropertyBag eventProperties = new PropertyBag();
            eventProperties.put("booster", booster.getName());
            eventProperties.put("position", position);
            eventProperties.put("isPurchased", booster.isUnlocked() || booster.getId().equals(PlayerProgress.getEquippedBooster()));
            Analytics.logEvent("boosterClicked", eventProperties, false);
            DebugManager.log("LogEvent : boosterClicked|" + booster.getName() + "|" + position + "|" +
                    (booster.isUnlocked() || booster.getId().equals(PlayerProgress.getEquippedBooster())));
        } catch (Exception e) {
            // Exceptions are printed and swallowed so an analytics failure does not interrupt the
            // click, impression or purchase flow.
            e.printStackTrace();
        }
    }

    public final void logImpression() {
        try {
            PropertyBag eventProperties = new PropertyBag();
            eventProperties.put("booster", booster.getName());
            eventProperties.put("position", position);
            Analytics.logEvent("boosterImpression", eventProperties, false);
            DebugManager.log("LogEvent : boosterImpression|" + booster.getName() + "|" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logPurchase(String action) {
        try {
            PropertyBag eventProperties = new PropertyBag();
            eventProperties.put("booster", booster.getName());
            eventProperties.put("position", position);
            eventProperties.put("action", action);
            Analytics.logEvent("boosterPurchased", eventProperties, false);
            DebugManager.log("LogEvent : boosterPurchased|" + booster.getName() + "|" + position + "|" + action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showIdle() {
        animator.setAnimationLooped(inIdleAnim, true);
    }

    public void onClick() {

        // A locked booster plays the out transition to reveal its price and buttons; an owned one
        // is equipped, with false passed as the second argument when the unlock is only temporary.
        if (!booster.isUnlocked()) {
            animator.setAnimationLooped(outAnim, false);
        } else {
            GameEvents.playSoundWithVolume(222, 1, false);
            PlayerProgress.setEquippedBooster(booster.getId(), !booster.isTempUnlocked());
        }

        logClicked();

        onAdFailed(booster.getName());
    }

    public void draw(PolygonSpriteBatch ga) {
        SpineSkeleton.drawSkeleton(ga, animator.skeleton);

        animator.skeleton.findBone("watch_Ads").setPosition(-100000, -100000);

        // The price is drawn only in the out states, as ~ followed by the cost, centered on the
        // skeleton's coin bone.
        if (animator.animationId == outAnim || animator.animationId == outIdleAnim) {
            SpriteFont font = GameConfigManager.smallFont;

            Bone bone = animator.skeleton.findBone("coin");
            String text = "~" + booster.getCost();
            font.drawRounded(text, ga, bone.getWorldX() - font.getTextWidth(text) / 2f, bone.getWorldY() - font.getLineHeight() / 2f);
        }


        // This bone is the tile's anchor field, not the coin bone, which is local to the block
        // above.
        if (DebugManager.topLevelDebug)
            GameConfigManager.smallFont.drawCenteredScaled(ga, booster.getId() + "", bone.getWorldX(), bone.getWorldY(), bone.getScaleX());

        timer.draw(ga);
    }

    /**
     * Reports whether a point hits a purchase button; only the coin_box and watch_Ads_box regions
     * count, and only while the out or outIdle animation is active.
     */
    public boolean canTouch(int x, int y) {


        boolean touchable = false;

        if (animator.animationId == outAnim || animator.animationId == outIdleAnim) {
            if (renderer.hitTest(x, y).equals("coin_box")) touchable = true;
            else if ((animator.animationId == outAnim || animator.animationId == outIdleAnim)
                    && renderer.hitTest(x, y).equals("watch_Ads_box"))
                touchable = true;
        }


        return touchable;
    }

    @Override
    public void onNoVideo() {

    }

    public boolean onTouch(int x, int y) {
        String t = renderer.hitTest(x, y);

        // Purchases are accepted only in outIdle, so taps during the out transition fall through
        // and return false.
        if (animator.animationId == outIdleAnim) {
            if (t.equals("coin_box")) {
                // The attempt is logged before the balance check, so failed coin purchases are
                // counted too.
                logPurchase("viaCoins");
                // With 50 coins and a cost of 30, the purchase goes through and 20 coins remain;
                // with 20 coins, a message is shown and nothing changes.
                if (GameProgress.getCoins() >= booster.getCost()) {
                    animator.setAnimationLooped(inAnim, false);
                    GameEvents.playSoundWithVolume(222, 1, false);
                    GameProgress.setCoins(GameProgress.getCoins() - booster.getCost());

                    booster.unlock(true, true);

                } else {
                    PlatformService.showOkMessage("INSUFFICIENT CREDITS", "YOU DO NOT HAVE SUFFICIENT COIN TO PURCHASE");
                }
                return true;
            } else if (t.equals("watch_Ads_box")) {
                logPurchase("viaAds");
                // This item is the ad listener, so a granted reward arrives in onRewardGranted,
                // which completes the unlock.
                GameConfigManager.showRewardedAdWithListener("BuyBooster_" + booster.getName(), this, "BuyBooster_" + booster.getName());
                return true;
            }
        }

        return false;
    }

    public void update() {

        // The sound for an ad reward is played here, on the first update after onRewardGranted
        // sets the flag.
        if (justPurchased) {
            justPurchased = false;
            GameEvents.playSoundWithVolume(222, 1, false);
        }

        timer.update();
        // The skeleton follows the carousel bone, and bounds are refreshed after the animation
        // step so hit tests use the current pose.
        animator.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        animator.update();
        renderer.updateBounds();

        // Only an equipped booster shows the selector2 highlight in both slots; unlocked and
        // locked boosters both clear them, and the lock attachment is always hidden.
        if (booster.isEquipped()) {
            animator.skeleton.setAttachment("selector", "selector2");
            animator.skeleton.setAttachment("selector2", "selector2");
        } else if (booster.isUnlocked()) {
            animator.skeleton.setAttachment("selector", null);
            animator.skeleton.setAttachment("selector2", null);
        } else {
            animator.skeleton.setAttachment("selector", null);
            animator.skeleton.setAttachment("selector2", null);
        }

        animator.skeleton.setAttachment("lock", null);

        // The flag resets when the tile leaves the screen, so each new full appearance logs
        // another impression.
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
    public void onRewardGranted() {
        booster.unlock(true, true);
        animator.setAnimationLooped(inAnim, false);
        justPurchased = true;
    }
}
