/*
 * Draws a recharge panel over a full-screen background bitmap, with a close button and two energy
 * buttons, and reacts to taps on them. The constructor loads the bitmaps and builds the three
 * two-frame button sprites at positions derived from the screen size. Pointer presses advance the
 * energy buttons' frames, and releases run the action of the first button hit. Most lifecycle and
 * input callbacks are empty. dispose and unloadAssets release the loaded bitmaps.
 */
package com.taltavik.newgameproject;

import app.config.MissionConfig;
import app.gameobjects.PlayerProgress;
import app.mission.SideMissionManager;
import app.shop.ConfigStore;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;

public class RechargePopup extends CanvasObject {
    public boolean disposed = false;
    public Bitmap rechargePanel;
    public SpriteFont font;
    public Bitmap closeButton;
    public FrameSprite closeButtonWidget;
    public Bitmap closePressedButton;
    public Bitmap energyButton;
    public Bitmap energyButtonPressed;
    public Bitmap background;
    public Bitmap adBanner;
    /**
     * Read only by renderHud as the panel's x and y draw scale; the energy button sprites get
     * their own fixed 1.5.
     */
    public float scale = 1.5f;
    public FrameSprite energyButtonLeft;
    public FrameSprite energyButtonRight;
    public RechargePopup() {
        rechargePanel = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        font = GameConfigManager.smallFont;
        closeButton = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedButton = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButton = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressed = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");
        background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");

        // Loaded only while GameConfigManager reports its config not loaded, so adBanner may stay
        // null.
        if(!GameConfigManager.configLoaded) {
            adBanner = new Bitmap("Images/GUI/gameOverPopUp/ad");
        }
        // Places the close button right of and above the screen centre by 0.7 of the panel's
        // unscaled width and height. Example: on a 1280×720 screen with a 400×300 panel it lands
        // at (920, 150).
        closeButtonWidget = FrameSprite.createFrames(2223,(int)(GameManager.screenWidth/2 +rechargePanel.getWidth()*0.7f) ,(int)(GameManager.screenHeight/2 -rechargePanel.getHeight()*0.7f) , new Bitmap[]{closeButton, closePressedButton});
        // The energy buttons sit at 40% and 60% of screen width and 60% of height, at 1.5 scale;
        // on 1280×720 that gives (512, 432) and (768, 432).
        energyButtonLeft = FrameSprite.createScaledFrames(2223,(int)(GameManager.screenWidth*0.4f) , (int)(GameManager.screenHeight*0.6f) , new Bitmap[]{energyButton, energyButtonPressed}, 1.5f);
        energyButtonRight = FrameSprite.createScaledFrames(2223,(int)(GameManager.screenWidth*0.6f) , (int)(GameManager.screenHeight*0.6f) , new Bitmap[]{energyButton, energyButtonPressed}, 1.5f);

    }

