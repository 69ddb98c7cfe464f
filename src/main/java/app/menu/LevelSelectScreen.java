/*
 * Builds a vertically scrolling level map: thirty level buttons placed 250 pixels apart along a
 * zigzag of horizontal offsets, a background tiled down to a "coming soon" marker past the last
 * level, and a side slider. Pointer events go to dragScroll, which blends each vertical move into
 * scrollVelocity. Each frame, updateScroll adds that velocity to scrollAnchor and rebuilds every
 * level position and endPosition from it. The slider maps its height onto the same scroll range.
 * While the save-progress popup is active, most callbacks hand the event to it and skip the
 * screen's own handling.
 */
package app.menu;

import app.data.PropertyBag;
import app.core.ItemFilter;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.entities.SpineLoader;
import app.shop.InsufficientCredits;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelSelectNode;
import com.taltavik.gamemanager.PointOffset;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.StaticDeallocator;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ObjectPool;
import com.taltavik.newgameproject.RechargePopup;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import soldabex.RemoteConfig;

public class LevelSelectScreen extends GameView implements SkeletonListener, ItemFilter {
    /**
     * Set by button 0 of dialog 123 in onCommand; updateLogic then tears down the current canvas
     * and pauses the game.
     */
    public boolean exitConfirmed;
    /**
     * Previous pointer y, used by dragScroll to get the per-event vertical delta.
     */
    public int lastTouchY;
    /**
     * Sum of absolute blended deltas since the pointer was first tracked; above 10 the release
     * counts as a scroll, not a tap on a level.
     */
    public int dragDistance;
    /**
     * Set to 30 in the constructor; sizes levelPositions and levelNodes.
     */
    public static int levelCount;
    public LevelButton[] levelNodes;
    // -999 means no pointer is currently tracked
    public int activePointer = -999;
    /**
     * Added to scrollAnchor.y by updateScroll and pulled toward zero there by scrollFriction.
     */
    public float scrollVelocity = 0;
    public float scrollFriction = 0.1f;
    /**
     * Holds the y of level 0; every level position and endPosition is derived from it.
     */
    public Vector22 scrollAnchor;
    /**
     * Centres of the level buttons; updateScroll rewrites their y values in place.
     */
    public Vector22[] levelPositions;
    /**
     * Centred 300 pixels past the last level; the "coming soon" image is drawn here and its y also
     * limits scrolling in updateScroll.
     */
    public Vector22 endPosition;
    public SpriteFont font;
    public final FrameSprite creditsButton;
    public final FrameSprite unlockButton;
    public Bitmap comingSoonBitmap;
    public Bitmap backgroundBitmap;
    public boolean inputLocked;
    /**
     * When non-null it gets overlay drawing and release events, and updateLogic calls its restart
     * and returns before updating the level nodes.
     */
    public static GameScreen activeDialog;
    /**
     * Slider handle y, kept within 150 and screenHeight - 150 by moveSlider and restoreProgress.
     */
    public float sliderY;
    public float sliderX = GameManager.screenWidth * 0.95f;
    /**
     * Set when a drag passes over the handle and cleared in onTouchDragged; while set,
     * updateScroll does not apply the velocity, and moveSlider sets scrollAnchor directly.
     */
    public boolean sliderTouched;
    /**
     * Taken from endPosition.y before restoreProgress moves anything; its absolute value is the
     * distance the full slider track spans.
     */
    public float scrollRange = 0.0f;
    public int backgroundRepeats;
    /**
     * Level i uses entry i % 24, so level 24 reuses the offset of level 0.
     */
    public float[] columnOffsets = {0, -200, -200, 30, 200, 200, 200, 0, -150, -170, 100, 150, 150, 30, 30, 100, 150, 30, 150, -30, -200, -180, -30, 50};
    /**
     * This field and saveProgressPopUp are only created when ads are disabled by config; otherwise
     * both stay null and every popup check is skipped.
     */
    public LevelSelectNode overlayMenu;
    public SaveYourProgressPopUp saveProgressPopUp;

