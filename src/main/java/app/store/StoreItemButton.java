/*
 * Draws and handles one purchasable shop item in the scrolling bar: a Spine button with a looping
 * stars overlay, the item's icon, a label, a price and, for two categories, a total count. setup
 * fills the texts, the icon and the purchase confirmation action from ShopManager for one item
 * key. paintContent places them each frame from bone world positions, so the bones looked up in
 * the constructor must exist. runActions sends the two watch-ad keys to rewarded ads. Otherwise it
 * runs the confirmation only when the item is not yet owned and, in low-end mode, only when the
 * wallet can afford it. Fonts and the popular badge are static and shared by all instances.
 */
package app.store;

import app.action.ViewAction;
import app.core.PlatformService;
import app.entities.SpineLoader;
import app.gameobjects.Wallet;
import app.hud.StoreItemEntity;
import app.mission.StoreUtils;
import app.shop.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class StoreItemButton extends StoreItemEntity {

    /**
     * Loaded by the first instance that finds textFont null; in low-end mode priceFont is the same
     * object as textFont.
     */
    public static SpriteFont textFont;
    public static SpriteFont priceFont;
    public static Bitmap popularImage;

    /**
     * Looping "stars" animation drawn over the button and moved with it in syncPosition.
     */
    public SpineSkeleton starsAnimator;
    public boolean disposed = false;
    /**
     * iconScale sizes the popular badge; textScale sizes the label and the total text.
     */
    public float iconScale = 0.8f;
    public float textScale = 0.9f;
    /**
     * Set in setup to the separator plus the total value, or to "Free" or "Purchased".
     */
    public String priceText;
    public String itemLabel;
    public String itemName;
    public Bitmap icon;
    public Bitmap adIcon;

    /**
     * Chosen in paintContent: empty for category 3, the font separator for category 2.
     */
    public String totalPrefix;
    public boolean isFeatured;
    /**
     * World positions of these bones anchor the price (button) and the label (bone); the main bone
     * drives the icon scale.
     */
    public Bone buttonBone, mainBone, labelBone;

    public StoreItemButton(SpineLoader skeletonData, MapObjectData entityMapInfo, int id, int type) {
        super(skeletonData, entityMapInfo, id, type);
        // countdown and accessLevel are the pricing arguments for computeTotalValue and
        // Wallet.canAfford; 100 and 0 match the values switchType uses to test for free items.
        this.countdown = 100;
        this.accessLevel = 0;
        // One slot, filled by setup with the askUser confirmation action.
        steamActions = new ViewAction[1];
        LevelManager.instance.namedEntities.put(this.name, this);
        this.isFeatured = false;

        if (popularImage == null) {
            popularImage = new Bitmap("Images/GUI/popular");
        }

        if(textFont == null){
            try{

                textFont = new SpriteFont("fonts/IAPPrice/font");
                priceFont = new SpriteFont("fonts/IAPPrice/priceFont");

                if (GameConfigManager.lowEndMode) {
                    priceFont = textFont;
                }
            }catch (IOException e) // if there is any error while loading the font..
            {
                if (GameConfigManager.debugLogging) e.printStackTrace();
            }
        }

        if (starsAnimator == null) {
            starsAnimator = new SpineSkeleton(this, new SpineLoader("Images/GUI/storeItemAssets/stars", 0.5f));
        }
        starsAnimator.setAnimationByNameLooped("stars", true);

        // The 0.85 skeleton scale is matched in paintContent, which multiplies the main bone's
        // scale by 0.85.
        animator.setScale(0.85f, 0.85f);

        buttonBone = animator.animation.renderer.skeleton.findBone("button");
        labelBone = animator.animation.renderer.skeleton.findBone("bone");
        mainBone = animator.animation.renderer.skeleton.findBone("main");
        adIcon = AnimationIds.noAdsBitmap;
    }


    /**
     * Disposes the shared fonts and badge, so it must run only when no instance will draw again.
     */
    public static void _deallocateStatic()
    {
        if (textFont != null) {
            textFont.dispose();
        }
        textFont = null;

        if (priceFont != null) {
            priceFont.dispose();
        }
        priceFont = null;

        if (popularImage != null) {
            popularImage.dispose();
        }
        popularImage = null;
    }

    /**
     * Only drops the font references without disposing them; popularImage is left as is.
     */
    public static void _initStatic()
    {
        textFont = null;
        priceFont = null;
    }

    @Override
    public void paintContent(PolygonSpriteBatch batch, Vector22 shift) {

        animator.paint(batch, shift);
        // scale follows the main bone each frame, times 0.85, and sizes the icon drawn below.
        scale = mainBone.getScaleX()*0.85f;
        SpineSkeleton.drawWithLayer(batch, starsAnimator.skeleton, shift);

        // The label is centred on labelBone, nudged right by one space width and moved by half a
        // scaled line height.
        textFont.drawScaled(batch, itemLabel,
                labelBone.getWorldX() - shift.x - textFont.getTextWidth(itemLabel)/2 + textFont.getTextWidth(" "),
                labelBone.getWorldY() - shift.y - textFont.getLineHeight()/2*textScale, textScale);

        // Price
        priceFont.drawRounded(priceText, batch, buttonBone.getWorldX() - shift.x - textFont.getTextWidth(priceText)/2,
                buttonBone.getWorldY() - shift.y - textFont.getLineHeight() / 2);

        // For the two watch-ad keys with no video available, the no-ads image replaces the item
        // icon; either image is drawn 0.4 of its scaled width left of the entity's x and centred
        // vertically.
        if (dataName != null && (dataName.equals("WatchAdCash") || dataName.equals("WatchAdGold")) && !GameConfigManager.isVideoAvailable()) {
            Bitmap.drawBitmapAlpha(batch, adIcon, position.x - shift.x - adIcon.getWidth() * scale * 0.4f, position.y - shift.y - adIcon.getHeight() * scale / 2, 0, 0, 0, scale, scale, 255);
        } else {
            Bitmap.drawBitmapAlpha(batch, icon, position.x - shift.x - icon.getWidth() * scale * 0.4f, position.y - shift.y - icon.getHeight() * scale / 2, 0, 0, 0, scale, scale, 255);
        }

        if (dataName != null && (ShopManager.getItemCategory(dataName) == 3 || ShopManager.getItemCategory(dataName) == 2)) {

            if (ShopManager.getItemCategory(dataName) == 3) {
                totalPrefix = "";
            } else {
                totalPrefix = SpriteFont.separator;
            }

            if (isFeatured) {
                Bitmap.drawBitmapFloat(batch, popularImage,
                        position.x - shift.x - popularImage.getWidth() * iconScale * 1.5f,
                        position.y - shift.y - iconScale * popularImage.getHeight(),
                        0, 0, 0, iconScale, iconScale
                );
            }
            // getStatLabel(0, dataName) must return an integer string, otherwise parseInt throws
            // while painting.
            String countText = "Total = " + totalPrefix + " " + GeometryUtils.formatCount(Integer.parseInt(ShopManager.getStatLabel(0, dataName)));
            textFont.drawScaled(batch, countText, buttonBone.getWorldX() - textFont.getTextWidth(countText)/2*textScale - shift.x, labelBone.getWorldY() + animator.animation.getHeight()*0.65f - shift.y - textFont.getLineHeight()/2*textScale, textScale);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Hits count only inside the skeleton attachment named "boundingBox", compared ignoring
        // case.
        if(animator.boneFollower.hitTest(x,y).equalsIgnoreCase("boundingBox"))
            return true;
        return false;
    }

    @Override
    public void runActions(ViewAction[] actions) {
        // Null actions do nothing; the watch-ad keys skip the purchase checks and request a
        // rewarded ad tagged CashBuy or GoldBuy.
        if (actions == null) {
            return;
        }

        if (dataName.equals("WatchAdCash")) {
            GameEvents.playSoundSimple(157,false);
            GameConfigManager.showRewardedAd(dataName, "CashBuy");
            return;
        } else if (dataName.equals("WatchAdGold")) {
            GameEvents.playSoundSimple(157,false);
            GameConfigManager.showRewardedAd(dataName, "GoldBuy");
            return;
        }

        // Arrays use reference equality, so only this button's own steamActions array starts a
        // purchase.
        if (actions.equals(this.steamActions)) {
            if (ShopManager.isItemInShop(dataName)) {
                PlatformService.showOkMessage("Already Purchased", "You have already purchased this product");
            } else {
                // The affordability check runs only in low-end mode; otherwise the confirmation
                // runs without it.
                if (GameConfigManager.lowEndMode && !Wallet.canAfford(ShopManager.computeTotalValue(dataName, countdown, accessLevel), accessLevel)) {
                    PlatformService.showOkMessage("Insufficient Currency", "You don't have sufficient currency to purchase this product");
                } else {
                    this.steamActions[0].execute(LevelManager.getInstance(), this);
                }
            }
        }
    }

    @Override
    public void _deallocateClass() {

        if (disposed) return;
        disposed = true;

        if (starsAnimator != null) starsAnimator.dispose();
        starsAnimator = null;

        // adIcon comes from the shared AnimationIds.noAdsBitmap, which AnimationIds disposes.
        if (adIcon != null && adIcon != AnimationIds.noAdsBitmap) {
            adIcon.dispose();
        }
        adIcon = null;

        if (icon != null) {
            icon.dispose();
        }
        icon = null;

        buttonBone = null;
        mainBone = null;
        labelBone = null;

        super._deallocateClass();
        // Reset so that a later call runs the teardown again.
        disposed = false;
    }

    @Override
    public void animationStateComplete(int stateId) {
        super.animationStateComplete(stateId);
    }

    @Override
    public void syncPosition() {
        super.syncPosition();
        // Hit-test bounds are refreshed after the position sync, and the stars skeleton follows
        // the animator's position.
        animator.boneFollower.updateBounds();
        starsAnimator.skeleton.setPosition(animator.position.x, animator.position.y);
        starsAnimator.update();
    }

    @Override
    public void setup(String id, int actionType, JsonValue actionData) {
        super.setup(id, actionType, actionData);

        animator.disabled = false;
        dataName = id;
        icon = StoreUtils.loadImage(dataName);

        itemName = ShopManager.getItemName(dataName);

        // "Cash" and "cash" are removed and "Gold" becomes the font separator; for example "Gold
        // Pack" becomes the separator followed by " Pack".
        itemName = itemName.replace("Cash", "");
        itemName = itemName.replace("cash", "");
        itemName = itemName.replace("Gold", SpriteFont.separator);

        ShopManager.getCurrencySymbol(dataName);
        // The price prefix is always SpriteFont.separator.
        String currencySymbol = SpriteFont.separator;

        // Low-end mode truncates the total to an int, so 4.99 shows as 4.
        if(GameConfigManager.lowEndMode){
            priceText = currencySymbol + " " + (int)ShopManager.computeTotalValue(dataName, countdown, accessLevel);
        }else{
            priceText = currencySymbol + " " + ShopManager.computeTotalValue(dataName, countdown, accessLevel);
        }

        // Any price text containing "-1", such as a total of -1.0, becomes "Free"; an owned item
        // then overrides this with "Purchased".
        if (priceText.contains("-1")) {
            priceText = "Free";
        }
        if (ShopManager.isItemInShop(dataName)) {
            priceText = "Purchased";
        }

        itemLabel = ShopManager.getFlavorText(id);

        // Caret-separated action text: an id, a title, the message with the item name and price,
        // and purchase>normalPurchase as the follow-up.
        steamActions[0] = ViewAction.create("askUser", "2005^Purchase itemName?^" + itemName + "\n\nDo you wish to purchase itemName?\nCost: " + priceText + ".^purchase>normalPurchase", this);
        if (dataName.equals("CashPack5") || dataName.equals("CashPack5")) {
            isFeatured = true;
        }
    }

    @Override
    public void onGUIExternalEvent(int eventId) {
        super.onGUIExternalEvent(eventId);
        // After any GUI event, an item that is now owned switches its price text to "Purchased".
        if (ShopManager.isItemInShop(dataName)) {
            priceText = "Purchased";
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are the animation size times the entity scale, centred on position; width 200 at
        // scale 0.85 gives left = x - 85 and right = x + 85.
        left = position.x - (animator.animation.getWidth() * getScaleX()) / 2;
        right = position.x + (animator.animation.getWidth() * getScaleX()) / 2;
        top = position.y - (animator.animation.getHeight() * getScaleY()) / 2;
        bottom = position.y + (animator.animation.getHeight() * getScaleY()) / 2;
    }
}