    /**
     * Hands this popup to the current canvas's addEntityIfAllowed; every close path in the release
     * handler goes through here.
     */
    public void close() {
        GameManager.currentCanvas.addEntityIfAllowed(this);
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch polygonSpriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAnalyticsEvent(int keyCode, String characterPressed) {

    }

    @Override
    public void onCommand(int fromState, int toState, String[] messages) {

    }

    @Override
    public boolean onKeyPressed(int keyEvent) {
        return false;
    }

    /**
     * Tests the left energy button first, then the right, then close, so where areas overlap the
     * earlier button wins. Returning true marks the touch as consumed.
     */
    @Override
    public boolean onPointerReleased(int pointIndex, int x, int y) {
        if(  energyButtonLeft.hitTest(x, y)){
            energyButtonLeft.advanceFrame();
            // onPlayerDeath runs on every left-button release, before the mode check decides
            // whether to close.
            PlayerProgress.onPlayerDeath(null);
            MissionConfig mode = LevelManager.currentMode;
            if (mode != null) {
                // Mode 1001 closes only if the player has reached the current level's index.
                // Unlimited modes check the side mission's current level instead. Other modes stay
                // open, and a null mode skips the check.
                if (1001 == mode.modeId) {
                    if (PlayerProgress.hasLevelAtLeast(LevelManager.getCurrentLevel().getIndex())) {
                            close();
                    }
                }else if (mode.unlimited && PlayerProgress.hasLevelAtLeast(SideMissionManager.progress.currentLevel.getIndex())) {
                    close();
                }

            }
            return true;
        }
        else if(  energyButtonRight.hitTest(x, y)){
            energyButtonRight.advanceFrame();
            // Requests a rewarded ad with the store's placement and the pauseStamina tag, and
            // leaves the popup open.
            GameConfigManager.showRewardedAd(ConfigStore.instance.rewardedAdPlacement, "pauseStamina");
            return true;
        }
        else if(  closeButtonWidget.hitTest(x, y)){
            close();
            return true;
        }
        return false;
    }

    /**
     * Only the energy buttons respond on press, tested right then left, so the close button reacts
     * only on release.
     */
    @Override
    public boolean onPointerPressed(int pointIndex, int x, int y) {
        if(  energyButtonRight.hitTest(x, y)){
            energyButtonRight.advanceFrame();
            return true;
        }else if(  energyButtonLeft.hitTest(x, y)){
            energyButtonLeft.advanceFrame();

            return true;
        }
        return false;
    }

    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public boolean onKeyReleased(int keyEvent) {
        return false;
    }

    @Override
    public void onTouchDragged(int x, int y, int pointIndex) {

    }

    @Override
    public void onMouseMoved(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {

    }

    @Override
    public void onMouseUp(int x, int y) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointIndex) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointIndex) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        // Drawn first at full screen size so everything after overlays it.
        Bitmap.drawBitmapFloat(spriteBatch, background, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,GameManager.screenWidth,GameManager.screenHeight);
        // The panel is scaled about its centre, as RechargeScreen draws its own.
        Bitmap.drawBitmapFloat(spriteBatch, rechargePanel, GameManager.screenWidth / 2 - rechargePanel.getWidth() / 2, GameManager.screenHeight / 2 - rechargePanel.getHeight() / 2, rechargePanel.getWidth() / 2, rechargePanel.getHeight() / 2, 0.0f, scale, scale);
        // Buttons are drawn after the panel so they appear on top of it.
        closeButtonWidget.draw(spriteBatch);
        energyButtonLeft.draw(spriteBatch);
        energyButtonRight.draw(spriteBatch);
    }

    @Override
    public void dispose() {
        // Each field is null-checked before disposal and then cleared, so bitmaps already released
        // by unloadAssets are skipped.
        if (disposed) {
            return;
        }
        disposed = true;
        if(closeButton != null) closeButton.dispose();
        closeButton = null;
        if(closePressedButton != null)closePressedButton.dispose();
        closePressedButton = null;
        if(energyButton != null)energyButton.dispose();
        energyButton = null;
        if(energyButtonPressed != null)energyButtonPressed.dispose();
        energyButtonPressed = null;
        // adBanner is null whenever the config was already loaded at construction.
        if(adBanner != null)adBanner.dispose();
        adBanner = null;
        if(background != null)background.dispose();
        background = null;
        if(rechargePanel != null)rechargePanel.dispose();
        rechargePanel = null;
        if(closeButtonWidget != null) closeButtonWidget.dispose();
        closeButtonWidget = null;
        if(energyButtonLeft != null)energyButtonLeft.dispose();
        energyButtonLeft = null;
        if(energyButtonRight != null)energyButtonRight.dispose();
        energyButtonRight = null;
        disposed = false;

    }

    /**
     * Releases the panel and button bitmaps but not the background or the button sprites, and only
     * drops the font reference, which is the shared GameConfigManager.smallFont. Only adBanner is
     * null-checked here, so this must run while the other bitmaps are still loaded.
     */
    public void unloadAssets() {
        rechargePanel.dispose();
        font = null;
        closeButton.dispose();
        closePressedButton.dispose();
        energyButton.dispose();
        energyButtonPressed.dispose();
        rechargePanel = null;
        closeButton = null;
        closePressedButton = null;
        energyButton = null;
        energyButtonPressed = null;
        if(adBanner != null) {
            adBanner.dispose();
            adBanner = null;
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onBackPressed() {
    }
}
