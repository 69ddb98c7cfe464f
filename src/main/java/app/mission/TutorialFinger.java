/*
 * Runs a step-by-step tutorial overlay over a list of named target entities. It dims the screen,
 * repaints the current target above the dimming, and draws a Spine finger and a text bubble beside
 * the target. Taps are passed to the target only when they land on it, and a hit release advances
 * stepIndex, which indexes both targetNames and messages. While hideRequested is set, it shows a
 * centred message panel with a collect button instead. The PlaybackControl methods return the
 * target's screen coordinates and size, and restart and release replay a press or release at those
 * coordinates.
 */
package app.mission;

import app.entities.SpineLoader;
import app.core.PlatformService;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.WrappedTextBox;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.store.ButtonEntity;
import app.store.WorldEntity;
import app.levelselect.LevelNode;

import java.io.IOException;
import com.taltavik.gamemanager.GameEntity;

public class TutorialFinger extends AnimatedGameObject implements PlaybackControl
{
    public String[] targetNames;
    public GameEntity target;
    public int stepIndex;
    public Bitmap textBase;
    public String[] messages;
    public Bitmap messageBase;
    public Bitmap collectButton;
    public Bitmap collectButtonPressed;
    public WrappedTextBox textBox;
    public WrappedTextBox messageTextBox;
    public FrameSprite collectButtonGroup;

    public boolean dimScreen = true;
    public SpriteFont font;
    public Vector22 arrowPos = new Vector22();
    public int arrowSide = 1;
    public Vector22 targetPosition;
    private Vector22 ownTargetPosition;
    public boolean deallocating = false;
    public boolean blinkPhase;
    public boolean hideRequested;
    /** Set when the tap of a tutorial step landed on its target (LevelNode); nothing in the tree reads it back. */
    public boolean consumed;