    public LevelSelectScreen() {
        super("ViewLevelSelect");
        this.platformType = 505;
        ObjectPool.reset();
        GameEvents.stopAllSounds();
        AnimationIds.loadLevelSelectView();
        AnimationIds.loadSmallFont();
        levelCount = 30;

        this.backgroundBitmap = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");
        PlatformService.logMemoryUsage();

        this.font = GameConfigManager.mediumFont;
        Bitmap creditButton = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        // Credits button is centred half its width from the left edge, so its left side touches x
        // = 0.
        float offsetX = GameManager.s_x;
        float x = creditButton.getWidth() / 2;
        float y = (GameManager.screenHeight * 0.9f) - (creditButton.getHeight() / 2) - GameGDX.viewportOffsetX;

        this.creditsButton = FrameSprite.createFrames(111, (int) x, (int) y, new Bitmap[]{creditButton, new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")});

        AnimationIds.loadBossRushButtons();

        x = AnimationIds.bossRushButton.getWidth() / 2.0f;
        y = GameManager.screenHeight - (AnimationIds.bossRushButton.getHeight() / 2) - GameGDX.viewportOffsetX;

        this.unlockButton = FrameSprite.createFrames(111, (int) x, (int) y, new Bitmap[]{AnimationIds.bossRushButton, AnimationIds.bossRushButtonPressed});

        LevelManager.updateAllLevels();
        LevelManager.resetToFirstLevel();
        DifficultyManager.resetStreak();
        RemoteConfig.load();

        // Example with screenHeight 1920: the anchor starts at y 1770, and level i sits at 1770 -
        // 250 * i.
        this.scrollAnchor = new Vector22(GameManager.screenWidth / 2.0f, (GameManager.screenHeight - 150));

        this.sliderY = this.scrollAnchor.y;
        this.levelPositions = new Vector22[levelCount];
        for (int i = 0; i < levelPositions.length; ++i) {
            // Level 29 then lands at 1770 - 7250 = -5480, and endPosition at -5780 after the 300
            // below.
            levelPositions[i] = new Vector22(GameManager.screenWidth / 2.0f + columnOffsets[i % columnOffsets.length], this.scrollAnchor.y - (i * 250));
        }
        this.endPosition = new Vector22(this.levelPositions[this.levelPositions.length - 1]);
        this.endPosition.x = GameManager.screenWidth / 2.0f;
        this.endPosition.y -= 300;
        this.comingSoonBitmap = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");
        this.scrollRange = endPosition.y;
        // Number of background tiles needed to cover the scroll range; with a range of 5780 and a
        // 1000-pixel image this is 6.
        this.backgroundRepeats = (int) Math.ceil(Math.abs(this.scrollRange / this.backgroundBitmap.getHeight()));
        // restoreProgress runs before createLevelNodes, so the buttons are built at the restored
        // positions.
        this.restoreProgress();
        this.createLevelNodes();
        if (GameConfigManager.isAdsDisabledByConfig()) {
            // The save-progress button opens the popup when its click ends (rejects); placed at
            // cloudSyncBtnPositionLvlSelect, else at the top left.
            saveProgressPopUp = new SaveYourProgressPopUp(426, this, "SaveYourProgress", null);
            PointOffset at = GameConfigManager.cloudSyncLevelSelectButton;
            // The four strings name the skeleton's animations; without a configured offset the
            // button sits at 100, 100.
            overlayMenu = LevelSelectNode.create(426, new SpineSkeleton(this, new SpineLoader("Images/GUI/SaveYourProgressScreen/cloudSyncButton", 0.5f)), at != null ? at.xOffset : 100, at != null ? at.yOffset : 100, new String[]{"enter", "idle", "click", "exit"}, this);
        }
    }

    @Override
    public void onCreate() {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.update3();
            return;
        }
        PlatformService.showDialogWithCheckboxes(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null,
                new boolean[]{false, true});
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float gameTime) {
        if (saveProgressPopUp != null && saveProgressPopUp.active) saveProgressPopUp.paint2(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {

        // One background tile is drawn at the anchor before the popup check, so it stays visible
        // behind the popup overlay.
        Bitmap.drawBitmap(spriteBatch, backgroundBitmap, ((float) GameManager.screenWidth / 2) - backgroundBitmap.getWidth() / 2.0f, scrollAnchor.y);
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.paintOverlay(spriteBatch);
            return;
        }
        // Tiles are stacked downward from the anchor, one more than backgroundRepeats to cover the
        // remainder.
        for (int i = 0; i < backgroundRepeats + 1; i++) {
            Bitmap.drawBitmap(spriteBatch, backgroundBitmap, ((float) GameManager.screenWidth / 2) - backgroundBitmap.getWidth() / 2.0f, scrollAnchor.y
                    - ((float) backgroundBitmap.getHeight() * i) - backgroundBitmap.getHeight());
        }

        Bitmap.drawBitmap(spriteBatch, this.comingSoonBitmap, endPosition.x - (this.comingSoonBitmap.getWidth() / 2.0f), endPosition.y
                - (this.comingSoonBitmap.getHeight() / 2.0f));

        for (int i = 0; i < levelCount; ++i) {
            LevelButton node = this.levelNodes[i];
            // Only highlighted level buttons are drawn.
            if (null != node && node.highlighted) {
                node.draw(spriteBatch);
            }
        }
        if (this.sliderTouched) {
            // The slider track runs from screenHeight - 150 at the top down to 150, so its length
            // is screenHeight - 300.
            float length = (GameManager.screenHeight - 150) - 150.0f;
            float t = (GameManager.screenHeight - 150.0f - this.sliderY) / length;
            // t is 0 at the top of the track and 1 at the bottom; with screenHeight 1920 and
            // sliderY 960, t = 810 / 1620 = 0.5, so 15 is shown above the handle.
            int levels = (int) Math.max(1, t * levelCount);
            GameConfigManager.mediumFont.drawRounded(levels + "", spriteBatch, this.sliderX - GameConfigManager.mediumFont.getTextWidth(levels + "") + 10.0f, this.sliderY - (GameConfigManager.mediumFont.getLineHeight() * 2.0f) - 50.0f);
        }
        // The handle is a 10 by 50 yellow rectangle, fully opaque while dragged and at alpha 100
        // otherwise.
        Bitmap.drawPixelRect(spriteBatch, this.sliderX, this.sliderY - 25.0f, 10.0f, 50.0f, 255, 255, 0, (this.sliderTouched) ? 255 : 100);

        try {
            PropertyBag map = GameConfigManager.remoteConfigValues;
        } catch (Throwable err) {
            err.printStackTrace();
        }

        this.creditsButton.draw(spriteBatch);
        // The boss-rush button only appears once the last unlocked level reaches the configured
        // cap; the same test gates its touches.
        if (LevelManager.getLastUnlocked() >= GameConfigManager.bossRushLevelCap) this.unlockButton.draw(spriteBatch);
        if (activeDialog != null) {
            activeDialog.paintOverlay(spriteBatch);
        }
        if (overlayMenu != null) {
            overlayMenu.draw(spriteBatch);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(final int pointerId, final int x, int y) {
        if (activePointer == pointerId) {
            dragScroll(x, y);
        }
    }

    @Override
    public void onTouchUp(final int pointerId, final int x, int y) {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onPointerDragged(pointerId, x, y);
            return;
        }
        if (overlayMenu != null) {
            // A hit on the overlay button consumes the event before any tracking starts.
            if (overlayMenu.hitTest(x, y)) {
                return;
            }
        }
        // Only the first pointer is tracked; its start y is stored and the drag distance reset.
        if (this.activePointer == -999) {
            this.activePointer = pointerId;
            this.lastTouchY = y;
            this.dragDistance = 0;
        }
        if (this.creditsButton.hitTest(x, y)) {
            GameConfigManager.showHint();
            this.creditsButton.advanceFrame();
        }
        if (LevelManager.getLastUnlocked() >= GameConfigManager.bossRushLevelCap && this.unlockButton.hitTest(x, y)) {
            GameConfigManager.showHint();
            this.unlockButton.advanceFrame();
        }
    }

    @Override
    public void onTouchDragged(final int pointerId, final int x, int y) {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onPointerUp(pointerId, x, y);
            return;
        }
        // Boss rush starts its run in LevelManager before the level is started, while credits only
        // starts a level.
        if (LevelManager.getLastUnlocked() >= GameConfigManager.bossRushLevelCap && this.unlockButton.hitTest(x, y)) {
            this.unlockButton.advanceFrame();
            LevelManager.startBossRush();
            GameConfigManager.startLevel(500);
        }
        if (this.creditsButton.hitTest(x, y)) {
            this.creditsButton.advanceFrame();
            GameConfigManager.startLevel(502);
        }
        // The button checks above run even while input is locked; only dialog and level handling
        // are skipped.
        if (this.inputLocked) {
            return;
        }
        if (activeDialog != null) {
            activeDialog.onPointerUp(pointerId, x, y);
            return;
        }
        this.sliderTouched = false;
        // Releasing the tracked pointer frees tracking; a drag of more than 10 pixels ends here so
        // a scroll doesn't also pick a level.
        if (activePointer == pointerId) {
            activePointer = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        // The map stops, and the touch goes to each highlighted button; an untracked pointer also
        // reaches this loop.
        scrollVelocity = 0f;
        for (int i = 0; i < levelNodes.length; ++i) {
            LevelButton node = this.levelNodes[i];
            if (node.highlighted && null != node) {
                node.sendTouch(x, y);
            }
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void updateLogic() {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.start();
            return;
        }
        this.updateScroll();
        // On confirmed exit, the current canvas is cleared and resumed, rendering is disabled, and
        // the game is paused; errors are printed only with debug logging on.
        if (exitConfirmed) {
            try {
                GameView previousView = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                RenderState.reset();
                if (previousView != null)
                    previousView.onResume();
                RenderState.enabled = false;
            } catch (Exception e) {
                if (GameConfigManager.debugLogging)
                    e.printStackTrace();
            }
            PlatformService.pauseGame();
        }
        // A dialog freezes the level buttons and overlay, which are not updated while it is shown.
        if (activeDialog != null) {
            activeDialog.restart();
            return;
        }
        this.updateScroll();
        for (int i = 0; i < levelNodes.length; ++i) {
            LevelButton node = this.levelNodes[i];
            if (node != null) {
                node.update();
            }
        }
        if (overlayMenu != null) {
            overlayMenu.update();
        }
    }

    @Override
    public void onAnalyticsEvent(int i, String string) {
        if (saveProgressPopUp != null && saveProgressPopUp.active) saveProgressPopUp.onMessage2(string);
    }

    @Override
    public void onCommand(int id, int buttonId, String[] checkboxResults) {
        // The popup is given the command, but the checks below still run for the same id.
        if (saveProgressPopUp != null && saveProgressPopUp.active) saveProgressPopUp.onCommand(id, buttonId, checkboxResults);
        if (id == 123) {
            if (buttonId == 0) {
                exitConfirmed = true;
            }
        }
        // "Recharge" of the out-of-energy dialog (LevelButton)
        if (id == 2021) {
            addEntity(new RechargePopup());
        }
        // "Yes" of the popup's buy prompt (InsufficientCredits.confirmPurchase), as GameplayView takes it
        if (id == 2008 && buttonId == 0) {
            // checkboxResults[0] must be present for this id and button, or the array access
            // fails.
            InsufficientCredits.resolveAmount(checkboxResults[0], 100, 0);
        }

    }

    /**
     * The hit box is 50 pixels wide and 100 tall around the handle, wider than the drawn 10 by 50
     * bar.
     */
    public final boolean isOnSlider(float x, float y) {
        return Math.abs(x - this.sliderX) < 25.0f && Math.abs(y - this.sliderY) < 50.0f;
    }

    public final void dragScroll(int x, int y) {
        if (isOnSlider(x, y)) {
            sliderTouched = true;
        }
        // The raw delta since the last event is blended fully into the velocity when on the slider
        // and by half otherwise.
        this.scrollVelocity = GeometryUtils.lerp(this.scrollVelocity, (y - lastTouchY), this.sliderTouched ? 1f : 0.5f);
        if (this.sliderTouched) {
            this.moveSlider();
        }
        this.lastTouchY = y;
        // A blended delta above 100 returns before it is added to dragDistance, and lastTouchY is
        // already updated.
        if (this.scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(this.scrollVelocity);
    }

    public final void updateScroll() {
        // Limits apply only to free scrolling; the slider drives the anchor on its own.
        if (this.sliderTouched == false) {
            // Negative velocity is ignored once level 0 is below 90% of screen height, and
            // positive velocity once endPosition is above 200. These returns also skip the
            // damping, so the velocity stays until a drag changes it.
            if (this.scrollVelocity < 0 && this.levelPositions[0].y < GameManager.screenHeight * 0.9f - 0.0f) {
                return;
            }
            if (this.scrollVelocity > 0 && endPosition.y > 200) {
                return;
            }

            scrollAnchor.set(scrollAnchor.x, this.scrollAnchor.y + this.scrollVelocity);
        }
        // Positions are rebuilt every call from the anchor, so the slider's direct anchor change
        // also moves the buttons.
        for (int i = 0; i < levelPositions.length; ++i) {
            levelPositions[i].y = scrollAnchor.y - (i * 250);
        }
        endPosition.y = levelPositions[levelPositions.length - 1].y - 300;
        this.scrollVelocity = GeometryUtils.lerp(this.scrollVelocity, 0.0f, this.scrollFriction);
    }

    /**
     * Moves the handle by the current velocity, clamps it to the track, then sets the anchor from
     * the handle's fraction along the track.
     */
    public final void moveSlider() {
        float max = (float) ((GameManager.screenHeight - 150));
        this.sliderY += this.scrollVelocity;
        if (this.sliderY >= max) {
            this.sliderY = max;
        }
        if (this.sliderY < 150.0f) {
            this.sliderY = 150.0f;
        }
        float length = max - 150.0f;
        float percentage = (max - this.sliderY) / length;
        // percentage 0 gives the start anchor screenHeight - 150; percentage 1 adds |scrollRange|.
        // With 1920 and 5780 that is 7550, so level 29 sits at 300 and the end marker at 0.
        this.scrollAnchor.y = (float) (GameManager.screenHeight - 150) + percentage * Math.abs(this.scrollRange);
    }

    public final void restoreProgress() {
        // Positions are synced with the anchor first, so the offset below measures the current
        // layout.
        this.updateScroll();
        // Targets the level before the last unlocked one, clamped to level 0 when nothing is
        // unlocked.
        final int restoredProgress = LevelManager.getLastUnlocked() - 1;
        int index = restoredProgress;
        if (index < 0) {
            index = 0;
        }
        // Raises the anchor by its distance to that level, index * 250, so the level takes level
        // 0's place; with last unlocked 5, index 4 adds 1000.
        this.scrollAnchor.y += this.scrollAnchor.y - this.levelPositions[Math.min(index, this.levelPositions.length - 1)].y;
        this.updateScroll();
        // If this lifts the end marker above 30% of screen height, the anchor is pulled back so
        // the marker rests there.
        if (this.endPosition.y > GameManager.screenHeight * 0.3f) {
            this.scrollAnchor.y -= (int) (this.endPosition.y - GameManager.screenHeight * 0.3f);
        }
        float max = (float) ((GameManager.screenHeight - 150));
        // The slider starts at the unlocked fraction of the track, from the top (screenHeight -
        // 150) down towards 150; e.g. index 15 of 30 puts it halfway.
        float percentage = index * 1.0f / this.levelPositions.length;
        float s2 = max - (max - 150.0f) * percentage;
        this.sliderY = s2;
        if (this.sliderY >= max) {
            this.sliderY = max;
        }
        if (this.sliderY < 150.0f) {
            this.sliderY = 150.0f;
        }
    }

    public final void createLevelNodes() {
        // Each button gets its index and position and is updated once so it is ready before the
        // first frame.
        this.levelNodes = new LevelButton[LevelSelectScreen.levelCount];
        for (int i = 0; i < levelNodes.length; ++i) {
            if (this.levelPositions[i] != null) {
                this.levelNodes[i] = new LevelButton(i, this.levelPositions[i]);
                this.levelNodes[i].update();
            }
        }
    }

    @Override
    public void onMouseMove(final int xPosition, final int yPosition) {
    }

    @Override
    public void onMouseDown(final int xPosition, final int yPosition) {
    }

    @Override
    public void onMouseUp(final int xPosition, final int yPosition) {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float animationProgress, String eventName) {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onAnimationEvent(animationId, animationProgress, eventName);
            return;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (saveProgressPopUp != null && saveProgressPopUp.active) saveProgressPopUp.animationStateCompleteOfSkeleton(animationId);
    }

    @Override
    public boolean accepts(FrameSprite item) {
        return false;
    }

    @Override
    public boolean rejects(FrameSprite item) {
        // rejects always returns false; the match on the overlay id is only used to open the
        // popup.
        if (overlayMenu != null) {
            if (item.getId() == overlayMenu.getId()) saveProgressPopUp.load();
        }
        return false;
    }

    @Override
    public void onResume() {
        Bitmap.disposeAtlases();
        clearEntities();
        StaticDeallocator.releaseAllStatics();
        AnimationIds.initClass();
        AnimationIds.resetAll();
        LevelButton.recycleAll();
        for (int i = 0; i < levelNodes.length; ++i) {
            levelNodes[i].releaseView();
        }
        if (backgroundBitmap != null) backgroundBitmap.dispose();
        backgroundBitmap = null;
        if (comingSoonBitmap != null) comingSoonBitmap.dispose();
        comingSoonBitmap = null;
        if (saveProgressPopUp != null && saveProgressPopUp.active) saveProgressPopUp.releaseResources();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getSubType() {
        return 1;
    }

}
