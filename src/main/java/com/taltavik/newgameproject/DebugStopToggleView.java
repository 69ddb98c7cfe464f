/*
 * A debug screen with five text buttons, each one flipping one of the public static flags on this
 * class. The constructor lays the buttons out in a column and clears all five flags. Dragging a
 * pointer over a button advances that button's frame and toggles the flag that matches its text.
 * Any touch closes the screen through GameplayView.setScreen(null).
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import app.core.ObjectList;
import app.menu.GameplayView;

public class DebugStopToggleView extends GameScreen {

    /**
     * These flags are static, so they outlast this screen; the constructor resets them each time
     * the view is built.
     */
    public static boolean decoPolygonStopped;
    public static boolean animationUpdateStopped;
    public static boolean animationPaintStopped;
    public static boolean boneTransformStopped;
    public static boolean decoImageStopped;

    public ObjectList buttons;

    public DebugStopToggleView(int prevScreenId, GameView gameView) {
        super(prevScreenId, gameView);

        // All buttons sit at x 50, stacked 200 px apart from y 50 to y 850.
        buttons = new ObjectList();
        buttons.add(createButton("stopDecoImage",50,50));
        buttons.add(createButton("stopDecoPolygon",50,250));
        buttons.add(createButton("stopAnimationUpdate",50,450));
        buttons.add(createButton("stopBoneTransform",50,650));
        buttons.add(createButton("stopAnimationPaint",50,850));

        // Opening a new instance always starts with every flag off.
        boneTransformStopped = false;
        animationPaintStopped = false;
        animationUpdateStopped = false;
        decoPolygonStopped = false;
        decoImageStopped = false;
    }

    /**
     * Matching ignores case, and text with no match does nothing. The five button labels set in
     * the constructor are exactly these names.
     */
    public final void toggleFlag(String text) {
        if(text.equalsIgnoreCase("stopDecoImage")){
            decoImageStopped = !decoImageStopped;
        }
        else if(text.equalsIgnoreCase("stopDecoPolygon")){
            decoPolygonStopped = !decoPolygonStopped;
        }
        else if(text.equalsIgnoreCase("stopAnimationUpdate")){
            animationUpdateStopped = !animationUpdateStopped;
        }
        else if(text.equalsIgnoreCase("stopBoneTransform")){
            boneTransformStopped = !boneTransformStopped;
        }
        else if(text.equalsIgnoreCase("stopAnimationPaint")){
            animationPaintStopped = !animationPaintStopped;
        }
    }

    public FrameSprite createButton(String text, int tx, int ty){
        // Each button is its text's width, or one line's height, plus 10.
        int buttonWidth = 10 + Bitmap.font.getTextWidth(text);
        int buttonHeight = 10 + Bitmap.font.getLineHeight();
        return FrameSprite.createScaledText(screenId, text, tx, ty, buttonWidth, buttonHeight, 1.0f);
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
    public void onTouch(int touchId) {
        // Any touch closes the screen, whatever its position.
        GameplayView.setScreen(null);
    }

    @Override
    public void setState(int currentState) {

    }

    @Override
    public void update3() {

    }

    @Override
    public void paint2(PolygonSpriteBatch polygonsSA) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonsSA) {
        // Buttons are drawn only in the overlay pass; paint2 draws nothing.
        for(int i= 0; i < buttons.size(); i++){
            ((FrameSprite)buttons.get(i)).draw(polygonsSA);
        }
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        // Every drag event over a button flips its flag once, so a drag that sends several events
        // over one button flips it several times.
        for(int i= 0; i < buttons.size(); i++){
            if(((FrameSprite)buttons.get(i)).hitTest(x,y)){
                String text = ((FrameSprite)buttons.get(i)).text;
                ((FrameSprite)buttons.get(i)).advanceFrame();
                toggleFlag(text);
            }
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

    }

    @Override
    public void start() {

    }

    @Override
    public void onMessage2(String msg) {

    }

    @Override
    public void onCommand(int sender, int target, String[] params) {

    }
}
