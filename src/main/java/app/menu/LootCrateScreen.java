/*
 * Plays a loot-crate opening as a Spine skeleton over the shop view that owns this screen. onPause
 * builds the skeleton, hit grid, prompt and Actor, and starts the looping idle animation picked by
 * applyRarity. A pointer-up on the crate switches to the open animation, and its completion makes
 * dealCards grant rewards and create cards, which then take the touches. The three animation ids
 * are static, so every instance shares them. dispose releases the shop entities, skeleton, grid
 * and cards behind a reentrancy flag.
 */
package app.menu;

import app.entities.SpineLoader;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.data.CrateAnimations;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.ShopScreen;
import com.taltavik.platform.GameGDX;
import app.core.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.mission.Actor;
import app.gameobjects.PlayerProgress;

public class LootCrateScreen extends GameScreen {
    /**
     * Despite the names, these three hold the idle, open and opened animation ids for the selected
     * crate's rarity.
     */
    public static int commonRarityIndex;
    public static int legendaryRarityIndex;
    public static int rareRarityIndex;
    /**
     * Its world position is where onAnimationEvent spawns shop effects.
     */
    public Bone effectBone;
    public boolean disposing = false;
    public SpineSkeleton crateSkeleton;
    /**
     * dispose sets shopView to null; onPause restores it from ownerView, so the screen can be
     * built again after disposal.
     */
    public ShopScreen shopView;
    /**
     * Set to false by onPause. It gates drawing the prompt and handling pointer-ups.
     */
    public boolean opened;
    public HitGrid hitGrid;
    public Actor actor;
    public String promptText;
    public float promptWidth;
    public float promptScale;
    /**
     * Stays null until dealCards runs. Once set, touches go to the cards, and onAnimationComplete
     * cannot deal a second time.
     */
    public LootCardObject[] cards;
    private final ShopScreen ownerView;

    public static void reset() {
    }

    public LootCrateScreen(int i, GameView gameView) {
        super(i, gameView);
        this.shopView = (ShopScreen) gameView;
        this.ownerView = this.shopView;
    }

    public void handleTouch(int x, int y) {
        // Once the crate is open its cards take the touches; when all are revealed the crate
        // plays its opened animation, and the next touch leaves the view.
        if (this.cards != null) {
            // Every card is tested with the same point. The result stays true only if every card
            // reports revealed, including after the tap just handled.
            boolean allRevealed = true;
            for (LootCardObject card : this.cards) {
                card.checkCardTap(0, x, y);
                allRevealed &= card.isRevealed();
            }
            if (allRevealed) {
                this.crateSkeleton.setAnimationLooped(legendaryRarityIndex, false);
            }
            return;
        }
        // Only a hit while the idle animation is playing starts the open animation, so taps during
        // open or opened do nothing.
        if (!"".equals(this.hitGrid.hitTest(x, y))) {
            SpineSkeleton spineSkeleton = this.crateSkeleton;
            if (spineSkeleton.animationId == commonRarityIndex) {
                spineSkeleton.setAnimationLooped(rareRarityIndex, false);
            }
        }
    }

