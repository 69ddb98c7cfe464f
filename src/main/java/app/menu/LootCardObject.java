/*
 * Runs a shop loot card that starts face down and opens when tapped inside its hit grid. The tap
 * starts the open animation, a looped star animation for the reward's rarity and an additive card
 * effect chosen by rarity. The constructor resolves the title, subtitle, bottom title and product
 * image from the reward's item id through ShopManager and PowerupRegistry, and measures the text
 * widths for centring. Any animation event reveals the card: revealed is set, the openCards slot
 * gets the rarity attachment, and from then on paint draws the texts, stars and image at bone
 * positions. When a card effect animation completes, the flip ends and the idle loop resumes. The
 * two atlases are static, loaded lazily and freed by _deallocateStatic.
 */
package app.menu;

import app.entities.SpineLoader;
import app.mission.PlaybackControl;
import app.shop.ItemUpgrade;
import app.shop.PowerupRegistry;
import app.shop.ShopManager;
import collision.HitGrid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.ShopScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LootCardObject
extends AnimatedGameObject
implements PlaybackControl {
    /**
     * Card and star skeleton loaders are shared by all cards. loadAtlases creates each one once,
     * and _deallocateStatic disposes both.
     */
    public static SpineLoader cardAtlas;
    public static SpineLoader starAtlas;
    public final ShopScreen shop;
    public float titleWidth;
    public float subtitleWidth;
    public String title;
    public String subtitle;
    public float bottomTitleWidth;
    public String bottomTitle;
    /**
     * Guards against re-entry into _deallocateClass while its teardown runs.
     */
    public boolean disposing = false;
    public Bitmap productImage;
    /**
     * The reward shown on the card. Its itemId drives all text and image lookups, and its rarity
     * picks the effect, the star animation and the openCards attachment.
     */
    public LootCrate.Reward crate;
    public SpineSkeleton cardEffect;
    /**
     * True from startFlip until a card effect animation completes. It gates cardEffect in update
     * and paintAdditive.
     */
    public boolean cardFlipped = false;
    public Bone titleBone;
    public Bone nameBone;
    public Bone productsBone;
    public Bone bottomTitleBone;
    /**
     * Scale, angle and label are set by getItemImage and read by paint when drawing productImage.
     */
    public float imageScaleX = 1.0f;
    public float imageScaleY = 1.0f;
    public float imageAngle;
    public String imageLabel;
    public SpineAnimation rarityAnimation;
    public float titleScale;
    public float subtitleScale;
    public float bottomTitleScale;
    public Slot openCardsSlot;
    /**
     * Set by animationEvent. Once true, paint draws the texts, stars and image, and checkCardTap
     * ignores further taps.
     */
    public boolean revealed = false;

    public LootCardObject(int id, float x, float y, LootCrate.Reward item, ShopScreen storeScreen) {
        super(id);
        this.shop = storeScreen;
        this.crate = item;
        this.position.x = x;
        this.position.y = y;
        // The atlases must exist before the SpineAnimation objects below are built from them.
        LootCardObject.loadAtlases();
        this.animation = new SpineAnimation(this, cardAtlas);
        this.animation.setAnimation(GameConstants.LootCardAnim.IDLE, true, -1);
        this.rarityAnimation = new SpineAnimation(this, starAtlas);
        // The hit grid, bones and slot are all taken from the card skeleton, so paint and update
        // follow its animated pose.
        this.collision = new HitGrid(this.animation.renderer.skeleton);
        this.openCardsSlot = this.animation.renderer.skeleton.findSlot("openCards");
        this.nameBone = this.animation.renderer.skeleton.findBone("name");
        this.productsBone = this.animation.renderer.skeleton.findBone("products");
        this.titleBone = this.animation.renderer.skeleton.findBone("title");
        this.bottomTitleBone = this.animation.renderer.skeleton.findBone("bottomTitle");
        this.subtitle = item.itemId;
        // Each getter also sets its matching scale field to 0.8. Widths are measured unscaled once
        // here and multiplied by that scale in paint.
        this.title = this.getTitle(item).toUpperCase();
        this.titleWidth = storeScreen.font.getTextWidth(this.title);
        this.subtitle = this.getSubtitle(item).toUpperCase();
        this.subtitleWidth = storeScreen.font.getTextWidth(this.subtitle);
        this.productImage = this.getItemImage(item);
        this.bottomTitle = this.getBottomTitle(item).toUpperCase();
        this.bottomTitleWidth = storeScreen.font.getTextWidth(this.bottomTitle);
        // The effect skeleton is placed at the card's constructor position.
        this.attachEffect(x, y);
    }

    public static void _deallocateStatic() {
        if (cardAtlas != null) {
            cardAtlas.dispose();
        }
        cardAtlas = null;
        if (starAtlas != null) {
            starAtlas.dispose();
        }
        starAtlas = null;
    }

    public static void loadAtlases() {
        if (cardAtlas == null) {
            cardAtlas = new SpineLoader("Images/GUI/Menu/GUIPallate/", 0.7f);
        }
        if (starAtlas == null) {
            starAtlas = new SpineLoader("Images/GUI/storeItemAssets/stars", 0.5f);
        }
    }

    /**
     * Maps rarity to the AdditiveVFX id that startFlip plays, or -1 if rarity matches none of the
     * four cases.
     */
    public final int getCardAnimation(LootCrate.ItemRarity itemRarity) {
        switch (itemRarity) {
            case Common: {
                return AdditiveVFX.CARD_COMMON;
            }
            case Rare: {
                return AdditiveVFX.CARD_RARE;
            }
            case Epic: {
                return AdditiveVFX.CARD_EPIC;
            }
            case Legendary: {
                return AdditiveVFX.CARD_LEGENDARY;
            }
        }
        return -1;
    }

    /**
     * Gives the lower-case attachment name used for openCards on reveal, or null if rarity matches
     * none of the four cases.
     */
    public String getRarityName(LootCrate.ItemRarity itemRarity) {
        switch (itemRarity) {
            case Common: {
                return "common";
            }
            case Rare: {
                return "rare";
            }
            case Epic: {
                return "epic";
            }
            case Legendary: {
                return "legendary";
            }
        }
        return null;
    }

    /**
     * A parts reward reads like "Parts: 3 / 10" for quantity 3 and maxParts 10. A skill gives "+1
     * Hour" or "+2 Hours", and anything else falls back to getSubtitle, which also sets
     * subtitleScale.
     */
    public final String getBottomTitle(LootCrate.Reward item) {
        this.bottomTitleScale = 0.8f;
        ItemUpgrade upgrade = ShopManager.getItem(item.itemId);
        if (upgrade != null && upgrade.hasParts()) {
            return "Parts: " + item.quantity + " / " + upgrade.maxParts;
        }
        if (PowerupRegistry.hasSkill(item.itemId)) {
            return "+" + item.quantity + " Hour" + (item.quantity == 1 ? "" : "s");
        }
        return this.getSubtitle(item);
    }

    public final Bitmap getItemImage(LootCrate.Reward item) {
        // The label is reset first, so only parts items and HUD-icon items show "x1". Angle and
        // scale keep their field values for other items.
        this.imageLabel = "";
        ItemUpgrade upgrade = ShopManager.getItem(item.itemId);
        if (upgrade != null) {
            if (upgrade.hasParts()) {
                // Parts images are drawn tilted 45 degrees around their centre.
                this.imageAngle = 45.0f;
                this.imageLabel = "x1";
                return new Bitmap("Images/GUI/storeItemAssets/images/" + item.itemId);
            }
            // Drones and some gadgets use their HUD icon, drawn at double size
            if (upgrade.saveKey.toUpperCase().contains("Drone".toUpperCase()) || upgrade.saveKey.toUpperCase().equals("adrenaline".toUpperCase()) || upgrade.saveKey.toUpperCase().equals("airstrike".toUpperCase())) {
                this.imageScaleX = 2.0f;
                this.imageScaleY = 2.0f;
                this.imageLabel = "x1";
                return new Bitmap("Images/GUI/GamePlayView/HUD/" + item.itemId + ".png");
            }
            return new Bitmap("Images/GUI/storeItemAssets/images/" + item.itemId);
        }
        // Items with no ShopManager entry get the cash or gold image for the two currency ids, and
        // the USD image otherwise.
        if (item.itemId.equals("RegularCurrency")) {
            return new Bitmap("Images/GUI/cash.png");
        }
        if (item.itemId.equals("PremiumCurrency")) {
            return new Bitmap("Images/GUI/PC.png");
        }
        return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
    }

    /**
     * Any ShopManager item gives its displayName, whether or not it has parts. A currency gives
     * its amount, so quantity 250 becomes "250 cash", and other ids are shown unchanged.
     */
    public final String getSubtitle(LootCrate.Reward item) {
        this.subtitleScale = 0.8f;
        ItemUpgrade upgrade = ShopManager.getItem(item.itemId);
        if (upgrade != null && upgrade.hasParts()) {
            return upgrade.displayName;
        }
        if (upgrade != null) {
            return upgrade.displayName;
        }
        if (item.itemId.equals("RegularCurrency")) {
            return item.quantity + " cash";
        }
        if (item.itemId.equals("PremiumCurrency")) {
            return item.quantity + " gold";
        }
        return item.itemId;
    }

    public final String getRarityKey(LootCrate.ItemRarity itemRarity) {
        // Gives the name of the looped star animation. With the enum's default toString, Rare
        // gives "rare".
        return itemRarity.toString().toLowerCase();
    }

    /**
     * The checks run in order, so an item with parts is titled "weapon part" even if its id
     * contains "drone", and an itemType of 9 is checked before skills. The constructor upper-cases
     * the result.
     */
    public final String getTitle(LootCrate.Reward item) {
        this.titleScale = 0.8f;
        ItemUpgrade upgrade = ShopManager.getItem(item.itemId);
        if (upgrade != null) {
            if (upgrade.hasParts()) {
                return "weapon part";
            }
            if (upgrade.itemType == 9) {
                return "gadget";
            }
        }
        if (PowerupRegistry.hasSkill(item.itemId)) {
            return "skill";
        }
        if (item.itemId.toUpperCase().contains("Drone".toUpperCase())) {
            return "Drone";
        }
        if (upgrade != null) {
            return upgrade.displayName;
        }
        if (item.itemId.equals("RegularCurrency")) {
            return "cash";
        }
        if (item.itemId.equals("PremiumCurrency")) {
            return "gold";
        }
        return item.itemId;
    }

    public boolean isRevealed() {
        return this.revealed;
    }

    public void attachEffect(float x, float y) {
        // The additive VFX data is loaded before the effect skeleton is built from
        // AnimationIds.additiveVfxAnim, with this object as its listener.
        AnimationIds.loadAdditiveVfx(false);
        this.cardEffect = new SpineSkeleton(this, AnimationIds.additiveVfxAnim);
        this.cardEffect.skeleton.setX(x);
        this.cardEffect.skeleton.setY(y);
    }

    @Override
    public void _deallocateClass() {
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        this.crate = null;
        // Disposes the effect skeleton and product bitmap, clears the star animation state and
        // drops bone and slot references before the parent teardown runs.
        if (this.cardEffect != null) {
            this.cardEffect.dispose();
        }
        this.cardEffect = null;
        this.titleBone = null;
        this.nameBone = null;
        this.productsBone = null;
        if (this.productImage != null) {
            this.productImage.dispose();
        }
        this.productImage = null;
        this.bottomTitleBone = null;
        this.openCardsSlot = null;
        if (this.rarityAnimation != null) {
            this.rarityAnimation.clearState();
        }
        this.rarityAnimation = null;
        super._deallocateClass();
        this.disposing = false;
    }

    /**
     * These PlaybackControl getters return card geometry: speed is the animation height, time its
     * width, duration position.z, progress position.y and volume position.x.
     */
    @Override
    public float getSpeed() {
        return this.animation.getHeight();
    }

    @Override
    public float getTime() {
        return this.animation.getWidth();
    }

    /**
     * setTime and setLooping ignore their arguments.
     */
    @Override
    public void setTime(float speed) {
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public float getDuration() {
        return this.position.z;
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector) {
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.animation.renderer.skeleton);
        // The hit grid is drawn at a Vector22.ZERO offset over the card skeleton.
        this.collision.draw(polygonSpriteBatch, Vector22.ZERO);
        if (this.revealed) {
            float nameX = this.nameBone.getWorldX();
            float nameY = this.nameBone.getWorldY();
            float nameOffset = this.shop.font.getLineHeight() / 2.0f;
            // Each text is centred on its bone, with x equal to boneX minus half the scaled width.
            // A 200-wide title at scale 0.8 therefore starts 80 left of the bone, and y is lowered
            // by half the font line height.
            this.shop.font.drawTinted(this.subtitle, polygonSpriteBatch, nameX - this.subtitleWidth * this.subtitleScale / 2.0f, nameY - nameOffset, 255, 255, 255, 255, this.subtitleScale);
            float titleX = this.titleBone.getWorldX();
            float titleY = this.titleBone.getWorldY();
            float titleOffset = this.shop.font.getLineHeight() / 2.0f;
            this.shop.font.drawTinted(this.title, polygonSpriteBatch, titleX - this.titleWidth * this.titleScale / 2.0f, titleY - titleOffset, 255, 255, 255, 255, this.titleScale);
            float bottomX = this.bottomTitleBone.getWorldX();
            float bottomY = this.bottomTitleBone.getWorldY();
            float bottomOffset = this.shop.font.getLineHeight() / 2.0f;
            this.shop.font.drawTinted(this.bottomTitle, polygonSpriteBatch, bottomX - this.bottomTitleWidth * this.bottomTitleScale / 2.0f, bottomY - bottomOffset, 255, 255, 255, 255, this.bottomTitleScale);
            // The star skeleton is drawn over the texts, already moved to the products bone by
            // update.
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.rarityAnimation.renderer.skeleton);
            float productX = this.productsBone.getWorldX();
            float productY = this.productsBone.getWorldY();
            // The image is centred on the products bone using integer-halved width and height and
            // rotated by imageAngle around that centre. Its label is offset by 25 on both axes.
            Bitmap.drawBitmapF(polygonSpriteBatch, this.productImage, productX - (float)(this.productImage.getWidth() / 2), productY - (float)(this.productImage.getHeight() / 2), this.productImage.getWidth() / 2, this.productImage.getHeight() / 2, this.imageAngle, this.imageScaleY, this.imageScaleX);
            this.shop.font.drawTinted(this.imageLabel, polygonSpriteBatch, productX + 25.0f, productY + 25.0f, 255, 255, 255, 255, 1.0f);
        }
    }

    @Override
    public void paintAdditive(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector) {
        // The effect is drawn only while the flip is running.
        if (this.cardFlipped) {
            SpineSkeleton.drawFlagged(polygonSpriteBatch, this.cardEffect.skeleton, true);
        }
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public float getProgress() {
        return this.position.y;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public void update() {
        this.animation.updatePosition();
        // Moves the star skeleton's root to the products bone's world position after the card
        // animation updates, so the stars track the card.
        this.rarityAnimation.applyRoot(this.productsBone.getWorldX(), this.productsBone.getWorldY(), 0.0f);
        this.collision.updateBounds();
        if (this.cardFlipped) {
            // The effect root is rescaled to 2 on each update while flipped.
            this.cardEffect.skeleton.getRootBone().setScale(2.0f);
            this.cardEffect.update();
        }
    }

    @Override
    public float getVolume() {
        return this.position.x;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public void restart() {
    }

    @Override
    public void animationEvent(int id, float time, String event) {
        // Any animation event delivered here reveals the card and swaps openCards to the
        // attachment named after the rarity, for example "epic".
        this.revealed = true;
        this.openCardsSlot.setAttachment(this.animation.renderer.skeleton.getAttachment("openCards", this.getRarityName(this.crate.rarity)));
    }

    @Override
    public void animationStateComplete(int id) {
        // Only completion of one of the four card effect animations ends the flip and returns the
        // card to its looping idle animation; other ids are ignored.
        if (id == AdditiveVFX.CARD_LEGENDARY || id == AdditiveVFX.CARD_EPIC || id == AdditiveVFX.CARD_RARE || id == AdditiveVFX.CARD_COMMON) {
            this.cardFlipped = false;
            this.animation.setAnimation(GameConstants.LootCardAnim.IDLE, true, -1);
        }
    }

    public void checkCardTap(int pointerId, float x, float y) {
        // Taps are ignored during an additive animation, after reveal, or while OPEN is already
        // playing, so a card opens only once.
        if (this.isAdditiveAnim || this.isRevealed()) {
            return;
        }
        if (this.animation.currentAnimation == GameConstants.LootCardAnim.OPEN) {
            return;
        }
        // A non-empty hit-grid result counts as a hit, and an empty string means the tap missed
        // the card.
        if (!"".equals(this.collision.hitGrid.hitTest(x, y))) {
            this.rarityAnimation.renderer.setAnimationByNameLooped(this.getRarityKey(this.crate.rarity), true);
            // OPEN plays once without looping. revealed is set later, by animationEvent.
            this.animation.setAnimation(GameConstants.LootCardAnim.OPEN, false, 1);
            this.startFlip();
        }
    }

    public void startFlip() {
        this.cardFlipped = true;
        // The effect plays without looping so it completes, which lets animationStateComplete
        // clear cardFlipped.
        this.cardEffect.setAnimationLooped(this.getCardAnimation(this.crate.rarity), false);
    }

    @Override
    public void delayedUpdate() {
    }
}
