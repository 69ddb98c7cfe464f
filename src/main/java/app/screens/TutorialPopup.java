/*
 * Shows a tutorial hint popup: a Spine skeleton plays a one-shot "popUp" animation, and lists of
 * hint elements are drawn at the world position of its "shake" bone, so the hints move with the
 * animation. setPopup swaps in new hint lists and sets the player's hint actions. start advances
 * the current hints and the skeleton each frame, and paintOverlay draws them. The touch, pointer
 * and lifecycle callbacks do nothing.
 */
package app.screens;

import app.entities.SpineLoader;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.menu.GameplayView;
import camera.CameraController;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.ControllerHintView;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class TutorialPopup extends GameScreen {

    public float popupX = GameManager.screenWidth * 0.24f;
    public float popupY = GameManager.screenHeight * 0.88f;

    public SpineSkeleton popupAnimator;
    public Bone shakeBone;
    public ObjectList currentPopup = null;
    /**
     * Starts at 0, so a first setPopup call with id 0 is ignored.
     */
    public int popupId;
    public ObjectList nextPopup;

    public TutorialPopup(int id, GameView gameView) {
        super(id, gameView);

        popupAnimator = new SpineSkeleton(this, new SpineLoader("Images/GUI/GamePlayView/tutorialImages/anim", 0.49f));
        // Looked up once; paintOverlay reads this bone's world position every frame to offset the
        // hint elements.
        shakeBone = popupAnimator.skeleton.findBone("shake");
    }

    private void playPopupIntro() {
        popupAnimator.skeleton.setPosition(popupX, popupY);
        popupAnimator.setAnimationByNameLooped("popUp", false);
        // Applies the first frame at the new position so the skeleton is placed before the next
        // start call.
        popupAnimator.update();
    }

    public final void updatePopupItems(ObjectList visuals) {
        // Each element must be a ControllerHintView.HintElement or the cast throws, and unlike
        // drawPopupItems this does not accept a null list, so start checks for null first.
        ObjectIterator iterator = visuals.iterator();
        while (iterator.next()) ((ControllerHintView.HintElement) iterator.current()).update();
    }

    public final void drawPopupItems(PolygonSpriteBatch polyBatch, float offsetX, float offsetY, ObjectList visuals) {
        if (visuals != null) {
            ObjectIterator iterator = visuals.iterator();
            while (iterator.next())
                ((ControllerHintView.HintElement) iterator.current()).draw(polyBatch, offsetX, offsetY);
        }
    }

    public void setPopup(ObjectList visuals, ObjectList nextPopup, int id, AG2Action[] action) {
        // A call with the id already shown, or any call while the camera is moving, changes
        // nothing, so the caller must call again later.
        if (id != popupId && !CameraController.isMoving()) {
            GameplayView.gameWorld.getPlayer().setHintActions(action);

            currentPopup = visuals;
            this.nextPopup = nextPopup;
            popupId = id;

            // A null list clears the current popup without playing the intro, and start then stops
            // updating the skeleton.
            if (visuals != null) playPopupIntro();
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void unload() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTouch(int key_Touch) {
    }

    @Override
    public void setState(int key_Touch) {
    }

    @Override
    public void update3() {
    }

    @Override
    public void paint2(PolygonSpriteBatch polyBatch) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatch) {
        // Drawing is gated on nextPopup, not currentPopup, and once GameGDX.userInputReceived is
        // set the nextPopup items are drawn instead.
        if (nextPopup != null) {
            SpineSkeleton.drawSkeleton(polyBatch, popupAnimator.skeleton);
            float popupShakebonePointX = shakeBone.getWorldX();
            float popupShakebonePointY = shakeBone.getWorldY();
            if (GameGDX.userInputReceived) {
                drawPopupItems(polyBatch, popupShakebonePointX, popupShakebonePointY, nextPopup);
            } else drawPopupItems(polyBatch, popupShakebonePointX, popupShakebonePointY, currentPopup);
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void start() {
        if (currentPopup != null) {
            updatePopupItems(currentPopup);
            popupAnimator.update();
        }
    }

    @Override
    public void onMessage2(String message) {
    }

    @Override
    public void onCommand(int commandId, int value, String[] params) {
    }
}
