/*
 * Draws a recharge popup over the game and handles its buttons. renderHud layers a full-screen dim
 * image, then the centred panel, an energy bar built from PlayerProgress.getDifficulty and the
 * next-block timer text. It then draws the buttons and the energy drink count, and shows the
 * stamina button and free-reward texts only when ads are not disabled. Presses only advance a
 * button's frame; releases act. The recharge button resumes play through GameOverScreen when the
 * player meets getRechargeCount, the stamina button requests a rewarded ad, and close returns to
 * the game. dispose and unloadResources release the bitmaps.
 */
package com.taltavik.newgameproject;

import app.gameobjects.PlayerProgress;
import app.gameobjects.StaminaRechargeTimer;
import app.mission.SideMissionManager;
import app.screens.GameOverScreen;
import app.shop.ConfigStore;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;

public class RechargeScreen extends CanvasObject {
    public Bitmap frameImage;
    public Bitmap glowImage;
    public Bitmap iconImage;
    public Bitmap barImage;
    public Bitmap freeIcon;
    public Bitmap overlayImage;
    public Bitmap panelImage;
    public FrameSprite closeButton;
    public FrameSprite rechargeButton;
    public FrameSprite staminaButton;
    public boolean disposed = false;
    public float panelScale = 1.5F;
    public SpriteFont font = GameConfigManager.smallFont;

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void renderHud(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn first and stretched over the whole screen, so everything after it sits on the
        // dimmed backdrop.
        Bitmap.drawBitmapFloat(polygonSpriteBatch, AnimationIds.transparentScreen, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, GameManager.screenWidth, GameManager.screenHeight);
        // The origin is the half size, so panelScale (1.5) scales the panel about its own centre.
        // The panel stays centred on the screenWidth by screenHeight area.
        Bitmap.drawBitmapFloat(polygonSpriteBatch, panelImage, GameManager.screenWidth / 2 - panelImage.getWidth() / 2, GameManager.screenHeight / 2 - panelImage.getHeight() / 2, panelImage.getWidth() / 2, panelImage.getHeight() / 2, 0.0F, panelScale, panelScale);
        // The status heading and the line below it switch on whether
        // PlayerProgress.getDifficulty() has reached PlayerProgress.maxEnergy.
        if (PlayerProgress.getDifficulty() < PlayerProgress.maxEnergy) {
            font.drawScaled(polygonSpriteBatch, "RECHARGING...", (int) (GameManager.screenWidth * 0.38F), (int) (GameManager.screenHeight / 2 - panelImage.getHeight() * 0.6F), 0.7F);
        } else {
            font.drawScaled(polygonSpriteBatch, "RECHARED", (int) (GameManager.screenWidth * 0.38F), (int) (GameManager.screenHeight / 2 - panelImage.getHeight() * 0.6F), 0.7F);
        }
        // Empty when ads are disabled, because buildProgressBar then returns an empty string.
        font.drawScaled(polygonSpriteBatch, getCountdownText(), (int) (GameManager.screenWidth * 0.35F), (int) (GameManager.screenHeight / 2 - panelImage.getHeight() * 0.4F), 1.0F);
        if (PlayerProgress.getDifficulty() < PlayerProgress.maxEnergy) {
            font.drawScaled(polygonSpriteBatch, "Next block in " + StaminaRechargeTimer.getRechargeText(), GameManager.screenWidth * 0.35F, GameManager.screenHeight * 0.47F, 0.5F);
        } else {
            font.drawScaled(polygonSpriteBatch, "FULLY RECHARGED", GameManager.screenWidth * 0.35F, GameManager.screenHeight * 0.47F, 0.5F);
        }
        rechargeButton.draw(polygonSpriteBatch);
        if (!GameConfigManager.adsDisabled) {
            staminaButton.draw(polygonSpriteBatch);
        }
        closeButton.draw(polygonSpriteBatch);
        // With no energy drinks, the label offers Buy instead of a count.
        if (PlayerProgress.getEnergyDrinks() > 0) {
            font.drawScaled(polygonSpriteBatch, "x" + PlayerProgress.getEnergyDrinks(), GameManager.screenWidth * 0.39F, GameManager.screenHeight * 0.6F, 0.65F);
        } else {
            font.drawScaled(polygonSpriteBatch, "Buy", GameManager.screenWidth * 0.39F, GameManager.screenHeight * 0.6F, 0.65F);
        }
        if (!GameConfigManager.adsDisabled) {
            // buildHashes always gives three # characters, so this reads x###.
            font.drawScaled(polygonSpriteBatch, "x" + buildHashes(), GameManager.screenWidth * 0.59F, 0.545F * GameManager.screenHeight, 0.6F);
            font.drawScaled(polygonSpriteBatch, "FREE", GameManager.screenWidth * 0.59F, GameManager.screenHeight * 0.58F, 0.5F);
            Bitmap.drawBitmapFloat(polygonSpriteBatch, freeIcon, GameManager.screenWidth * 0.59F, 0.61F * GameManager.screenHeight, freeIcon.getWidth() / 2, freeIcon.getHeight() / 2, 0.0F, 1.0F, 1.0F);
        }
    }

