/*
 * Wraps a ClearScreen in a screen, forwarding lifecycle, animation callbacks, painting and touch
 * input to it. The constructor installs the shared transparent-screen bitmap, builds the delegate
 * and resets input. onEnter marks ClearScreen.shown and calls onShow, and onExit only calls
 * onHide. dispose releases the delegate once and clears the field.
 */
package app.mission;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.controls.InputManager;
import app.screens.ClearScreen;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.Bitmap;
import app.ui.ScreenBase;

public class ClearScreenTutorial extends ScreenBase {
    public ClearScreen clearScreen;
    public boolean deallocating = false;

    public ClearScreenTutorial(int id, String[] p, GameScreen c) {
        super(id, p, c);
        // The static bitmap is assigned before the ClearScreen is constructed and replaces any
        // bitmap stored there earlier.
        AnimationIds.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        clearScreen = new ClearScreen(id, owner);
        InputManager.reset(false);
    }

    @Override
    public void dispose()
    {
        // A nested dispose call made while this one is running returns at once. The flag is reset
        // at the end, so a later call runs again.
        if(deallocating) return;
        deallocating = true;

        if (clearScreen != null) {
            clearScreen.dispose();
        }
        clearScreen = null;
        super.dispose();
        deallocating = false;
    }

    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {
        clearScreen.onAnimationEvent(arg0, arg1, arg2);
    }

    @Override
    public void animationStateComplete(int arg0) {
        clearScreen.onAnimationStateComplete(arg0);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        ClearScreen.shown = true;
        clearScreen.onShow();
    }

    @Override
    public void onExit() {
        clearScreen.onHide();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        super.paint(spriteBatch);
        // The delegate paints after the base screen, so it is drawn on top of it.
        clearScreen.paint(spriteBatch);
    }

    @Override
    public void onDrag(int id, int x, int y) {
        clearScreen.onDragged(id, x, y);
    }

    @Override
    public void onPress(int id, int x, int y) {
        clearScreen.onPressed(id, x, y);
    }

    /**
     * Always returns false, whatever the delegate does with the release.
     */
    @Override
    public boolean onRelease(int id, int x, int y) {
        clearScreen.onReleased(id, x, y);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearScreen.onDestroy();
    }
}
