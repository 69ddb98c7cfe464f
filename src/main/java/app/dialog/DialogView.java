/*
 * Builds and runs a modal dialog: a dimmed backdrop, a box with a title, a body text, a row of
 * buttons and a close button. The constructor sizes the box from the body text, lays out the
 * buttons under the texts, and registers buttons and close button with an Actor for key and mouse
 * focus. Each frame updateLogic grows the close button's scale and ticks an optional auto-close
 * timer. Pressing a button plays a sound and fades it out. Releasing on the close button, or
 * confirming on it, dismisses the dialog through a platform callback. dispose releases everything
 * and guards against running twice at once.
 */
package app.dialog;

import app.core.ObjectList;
import app.debug.DebugManager;
import app.mission.Actor;
import app.mission.PlaybackControl;
import app.mission.RewardPopup;
import app.options.DialogOption;
import app.shop.InsufficientCredits;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.WrappedTextBox;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class DialogView extends CanvasObject {
    /**
     * The dialog width is the subMessage's measured text width clamped to 80% to 90% of
     * screenWidth. With 1000, it ranges from 800 to 900.
     */
    public final int MIN_DIALOG_WIDTH = ((int) (GameManager.screenWidth * 0.8f));
    public final int MAX_DIALOG_WIDTH = ((int) (GameManager.screenWidth * 0.9f));

    /**
     * Button size and spacing set the centred row layout in createButtons.
     */
    public final int BUTTON_HEIGHT = 70;
    public final int BUTTON_WIDTH = 180;
    public final int BUTTON_SPACING = 50;
    public final int TITLE_Y_OFFSET = 40;
    public final int BUTTON_Y_OFFSET = 50;
    public final int BUTTON_BOTTOM_OFFSET = 40;
    public final int ROW_TOP_MARGIN = 40;
    public final float MESSAGE_TEXT_WIDTH_FACTOR = 0.85f;
    public final int TEXT_LINE_SPACING = 8;
    public final float TITLE_FONT_SCALE = 1.5f;
    public final float MESSAGE_FONT_SCALE = 1.2f;
    /**
     * Used as the lerp factor that sets how fast fadeProgress grows.
     */
    private static final float CLOSE_ANIM_SPEED = 0.09f;

    /**
     * Drives closeButton.scaleX; starts at 0 and grows in updateLogic.
     */
    public float fadeProgress = 0.0f;
    public boolean disposing = false;

    public boolean skipAdd; // If true, won't auto-register with game canvas
    /** Set on a dialog that the screen behind it waits on (LevelNode's out-of-energy dialog); nothing in the tree reads it back. */
    public boolean pausesGame;
    /** Set on a dialog meant to stay while its screen changes (LevelButton's low power warning); nothing in the tree reads it back. */
    public boolean persistent;
    public CountdownTimer closeTimer; // Closes the dialog when it runs out, if set
    public DialogOption[] options;
    public String[] texts;        // Raw text labels
    public String[] args;         // Callback arguments
    /**
     * One entry per label, in label order, so index i matches texts[i] and, when built from
     * options, options[i].
     */
    public RewardPopup[] buttons; // Interactive buttons
    public Color boxColor;
    public NinePatchDrawable boxDrawable;
    public NinePatchDrawable buttonDrawable;
    public NinePatchDrawable greenButtonDrawable;
    public WrappedTextBox titleText, bodyText;
    public FrameSprite closeButton;

    public int boxWidth;   // Width of the popup
    public int boxHeight;  // Height of the popup

    public Actor actor;
    public PlaybackControl playback;

    public DialogView(int platformType, String message, String subMessage, String[] buttonLabels, String[] callbackArgs, boolean[] buttonColors) {


        this.platformType = platformType;
        texts = buttonLabels;
        args = callbackArgs;

        boxColor = new Color(1f, 1f, 1f, 1f);
        boxDrawable = DialogAssets.boxDrawable;
        buttonDrawable = DialogAssets.buttonDrawable;
        greenButtonDrawable = DialogAssets.greenButtonDrawable;


        // The body text's measured width decides the box width within the clamp range.
        boxWidth = ((int) GeometryUtils.clamp(MIN_DIALOG_WIDTH, MAX_DIALOG_WIDTH, DialogAssets.owner.getTextWidth(subMessage)));
        int textWrappedWidth = boxWidth;


        titleText = new WrappedTextBox(DialogAssets.owner, textWrappedWidth, message, 1, 4, TITLE_FONT_SCALE, 5, null, null);
        // The body wraps at 85% of the box width; with a box of 800 that is 680.
        bodyText = new WrappedTextBox(DialogAssets.owner, ((int) (boxWidth * MESSAGE_TEXT_WIDTH_FACTOR)), subMessage, 1, 4, MESSAGE_FONT_SCALE, 8, null, null);

        // The section is 50 + 60 + 40 = 150. With a title 40 high and a body 100 high, boxHeight
        // is 40 + 50 + 40 + 100 + 150 = 380.
        int buttonSectionHeight = BUTTON_Y_OFFSET + 60 + BUTTON_BOTTOM_OFFSET;
        boxHeight = TITLE_Y_OFFSET + BUTTON_Y_OFFSET + titleText.height + bodyText.height + buttonSectionHeight;

        // Must come after the texts and boxHeight are set, because the button row's y position
        // reads titleText.height, bodyText.height and boxHeight.
        createButtons(buttonLabels, buttonColors);

        // Anchored near the box's top right corner: with screenWidth 1000, boxWidth 800 and a
        // close image 64 wide, x is 500 + 400 - 41.6 = 858.4.
        closeButton = FrameSprite.createFromBitmap(444, GameManager.screenWidth / 2 + boxWidth / 2 - DialogAssets.closeImage.getWidth() * 0.65f, GameManager.screenHeight / 2 - boxHeight / 2 + DialogAssets.closeImage.getHeight() * 0.60f, DialogAssets.closeImage);
        // Starts inactive; showAgain builds a new one that is active.
        closeButton.active = false;

        actor = new Actor();
        // Captured before the buttons are handed to the actor; removeFromScreen later removes this
        // same object.
        playback = actor.getFocused();
        actor.setButtons(this.buttons);
        actor.addButton(closeButton);


    }

    public DialogView(int platformType, String message, String subMessage, boolean skipAdd, DialogOption[] options) {
        // Button labels come from the options; callback args and colour flags are null, so every
        // button uses the plain drawable. options and skipAdd are set only after the buttons are
        // built.
        this(platformType, message, subMessage, extractTexts(options), null, null);
        this.options = options;
        this.skipAdd = skipAdd;
    }

    /**
     * Copies each option's text in order; an empty array gives an empty label array.
     */
    public static String[] extractTexts(DialogOption[] options) {
        int len = options.length;
        String[] texts = new String[len];
        for (int i = 0; i < len; i++) {
            texts[i] = options[i].text;
        }
        return texts;
    }

    @Override
    public void onCreate() {
        // With skipAdd set, the dialog never registers itself with the canvas and must be added by
        // its owner.
        if (skipAdd) return;

        if (GameManager.currentCanvas != null) {

            GameManager.currentCanvas.addEntityIfAllowed(this);
        }
    }

    @Override
    public void renderSprites(PolygonSpriteBatch brush, float dt) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch brush) {
        // Draw semi-transparent background overlay
        int overlayMargin = 150;
        // The dark rectangle reaches 150 beyond the top and bottom edges; with screenHeight 600 it
        // spans y from -150 to 750.
        Bitmap.drawRect(brush, 0, -overlayMargin, GameManager.screenWidth, GameManager.screenHeight + 2 * overlayMargin, 0, 0, 0, 130);

        // Draw dialog background
        boxColor.a = 1.0f;
        boxDrawable.tint(boxColor).draw(brush,
                GameManager.screenWidth / 2 - boxWidth / 2,
                GameManager.screenHeight / 2 - boxHeight / 2,
                boxWidth, boxHeight);

        // Draw message and subtext
        titleText.draw(brush,
                GameManager.screenWidth / 2,
                GameManager.screenHeight / 2.0f - boxHeight / 2.0f + TITLE_Y_OFFSET + titleText.height / 2.0f,
                1.0f, 255, 201, 14, 255);

        // The body sits below the title with BUTTON_Y_OFFSET as the gap, centred on half its own
        // height.
        bodyText.draw(brush,
                GameManager.screenWidth / 2,
                GameManager.screenHeight / 2.0f - boxHeight / 2.0f + TITLE_Y_OFFSET + titleText.height + BUTTON_Y_OFFSET + bodyText.height / 2.0f,
                1.0f, 255, 255, 255, 255);

        // Draw all buttons
        for (RewardPopup button : buttons) {
            button.draw(brush);
        }

        if (DebugManager.collisionsAndPaths) {
            Bitmap.drawRect(brush,
                    GameManager.screenWidth / 2 - boxWidth / 2,
                    GameManager.screenHeight / 2 - boxHeight / 2,
                    boxWidth, boxHeight, 195, 0, 195, 150);

            Bitmap.drawTextRed(brush, "DialogBoxView", GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2);
        }
        if (closeButton != null) closeButton.draw(brush);
        if (closeTimer != null) {
            // The shown count is getDurationSeconds minus getWholeSeconds, cut to an int, placed
            // 38% of boxHeight below the screen centre; with boxHeight 380 that is 144.4 below.
            DialogAssets.owner.drawRounded("Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds()) + " seconds", brush, GameManager.screenWidth * 0.5f - DialogAssets.owner.getTextWidth("Close in: " + (closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds()) + "seconds") / 2, GameManager.screenHeight * 0.5f + boxHeight * 0.38f);
        }

        if (actor != null) actor.paint(brush);

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTouchDown(int x, int y, int pid) {
    }

    @Override
    public void onTouchUp(int x, int y, int pid) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pid) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void updateLogic() {

        // Grows only while below 1 by a step from lerp over fixed arguments, so the last step can
        // carry it slightly past 1.
        if (fadeProgress < 1.0f) {
            fadeProgress += GeometryUtils.lerp(0, 0.95f, CLOSE_ANIM_SPEED);
        }

        if (closeButton != null) {
            closeButton.scaleX = fadeProgress;
        }
        if (closeTimer != null) {
            // Stopped before closing so the expired timer does not trigger close again on a later
            // frame.
            if (closeTimer.tick()) {
                closeTimer.stop();
                close();
            }
        }

        if (actor != null) actor.update();
    }

    @Override
    public void onAnalyticsEvent(int eventType, String eventData) {
    }

    @Override
    public void onCommand(int commandType, int eventType, String[] data) {
    }

    @Override
    public boolean onKeyPressed(int keyCode) {

        // Keys are passed to the actor for focus movement; the return value is always false.
        if (actor != null) {
            actor.keyDown(keyCode);
        }
        return false;
    }

    @Override
    public boolean onKeyReleased(int keyCode) {

        if (actor != null) {
            // The actor sees the release before focus is checked, so the check uses focus as
            // updated by this key.
            actor.keyUp(keyCode);
            // Confirm key on the close button dismisses the dialog
            if (keyCode == Actor.KEY_SELECT && actor.getFocused() == closeButton) {
                dismiss();
            }
        }

        return false;
    }

    @Override
    public void onMouseMove(int x, int y) {
    }

    @Override
    public void onMouseDown(int x, int y) {
    }

    @Override
    public void onMouseUp(int x, int y) {
    }

    @Override
    public void onMouseMoved(int x, int y) {

        if (actor != null) {
            actor.onMouseMoved(x, y);
        }
    }

    @Override
    public boolean onPointerPressed(int pid, int x, int y) {
        // Only the first button hit is handled: it plays sound 157, starts its fade out and
        // consumes the press.
        for (RewardPopup button : buttons) {
            if (button.target.hitTest(x, y)) {
                GameEvents.playSoundSimple(157, false);
                button.startFadeOut();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onPointerReleased(int pid, int x, int y) {
        // The close button is tested first. A hit on any other button consumes the release but
        // triggers nothing more here.
        if (closeButton != null && closeButton.hitTest(x, y)) {
            dismiss();
            return true;
        }

        for (RewardPopup button : buttons) {
            if (button.target.hitTest(x, y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
    }

    public final void createButtons(String[] labels, boolean[] colorFlags) {
        buttons = new RewardPopup[labels.length];

        for (int i = 0; i < labels.length; i++) {

            // With two labels, the row is 2 * 180 + 50 = 410 wide. With screenWidth 1000 the first
            // button starts at 500 - 205 = 295, centre 385, and the second starts 230 later,
            // centre 615.
            int totalWidth = labels.length * BUTTON_WIDTH + (labels.length - 1) * BUTTON_SPACING;

            int xStart = GameManager.screenWidth / 2 - totalWidth / 2 + i * (BUTTON_WIDTH + BUTTON_SPACING);
            int xOffset = BUTTON_WIDTH / 2;
            // The row starts right under the body text; yOffset adds 40 + 35 = 75 to reach the
            // button centre.
            int yStart = GameManager.screenHeight / 2 - boxHeight / 2 + TITLE_Y_OFFSET + titleText.height + BUTTON_Y_OFFSET + bodyText.height;
            int yOffset = ROW_TOP_MARGIN + BUTTON_HEIGHT / 2;

            NinePatchDrawable selectedDrawable = buttonDrawable;
            // When colorFlags is given it needs at least one entry per label; a true flag picks
            // the green drawable.
            if (colorFlags != null && colorFlags[i]) {
                selectedDrawable = greenButtonDrawable;
            }

            buttons[i] = new RewardPopup(
                    i,
                    labels[i],
                    FrameSprite.createText(i, labels[i], xStart + xOffset, yStart + yOffset, BUTTON_WIDTH, BUTTON_HEIGHT),
                    selectedDrawable,
                    this
            );
        }
    }


    public void showAgain() {
        // Rebuilds the close button at the same spot as the constructor, this time active, and
        // registers all buttons with the actor again.
        closeButton = FrameSprite.createFromBitmap(444, GameManager.screenWidth / 2 + boxWidth / 2 - DialogAssets.closeImage.getWidth() * 0.65f, GameManager.screenHeight / 2 - boxHeight / 2 + DialogAssets.closeImage.getHeight() * 0.60f, DialogAssets.closeImage);
        closeButton.active = true;
        if (actor != null) {
            actor.setButtons(this.buttons);
            actor.addButton(closeButton);
        }
    }

    public void close() {
        dismiss(); // Alias for dismiss
    }

    public void dismiss() {
        // Sends the dialog's platformType, the code -111 and the callback args to the platform
        // layer before removing the focus target.
        GameGDX.instance.forwardCallback(platformType, -111, args);

        GameManager.currentCanvas.addEntityIfAllowed(this);
        removeFromScreen();

        // For this dialog id, args must hold at least one element, since its first entry is logged
        // with the click.
        if (platformType == GameConstants.insufficientCreditsDialogId) {
            InsufficientCredits.logClick(args[0], "close");
        }
    }

    public void removeFromScreen() {
        // Removes the actor's focus element captured at construction, and only while a canvas
        // exists.
        if (GameManager.currentCanvas != null) actor.removeButton(playback);
    }

    public boolean isOpen() {
        // Same test as BlankScreen.isOpen: true without a canvas, or when any entity shares this
        // platformType.
        if (GameManager.currentCanvas == null) return true;

        ObjectList entities = GameManager.currentCanvas.getEntities();
        for (int i = 0; i < entities.size(); i++) {
            CanvasObject entity = (CanvasObject) entities.get(i);
            if (entity.platformType == this.platformType) {
                return true;
            }
        }

        return false;
    }

    public void openIfClosed() {
        if (!isOpen()) {
            // Adds this dialog only when isOpen is false, which also means a canvas exists.
            GameManager.currentCanvas.addEntity(this);
        }
    }

    @Override
    public void dispose() {
        // The flag is cleared at the end, so a later call runs the teardown again.
        if (disposing) return; // avoid recursive dispose

        disposing = true;

        if (closeButton != null) closeButton.dispose();
        closeButton = null;

        texts = null;
        args = null;
        buttons = null;

        buttonDrawable = null;
        greenButtonDrawable = null;
        boxDrawable = null;

        if (titleText != null) titleText.dispose();
        titleText = null;

        if (bodyText != null) bodyText.dispose();
        bodyText = null;

        boxColor = null;
        if (closeTimer != null) closeTimer.clearFlag();
        closeTimer = null;

        if (actor != null) {
            actor.dispose();
        }

        actor = null;


        disposing = false;
    }
}