    // Selects the crate animations for the given rarity.
    public final void applyRarity(LootCrate.CrateRarity crateRarity) {
        // A rarity outside these three cases leaves the previous static ids in place.
        switch (crateRarity) {
            case Common:
                commonRarityIndex = CrateAnimations.commonIdle;
                rareRarityIndex = CrateAnimations.commonOpen;
                legendaryRarityIndex = CrateAnimations.commonOpened;
                break;
            case Rare:
                commonRarityIndex = CrateAnimations.rareIdle;
                rareRarityIndex = CrateAnimations.rareOpen;
                legendaryRarityIndex = CrateAnimations.rareOpened;
                break;
            case Legendary:
                commonRarityIndex = CrateAnimations.legendaryIdle;
                rareRarityIndex = CrateAnimations.legendaryOpen;
                legendaryRarityIndex = CrateAnimations.legendaryOpened;
                break;
            default:
                break;
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    /**
     * Rebuilds the whole scene on every call. The crate is centred horizontally and placed 50
     * above the vertical centre.
     */
    @Override
    public void onPause() {
        this.opened = false;
        this.shopView = this.ownerView;
        SpineLoader spineLoader = new SpineLoader("Images/GUI/lootCrates", 0.5f);
        this.crateSkeleton = new SpineSkeleton(this, spineLoader);
        this.crateSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        this.crateSkeleton.skeleton.setY((GameManager.screenHeight / 2) + 50);
        this.effectBone = this.crateSkeleton.skeleton.findBone("effect");
        // The shop's selectedCrate must be set before this runs.
        applyRarity(this.shopView.selectedCrate.rarity);
        this.crateSkeleton.setAnimationLooped(commonRarityIndex, true);
        this.hitGrid = new HitGrid(this.crateSkeleton.skeleton);
        this.promptScale = 2.0f;
        this.promptText = "Touch To Open";
        if (PlatformService.isDesktop()) {
            this.promptText = "Press To Open";
        }
        this.promptText = "Press To Open";
        // For a text width of 150 at scale 2 the width is 300; paintOverlay uses it to centre the
        // prompt.
        this.promptWidth = this.shopView.font.getTextWidth(this.promptText) * this.promptScale;
        Actor actor = new Actor();
        this.actor = actor;
        actor.setGroup(this.hitGrid, true);
    }

    @Override
    public void onAnimationEvent(int i, float f, String str) {
        // Every animation event, whatever its id, spawns an effect at the effect bone.
        this.shopView.spawnEffect(this.effectBone.getWorldX(), this.effectBone.getWorldY());
    }

    @Override
    public void onAnimationComplete(int i) {
        super.onAnimationComplete(i);
        // The open animation deals the crate's cards (their rewards are given at once); the
        // opened animation follows once every card is revealed (handleTouch).
        if (i == rareRarityIndex && this.cards == null) {
            dealCards();
        }
    }

    /** The crate's rewards by rarity: cash, and gold from rare crates up. */
    public void dealCards() {
        LootCrate.CrateRarity rarity = this.shopView.selectedCrate.rarity;
        // tier is the rarity's ordinal plus one. With ordinal 1, tier is 2: cash 200 and a second
        // reward of 10, with item rarities at indexes 1 and 2. ItemRarity must have at least
        // ordinal + 2 values for the second card.
        int tier = rarity.ordinal() + 1;
        String[] ids = rarity == LootCrate.CrateRarity.Common ? new String[]{"RegularCurrency"} : new String[]{"RegularCurrency", "PremiumCurrency"};
        this.cards = new LootCardObject[ids.length];
        for (int n = 0; n < ids.length; n++) {
            LootCrate.Reward reward = new LootCrate.Reward();
            reward.itemId = ids[n];
            reward.quantity = n == 0 ? 100 * tier : 5 * tier;
            reward.rarity = LootCrate.ItemRarity.values()[n + rarity.ordinal()];
            PlayerProgress.giveReward(reward.itemId, "" + reward.quantity);
            // Integer division spreads the cards evenly: on a 1200-wide screen, two cards sit at
            // 400 and 800, and a single card sits at 600.
            this.cards[n] = new LootCardObject(-1, GameManager.screenWidth * (n + 1) / (ids.length + 1), GameManager.screenHeight * 0.3f, reward, this.shopView);
        }
    }

    /** Back does nothing while a crate is shown. */
    @Override
    public void update3() {
    }

    @Override
    public void onMessage2(String str) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onTrackChanged(int i, int i2) {
        // Forwards the new size to the actor.
        Actor actor = this.actor;
        if (actor != null) {
            actor.resize(i, i2);
        }
    }

    @Override
    public void paint2(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn in order: skeleton, hit grid, the prompt until opened, each card's normal and
        // additive passes, then the actor on top. The prompt's x is half the screen width minus
        // half promptWidth, and its y is 84% of the height minus half a line.
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.crateSkeleton.skeleton);
        this.hitGrid.draw(polygonSpriteBatch, Vector22.ZERO);
        if (!this.opened) {
            int i = GameManager.screenWidth;
            float f = this.promptWidth;
            int i2 = GameManager.screenHeight;
            SpriteFont spriteFont = this.shopView.font;
            spriteFont.drawTinted(this.promptText, polygonSpriteBatch, (i / 2) - (f / 2.0f), (i2 * 0.84f) - (spriteFont.lineHeight / 2), 255, 255, 255, 255, this.promptScale);
        }
        if (this.cards != null) {
            for (LootCardObject card : this.cards) {
                card.paint(polygonSpriteBatch, Vector22.ZERO);
                card.paintAdditive(polygonSpriteBatch, Vector22.ZERO);
            }
        }
        Actor actor = this.actor;
        if (actor != null) {
            actor.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void start() {
        Actor actor = this.actor;
        if (actor != null) {
            actor.update();
        }
        this.crateSkeleton.update();
        this.hitGrid.updateBounds();
        if (this.cards != null) {
            for (LootCardObject card : this.cards) {
                card.update();
            }
        }
    }

    @Override
    public void dispose() {
        // Clearing the owner shop's entities comes first. super.dispose runs only after this
        // screen's own resources are freed.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        ShopScreen shopView = this.shopView;
        if (shopView != null) {
            shopView.clearEntities();
        }
        this.shopView = null;
        SpineSkeleton spineSkeleton = this.crateSkeleton;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        this.crateSkeleton = null;
        HitGrid hitGrid = this.hitGrid;
        if (hitGrid != null) {
            hitGrid.dispose();
        }
        this.hitGrid = null;
        this.effectBone = null;
        if (this.cards != null) {
            for (LootCardObject card : this.cards) {
                card._deallocateClass();
            }
        }
        this.cards = null;
        super.dispose();
        this.disposing = false;
    }

    @Override
    public void onTouch(int i) {
        Actor actor = this.actor;
        if (actor != null) {
            // keyDown goes to the actor for every key, not only the select key.
            actor.keyDown(i);
            // key 118 acts as a touch at the actor's cursor
            if (i == Actor.KEY_SELECT && this.actor.getFocused() != null) {
                onPointerDragged(0, (int) this.actor.getFocused().getVolume(), (int) this.actor.getFocused().getProgress());
            }
        }
    }

    @Override
    public void setState(int i) {
        Actor actor = this.actor;
        if (actor != null) {
            actor.keyUp(i);
            // Releasing the select key sends a pointer-up at the focused item, which runs
            // handleTouch just like a touch.
            if (i == Actor.KEY_SELECT && this.actor.getFocused() != null) {
                onPointerUp(0, (int) this.actor.getFocused().getVolume(), (int) this.actor.getFocused().getProgress());
            }
        }
    }

    @Override
    public void onPointerDown(int i, int i2, int i3) {
    }

    @Override
    public void onPointerDragged(int i, int i2, int i3) {
    }

    @Override
    public void onPointerUp(int i, int i2, int i3) {
        // Once opened, pointer-ups are ignored.
        if (!this.opened) {
            handleTouch(i2, i3);
        }
    }
}