    @Override
    public void onAnalyticsEvent(int aId, String aMsg) {

    }

    @Override
    public void onCommand(int aId, int aResult, String[] aArgs) {

    }

    @Override
    public boolean onKeyPressed(int id) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int id) {
        return false;
    }

    @Override
    public void onTouchDown(int keyCode, int id, int type) {

    }

    @Override
    public void onTouchUp(int keyCode, int id, int type) {

    }

    @Override
    public void onTouchDragged(int keyCode, int id, int type) {

    }

    @Override
    public void onMouseMove(int cameraId, int aId) {
    }

    @Override
    public boolean onPointerReleased(int pointerId , int x, int y) {
        // Cleared before hit testing, so it ends up true only when the recharge button actually
        // resumes the game.
        GameOverScreen.resumePending = false;

        // Buttons are tested in the order recharge, stamina, close. The first hit handles the
        // release and returns true, and a release outside all three returns false.
        if (rechargeButton.hitTest(x, y)) {
            rechargeButton.advanceFrame();
            // onPlayerDeath(null) runs on every recharge release, before the hasLevelAtLeast check
            // decides whether to resume.
            PlayerProgress.onPlayerDeath(null);
            if (PlayerProgress.hasLevelAtLeast(getRechargeCount())) {
                // returnToGame runs before resumeGame, and resumePending is set only after both.
                returnToGame();
                GameOverScreen.resumeGame();
                GameOverScreen.resumePending = true;
            }
            return true;
        } else if (staminaButton.hitTest(x, y)) {
            staminaButton.advanceFrame();
            // The rewarded ad uses the placement from ConfigStore.instance with the tag
            // GameOverStamina.
            GameConfigManager.showRewardedAd(ConfigStore.instance.rewardedAdPlacement, "GameOverStamina");
            return true;
        } else if (closeButton.hitTest(x, y)) {
            returnToGame();
            // Closing clears GameOverScreen.resuming without resuming the game.
            GameOverScreen.resuming = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerPressed(int pointerId, int aId, int aType) {
        // The second and third arguments are passed to hitTest as the point. Presses only change a
        // button's frame, and the close button is not tested here.
        if (staminaButton.hitTest(aId, aType)) {
            staminaButton.advanceFrame();
            return true;
        } else if (rechargeButton.hitTest(aId, aType)) {
            rechargeButton.advanceFrame();
            return true;
        }
        return false;
    }

    @Override
    public void onMouseMoved(int cameraId, int aId) {
    }

    @Override
    public void onMouseDown(int cameraId, int aId) {
    }

    @Override
    public void onMouseUp(int cameraId, int aId) {
    }

    public void returnToGame() {
        // Hands this screen to the current canvas through addEntityIfAllowed.
        GameManager.currentCanvas.addEntityIfAllowed(this);
    }

    @Override
    public void dispose() {
        // The disposed flag stops a nested call from disposing the same objects again. Each bitmap
        // and button below is null-checked, disposed and its reference cleared, so fields already
        // cleared by unloadResources are skipped.
        if (disposed) {
            return;
        }

        disposed = true;
        Bitmap bitmap = this.frameImage;
        if (bitmap != null) {
            bitmap.dispose();
        }

        this.frameImage = null;
        bitmap = this.glowImage;
        if (bitmap != null) {
            bitmap.dispose();
        }

        this.glowImage = null;

        bitmap = this.iconImage;
        if (bitmap != null) {
            iconImage.dispose();
        }
        this.iconImage = null;

        bitmap = this.barImage;
        if (bitmap != null) {
            barImage.dispose();
        }
        this.barImage = null;

        bitmap = this.freeIcon;
        if (bitmap != null) {
            freeIcon.dispose();
        }
        this.freeIcon = null;

        bitmap = this.overlayImage;
        if (bitmap != null) {
            overlayImage.dispose();
        }
        this.overlayImage = null;

        bitmap = this.panelImage;
        if (bitmap != null) {
            panelImage.dispose();
        }
        this.panelImage = null;
        FrameSprite frameSprite = this.closeButton;
        if (frameSprite != null) {
            frameSprite.dispose();
        }
        this.closeButton = null;

        frameSprite = this.rechargeButton;

        if (frameSprite != null) {
            frameSprite.dispose();
        }
        this.rechargeButton = null;

        frameSprite = staminaButton;
        if (frameSprite != null) {
            frameSprite.dispose();
        }
        staminaButton = null;

        disposed = false;
    }

    public static String getCountdownText() {
        // The bar gets one # per unit of PlayerProgress.getDifficulty().
        int energy = PlayerProgress.getDifficulty();
        return buildProgressBar(energy);
    }

    public static int getRechargeCount() {
        // In unlimited modes the requirement comes from the side mission's current level,
        // otherwise from LevelManager's current level. Level.difficulty starts at 1 and the shown
        // loaders never set it, so this is 1 unless it is changed elsewhere.
        if (LevelManager.currentMode.unlimited) {
            return SideMissionManager.progress.currentLevel.getDifficulty();
        } else {
            return LevelManager.getCurrentLevel().getDifficulty();
        }
    }

    // Ten-slot bar after "^ ": the first `progress` slots are '#', the rest '*'.
    public static String buildProgressBar(int progress) {
        // With ads disabled, no bar is drawn at all.
        if (GameConfigManager.adsDisabled) {
            return "";
        }
        StringBuilder bar = new StringBuilder("^ ");
        // Indices 2 to 11 hold the ten slots that follow the two-character prefix.
        for (int i = 2; i < 12; i++) {
            bar.append("*");
        }
        // Each slot below progress + 2 becomes #, so progress 3 gives ^ ###*******. Zero or a
        // negative value leaves all ten slots as *.
        for (int i = 2; i < progress + 2; i++) {
            bar.replace(i, i + 1, "#");
        }
        return bar.toString();
    }

    public static String buildHashes() {
        StringBuilder hashes = new StringBuilder();
        // i runs through 0, 1 and 2, so the result is always ###.
        for (int i = 0; i <= 2; i++) {
            hashes.append("#");
        }

        return hashes.toString();
    }

    /**
     * Unlike dispose(), this calls dispose() directly on each bitmap without a null check, so it
     * must run while those bitmaps are still loaded. It only drops the reference to the shared font,
     * which comes from GameConfigManager.smallFont.
     */
    public void unloadResources() {
        panelImage.dispose();
        font = null;
        frameImage.dispose();
        glowImage.dispose();
        iconImage.dispose();
        barImage.dispose();
        panelImage = null;
        frameImage = null;
        glowImage = null;
        iconImage = null;
        barImage = null;
        Bitmap bitmap = this.freeIcon;
        if (bitmap != null) {
            bitmap.dispose();
        }

        this.freeIcon = null;
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onBackPressed() {
    }
}