    public TutorialFinger(int zLayer, String[] targets, String[] messages, String[] highlightText, Color[] highlightColor)
    {
        super(zLayer);
        this.targetNames = targets;

        // Starts at the screen centre. ownTargetPosition keeps this object, so deallocation
        // disposes the vector this class created even after targetPosition has been pointed at a
        // target's own position.
        targetPosition = new Vector22(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        ownTargetPosition = targetPosition;
        textBase = new Bitmap("Images/GUI/tutorialFinger/textBase");
        messageBase = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");

        collectButton = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        collectButtonPressed = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");

        // Only the first target is resolved here, so targets must have at least one element. It is
        // laid out at once if found.
        target = (GameEntity) LevelManager.namedEntities.get(targets[0]);
        if (target != null) {
            layoutForTarget();
        }

        try {
            font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.messages = messages;
        animation = new SpineAnimation(this, new SpineLoader("Images/GUI/tutorialFinger",0.3f));
        animation.setAnimation(PlatformService.hashString("click"), true, 5);

        // The bubble text wraps at 60% of the textBase width, with line spacing of 20% of the
        // font's line height. For example, a 400-pixel base gives a 240-pixel text width.
        textBox = new WrappedTextBox(font, (int) (textBase.getWidth() * 0.6f), messages[0], 1, 4, 1, (int) (font.lineHeight * 0.2f), highlightText, highlightColor);
        messageTextBox = new WrappedTextBox(font, (int) (messageBase.getWidth() * 0.5f), "Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n" +
                " Let me show how you can buy new weapon and equip it for the battle.", 1, 4, 1.7f, (int) (font.lineHeight * 0.2f), highlightText, highlightColor);

        // Frame 0 is the normal button and frame 1 the pressed one. The group sits at 51% of
        // screen width and 75% of screen height.
        collectButtonGroup = FrameSprite.createFrames(222, (int) (GameManager.screenWidth * 0.51f), (int) (GameManager.screenHeight * 0.75f), new Bitmap[] {collectButton, collectButtonPressed});

        try {
            // Any exception from sending the GUI event is printed, and construction still
            // completes.
            LevelManager.getInstance().sendGuiEvent(8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawFinger(PolygonSpriteBatch spriteBatch)
    {
        // Pins the finger to a fixed screen fraction. On a 1280x720 screen it lands at (563.2,
        // 489.6).
        position.x = 0.44f * GameManager.screenWidth;
        position.y = 0.68f * GameManager.screenHeight;
        SpineSkeleton.drawSkeleton(spriteBatch, animation.renderer.skeleton);
    }

    public void nextStep()
    {
        // Steps do not advance while the overlay is hidden or the message panel is showing.
        if(hide || hideRequested)
            return;

        // Past the last name, target keeps the last entity and is laid out again. With three
        // targets, stepIndex goes from 2 to 3 and the target is unchanged.
        stepIndex++;
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
        if (target != null) {
            layoutForTarget();
        }
    }

    public void dismiss()
    {
        // With target null, the input handlers return early and paintOnGUI skips the finger and
        // bubble. The getters below resolve target again from stepIndex.
        hide = true;
        target = null;
    }

    public void onPressed(int id, int x, int y)
    {
        // In panel mode, a press inside the collect button only advances it to the pressed frame.
        if(hideRequested) {
            if(collectButtonGroup.hitTest(x, y))
                collectButtonGroup.advanceFrame();
            return;
        }
        if (target == null) return;

        // A ButtonEntity target receives the press only when the entity found under the point is
        // that target. Any other target type receives every press.
        if (target instanceof ButtonEntity) {
            if (LevelManager.getInstance() == null) return;
            ButtonEntity button = LevelManager.getInstance().findEntityAt(x, y);
            if (button != null && button.equals(target)) {
                target.onPressedEventForTutorial(id, x, y);
            }
        } else {
            target.onPressedEventForTutorial(id, x, y);
        }
    }

    public void onReleased(int id, int x, int y)
    {
        if(hideRequested) {
            // A release inside the collect button plays the sound and leaves panel mode. A release
            // elsewhere keeps the panel up.
            if(collectButtonGroup.hitTest(x, y)) {
                GameEvents.playSoundSimple(157, false);
                hideRequested = false;
            }
            return;
        }

        if (target == null) return;

        // A step advances only on a hit. ButtonEntity targets are hit-tested with findEntityAt on
        // screen coordinates, and LevelNode targets with containsPoint on the point converted to
        // world coordinates. Releases on other target types are ignored.
        if (target instanceof ButtonEntity) {
            ButtonEntity button = LevelManager.getInstance().findEntityAt(x, y);
            if (button != null && button.equals(target)) {
                target.onReleasedEventForTutorial(id, x, y);
                nextStep();
            }
        } else if (target instanceof LevelNode) {
            if (((LevelNode) target).containsPoint(GeometryUtils.toWorldX(x), GeometryUtils.toWorldY(y))) {
                target.onReleasedEventForTutorial(id, x, y);
                nextStep();
            }
        }
    }

    public void setStepIndex(int index) {
        // Changes the target without layout or unhiding; showStep does both. An index at or past
        // the end keeps the previous target.
        stepIndex = index;
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
    }

    public void showStep ()
    {
        // stepIndex is used unchecked, so it must be below targetNames.length. advanceAndShow
        // pre-increments, so it needs stepIndex + 1 below the length.
        target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        if (target != null) {
            layoutForTarget();
        }
        hide = false;
    }

    public void advanceAndShow() {
        target = (GameEntity) LevelManager.namedEntities.get(targetNames[++stepIndex]);
        if (target != null) {
            layoutForTarget();
        }
        hide = false;
    }

    // Places the text box next to the current target and shows the message for the current step
    public final void layoutForTarget()
    {
        // targetPosition now refers to the target's own position object. For a plain target with a
        // 200x100 textBase at camera (500, 300), arrowPos becomes (400, 250). update recomputes
        // arrowPos every frame.
        targetPosition = target.position;
        if (target instanceof LevelNode) {
            arrowPos.x = targetPosition.x - LevelManager.paintOffset.x;
            arrowPos.y = targetPosition.y - LevelManager.paintOffset.y - textBase.getHeight();
        } else if (target instanceof WorldEntity) {
            arrowPos.x = GeometryUtils.toCameraX(targetPosition.x);
            arrowPos.y = GeometryUtils.toCameraY(targetPosition.y);
        } else {
            arrowPos.y = GeometryUtils.toCameraY(targetPosition.y) - textBase.getHeight() / 2;
            arrowPos.x = GeometryUtils.toCameraX(targetPosition.x) - textBase.getWidth() / 2;
        }

        // The message index check keeps a step past the last message from reading out of range;
        // the old text stays.
        if (textBox != null && stepIndex < messages.length) {
            textBox.setText(messages[stepIndex]);
        }
    }

    @Override
    public void _deallocateClass()
    {
        // Re-entrant calls return at once. Each resource is disposed at most once and then nulled
        // before the superclass cleanup runs.
        if(deallocating) return;
        deallocating = true;

        if (textBase != null) {
            textBase.dispose();
        }
        textBase = null;

        if (messageBase != null) {
            messageBase.dispose();
        }
        messageBase = null;

        if (ownTargetPosition != null) {
            ownTargetPosition.dispose();
        }
        ownTargetPosition = null;
        targetPosition = null;

        // The current target entity belongs to the level, so only the reference is cleared.
        target = null;

        if (font != null) {
            font.dispose();
            font = null;
        }

        if(textBox != null) {
            textBox.dispose();
        }
        textBox = null;

        if(messageTextBox != null) {
            messageTextBox.dispose();
        }
        messageTextBox = null;

        if (arrowPos != null) {
            arrowPos.dispose();
        }
        arrowPos = null;

        if (collectButton != null) {
            collectButton.dispose();
        }
        collectButton = null;

        if (collectButtonPressed != null) {
            collectButtonPressed.dispose();
        }
        collectButtonPressed = null;

        if (collectButtonGroup != null) {
            collectButtonGroup.dispose();
        }
        collectButtonGroup = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int i) {
        // Each completion restarts the click animation, alternating its last argument between 5
        // and 3.
        if(blinkPhase)
            animation.setAnimation(PlatformService.hashString("click"), true, 5);
        else
            animation.setAnimation(PlatformService.hashString("click"), true, 3);
        blinkPhase = !blinkPhase;
    }

    @Override
    public void restart() {
        // Replays a press at the coordinates from getVolume and getProgress, which are the
        // target's screen point or the collect button's position.
        onPressed(0, (int) getVolume(), (int) getProgress());
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public float getSpeed() {
        // getSpeed and getTime report the target's height (bottom - top) and width (right - left),
        // unless the target is a PlaybackControl. Both re-resolve target from stepIndex, so
        // calling them after dismiss restores a non-null target.
        if(hideRequested) return collectButtonGroup.getSpeed();
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
        if (target == null)
            return 0;
        if(target instanceof PlaybackControl)
            return ((PlaybackControl)target).getSpeed();
        return target.bottom-target.top;
    }

    @Override
    public float getTime() {
        if(hideRequested) return collectButtonGroup.getTime();
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
        if (target == null)
            return 0;
        if(target instanceof PlaybackControl)
            return ((PlaybackControl)target).getTime();
        return target.right-target.left;
    }

    @Override
    public void setTime(float time) {

    }

    @Override
    public void setLooping(boolean value) {

    }

    @Override
    public float getDuration() {
        // Returns the z component of a ButtonEntity's position, and 0 for every other case.
        if(hideRequested) return 0;
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
        if (target == null)
            return 0;
        if(target instanceof ButtonEntity)
            return target.position.z;
        return 0;
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject)
    {
        return false;
    }

    @Override
    public void onGUIExternalEvent(int eventId) {
        super.onGUIExternalEvent(eventId);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 parentOffset)
    {
        // The world-layer pass draws the dark rectangle only when dimScreen is false. It is twice
        // the update rect in each dimension at alpha 200, and the target's world-layer highlight
        // is painted over it.
        if(!dimScreen) {
            Bitmap.drawPixelRect(spriteBatch, LevelManager.paintOffset.x, LevelManager.paintOffset.y, LevelManager.updateRect.getWidth() * 2, LevelManager.updateRect.getHeight() * 2, 0, 0, 0, 200);

            if (target != null) {
                try {
                    target.paintForTutorialGUIOnPaint(spriteBatch, parentOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        if(!hideRequested) {
            // Drawing order matters: the dim comes first, the target highlight is painted over it,
            // then the finger, the bubble and the text. The bubble is flipped horizontally by
            // arrowSide. The text starts at 17% of the bubble width when arrowSide is 1 and at 85%
            // otherwise, so +34 or +170 pixels for a 200-pixel base.
            this.animation.updatePosition();
            super.paintOnGUI(spriteBatch);
            if (dimScreen)
                Bitmap.drawRect(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            if (target != null) {
                try {
                    target.paintForTutorialGUI(spriteBatch, LevelManager.paintOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SpineSkeleton.drawSkeleton(spriteBatch, animation.renderer.skeleton);
                Bitmap.drawBitmapFloat(spriteBatch, textBase, arrowPos.x - textBase.getWidth() / 2, arrowPos.y - textBase.getHeight() / 2, textBase.getWidth(), textBase.getHeight() / 2, 0, arrowSide, 1);
                if (arrowSide == 1) {
                    textBox.draw(spriteBatch, arrowPos.x + textBase.getWidth() * 0.17f, arrowPos.y, 1, 255, 255, 255, 255);
                } else {
                    textBox.draw(spriteBatch, arrowPos.x + textBase.getWidth() * 0.85f, arrowPos.y, 1, 255, 255, 255, 255);
                }
            }
        } else {
            // Panel mode draws a full-screen dim, the message base centred on screen, its text and
            // the collect button.
            Bitmap.drawRect(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            Bitmap.drawBitmap(spriteBatch, messageBase, (GameManager.screenWidth / 2) - (messageBase.getWidth() / 2), (GameManager.screenHeight / 2) - (messageBase.getHeight() / 2));
            messageTextBox.draw(spriteBatch, (GameManager.screenWidth / 2) + (messageBase.getWidth() * 0.17f), GameManager.screenHeight / 2, 1, 255, 255, 255, 255);
            collectButtonGroup.draw(spriteBatch);
        }
    }

    @Override
    public void resetGameObject()
    {

    }

    @Override
    public float getProgress() {
        // The y coordinate comes from the collect button in panel mode and from its own
        // getProgress for a PlaybackControl target. A GUI entity gives its position minus the
        // paint offset, and a world entity its camera-space y.
        if(hideRequested) return collectButtonGroup.getY();
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
        if (target == null)
            return 0;
        if(target instanceof PlaybackControl)
            return ((PlaybackControl)target).getProgress();
        if(target.isGUIEntity) return target.position.y - LevelManager.paintOffset.y;
        return GeometryUtils.toCameraY(target.position.y);
    }

    @Override
    public boolean isPaused() {
        // The playback state is fixed: paused is always true, complete and playing are always
        // false, and setTime and setLooping ignore their input.
        return true;
    }

    @Override
    public void update()
    {
        if(target == null) return;

        // On platform type 526, arrowSide keeps its previous value unless a branch below sets it;
        // on every other platform it resets to 1 each frame.
        if (GameManager.currentCanvas.platformType != 526) {
            arrowSide = 1;
        }

        targetPosition = target.position;
        // For a LevelNode, the bubble flips to the left and the finger is placed at 30% and 62% of
        // the bubble's size from arrowPos.
        if(target instanceof LevelNode) {
            arrowSide = -1;
            arrowPos.x = GeometryUtils.toCameraX(targetPosition.x) - target.getTutorialWidthOffset();
            arrowPos.y = GeometryUtils.toCameraY(targetPosition.y) - target.getTutorialHeightOffset();
            position = new Vector22(arrowPos.x + textBase.getWidth() * 0.3f, arrowPos.y + textBase.getHeight() * 0.62f);
        } else {
            if(target.isGUIEntity) {
                arrowPos.x = targetPosition.x - target.getTutorialWidthOffset()- LevelManager.paintOffset.x - textBase.getWidth() / 2;
                arrowPos.y = targetPosition.y - target.getTutorialHeightOffset() - LevelManager.paintOffset.y - textBase.getHeight() / 2;
            } else {
                arrowPos.x = GeometryUtils.toCameraX(targetPosition.x);
                arrowPos.y = GeometryUtils.toCameraY(targetPosition.y);
            }
            // The finger normally sits 1.7 target heights below the target, so 85 pixels for a
            // 50-pixel-high target. A target whose name contains "GUI_MultiStateButton.009" gets
            // it 20 pixels to the right at the same height.
            if((target != null) && (target.name.contains("GUI_MultiStateButton.009")))
                position = new Vector22(targetPosition.x - LevelManager.paintOffset.x + 20, targetPosition.y - LevelManager.paintOffset.y + target.getHeightForTutorial() * 0);
            else
                position = new Vector22(targetPosition.x - LevelManager.paintOffset.x, targetPosition.y - LevelManager.paintOffset.y + target.getHeightForTutorial() * 1.7f);
        }

        // Two specific target names override the general arrow placement and side, after the
        // general placement has run.
        if(target != null && target.name != null && target.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")) {
            arrowPos.x = GeometryUtils.toCameraX(targetPosition.x) - target.getTutorialWidthOffset() + textBase.getWidth() * 0.2f;
            arrowPos.y -= textBase.getHeight() / 2;
            arrowSide = -1;
        }

        if(target != null && target.name != null && target.name.equalsIgnoreCase("upperPanel_GUI_Button.001")) {
            arrowPos.x = GeometryUtils.toCameraX(targetPosition.x) + textBase.getWidth() / 2;
            arrowPos.y += textBase.getHeight() * 1.5f ;
            arrowSide = 1;
        }
    }

    @Override
    public float getVolume() {
        if(hideRequested) return collectButtonGroup.getX();
        if (stepIndex < targetNames.length) {
            target = (GameEntity) LevelManager.namedEntities.get(targetNames[stepIndex]);
        }
        if (target == null)
            return 0;
        if(target instanceof PlaybackControl) {
            // A LevelNode's x is shifted 125 pixels left of the value it reports.
            if(target instanceof LevelNode) return ((PlaybackControl)target).getVolume() - 125;
            return ((PlaybackControl)target).getVolume();
        }
        if(target.isGUIEntity) return target.position.x - LevelManager.paintOffset.x;
        return GeometryUtils.toCameraX(target.position.x);
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void release() {
        // Replays a release at the target's coordinates, so a hit advances the tutorial to the
        // next step.
        onReleased(0, (int) getVolume(), (int) getProgress());
    }
}
