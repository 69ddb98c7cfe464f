/*
 * Shows one loot crate as view 525. A showXCrate call uses up an owned crate unless it was paid
 * for, stores the rarity in pendingRarity and starts view 525; the constructor reads that rarity,
 * so it must be set before the view is built. Each frame updateLogic starts the LootCrateScreen
 * and marks it opened once its skeleton reaches LootCrateScreen.legendaryRarityIndex. Until then,
 * touches and keys go to the crate screen; after that, a drag or key 118 calls onAllClaimed, which
 * clears pendingRarity and starts the previous view. clearEntities disposes the crate screen and
 * the effect.
 */
package com.taltavik.newgameproject.shop;

import app.core.SkeletonListener;
import app.gameobjects.PlayerProgress;
import app.menu.LootCrateScreen;
import app.mission.GameScreen;
import app.mission.SceneTransition;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.SpineSkeleton;

/**
 * View 525: opens one loot crate. The crate chosen by showCommonCrate / showRareCrate /
 * showLegendaryCrate is shown by a LootCrateScreen; once it has opened, the next touch returns to
 * the view the crate was opened from.
 */
public class ShopScreen extends GameScreen implements SkeletonListener {
    /**
     * Rarity of the crate that the next view 525 opens; null when none was chosen.
     */
    public static LootCrate.CrateRarity pendingRarity;

    public LootCrate selectedCrate;
    public SpriteFont font;
    public LootCrateScreen crateScreen;
    public SpineSkeleton effect;

    public ShopScreen() {
        super(525);
        this.font = GameConfigManager.smallFont;
        // The rarity is copied once, here; a null pendingRarity gives a Common crate.
        this.selectedCrate = new LootCrate(pendingRarity != null ? pendingRarity : LootCrate.CrateRarity.Common);
        this.crateScreen = new LootCrateScreen(525, this);
        // onPause runs right after the crate screen is built, before any frame of this view.
        this.crateScreen.onPause();
    }

    public static void showCommonCrate(boolean paid) {
        // An owned crate is used up unless its cost was paid instead.
        if (!paid) {
            PlayerProgress.removeCommonCrates(1);
        }
        openCrate(LootCrate.CrateRarity.Common);
    }

    /**
     * Works like showCommonCrate, but takes from the rare crates.
     */
    public static void showRareCrate(boolean paid) {
        if (!paid) {
            PlayerProgress.removeRareCrates(1);
        }
        openCrate(LootCrate.CrateRarity.Rare);
    }

    public static void showLegendaryCrate(boolean paid) {
        if (!paid) {
            PlayerProgress.removeLegendaryCrates(1);
        }
        openCrate(LootCrate.CrateRarity.Legendary);
    }

    public static void openCrate(LootCrate.CrateRarity rarity) {
        // Set before startLevel, so the new view 525 finds this rarity when it is constructed.
        pendingRarity = rarity;
        GameConfigManager.startLevel(525);
    }

    public static void disposeStatics() {
        // Clearing it means the next view 525 without a chosen crate shows a Common one.
        pendingRarity = null;
    }

    @Override
    public void initGame() {
        this.nextScreen = new app.menu.ShopScreen(2025, GameConstants.LevelData.getConfig(this.platformType), this);
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void updateLogic() {
        super.updateLogic();
        if (this.crateScreen != null && this.crateScreen.crateSkeleton != null) {
            // start is called on every frame while the crate skeleton exists, not only once.
            this.crateScreen.start();
            // The crate counts as opened once its opened animation plays.
            if (this.crateScreen.crateSkeleton.animationId == LootCrateScreen.legendaryRarityIndex) {
                this.crateScreen.opened = true;
            }
        }
        if (this.effect != null) {
            this.effect.update();
        }
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        super.renderHud(batch);
        if (this.crateScreen != null && this.crateScreen.crateSkeleton != null) {
            this.crateScreen.paintOverlay(batch);
        }
        if (this.effect != null) {
            SpineSkeleton.drawSkeleton(batch, this.effect.skeleton);
        }
    }

    @Override
    public void onTouchDragged(int r, int x, int y) {
        super.onTouchDragged(r, x, y);
        if (this.crateScreen == null) {
            return;
        }
        // Dragging is the touch path here: before the crate opens it reaches the crate screen as a
        // pointer-up; after that, any drag leaves the view.
        if (this.crateScreen.opened) {
            onAllClaimed();
        } else {
            this.crateScreen.onPointerUp(r, x, y);
        }
    }

    @Override
    public void onMouseDown(int keyId, int modifiers) {
        super.onMouseDown(keyId, modifiers);
        if (this.crateScreen != null) {
            this.crateScreen.onTouch(keyId);
        }
    }

    @Override
    public void onMouseUp(int keyId, int code) {
        super.onMouseUp(keyId, code);
        if (this.crateScreen == null) {
            return;
        }
        // Once the crate is open, the select key (118) leaves as a touch does.
        if (this.crateScreen.opened && keyId == 118) {
            onAllClaimed();
        } else {
            // Keys other than 118, and every key before the crate opens, go to the crate screen's
            // setState.
            this.crateScreen.setState(keyId);
        }
    }

    /**
     * Plays the crate's rarity effect at (x, y), the crate's "effect" bone.
     */
    public void spawnEffect(float x, float y) {
        AnimationIds.loadAdditiveVfx(false);
        if (this.effect == null) {
            // Built only on the first call; later calls reuse the skeleton and only move it.
            this.effect = new SpineSkeleton(this, AnimationIds.additiveVfxAnim);
        }
        this.effect.skeleton.setX(x);
        this.effect.skeleton.setY(y);
        // Common is the default, so a null or unmatched rarity also gets the common effect.
        int animation = AdditiveVFX.CARD_COMMON;
        if (this.selectedCrate.rarity == LootCrate.CrateRarity.Rare) {
            animation = AdditiveVFX.CARD_RARE;
        } else if (this.selectedCrate.rarity == LootCrate.CrateRarity.Legendary) {
            animation = AdditiveVFX.CARD_LEGENDARY;
        }
        this.effect.setAnimationLooped(animation, false);
    }

    /**
     * Everything in the crate was taken: back to the view the crate was opened from.
     */
    public void onAllClaimed() {
        pendingRarity = null;
        int previous = SceneTransition.getPreviousLevelId();
        // -999 means there is no previous view, so 526 is used instead; for example, a previous id
        // of 2025 restarts 2025.
        GameConfigManager.startLevel(previous != -999 ? previous : 526);
    }

    public void release() {
        clearEntities();
    }

    @Override
    public void clearEntities() {
        if (this.crateScreen != null) {
            LootCrateScreen screen = this.crateScreen;
            // The field is cleared before dispose, so the null checks in updateLogic, renderHud
            // and the input handlers skip the screen from then on.
            this.crateScreen = null;
            screen.dispose();
        }
        if (this.effect != null) {
            this.effect.dispose();
        }
        // Cleared even when the effect was already null, so spawnEffect builds a new skeleton the
        // next time it runs.
        this.effect = null;
        super.clearEntities();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int entryId) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int entryId) {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float eventTime, String eventName) {
    }
}
