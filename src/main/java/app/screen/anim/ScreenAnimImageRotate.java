/*
 * Draws a head image that spins and scales about the screen centre, with four black rectangles
 * covering everything around it. State 0 shrinks the image while turning it until its scale drops
 * below 0.000001, then state 1 holds it at that size. Only a setState(2) call from outside the
 * class makes it grow while turning the other way, until scale reaches 6.5 and state 3 begins.
 * tick updates the state, image position and borders each frame, and draw only paints them.
 */
package app.screen.anim;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;
import app.debug.DebugManager;

public class ScreenAnimImageRotate extends ScreenAnim {

    public Bitmap image;
    public float imageX ;
    public float imageY;
    public float originX;
    public float originY;
    public float scale ;
    public float baseScale;
    public float scaleStep ;
    public float rotation;
    public float rotationSpeed ;
    /**
     * Static, so an instance entering state 1 starts from the rotation that the last ticked
     * instance reached.
     */
    public static float lastRotation;
    public static float lastScale;
    public Rect topBorder;
    public Rect bottomBorder;
    public Rect leftBorder;
    public Rect rightBorder;
    public int alpha ;
    public boolean disposing = false;

    public ScreenAnimImageRotate() {
        // init runs load, and with it setState(0), before the assignments below, so the scale and
        // rotation set here replace the ones load left.
        super.init();
        scaleStep = 0.032f;
        rotationSpeed = 2.8f;
        scale = 0.0f;
        rotation = 0.0f;
        state = 0;
    }


    @Override
    public void dispose() {
        // disposing guards against re-entry while each resource is released and its field is
        // cleared.
        if(disposing)return;
        disposing = true;
        if(image != null)
            image.dispose();
        image = null;

        if(topBorder != null)
            topBorder.dispose();
        topBorder = null;
        if(bottomBorder != null)
            bottomBorder.dispose();
        bottomBorder = null;
        if(leftBorder != null)
            leftBorder.dispose();
        leftBorder = null;
        if(rightBorder != null)
            rightBorder.dispose();
        rightBorder = null;


        super.dispose();
        disposing = false;
    }

    @Override
    public void unload() {
        // Only drops the reference; dispose is what releases the image.
        image = null;
        DebugManager.log("DISPOSED ScreenAnimImageRotate");
    }

    @Override
    public void load() {
        image = new Bitmap("Images/GUI/playerDieScreen/head.png");
        setState(0);

        // These starting rectangles use the scale from setState(0) and the current imageX and
        // imageY; tick replaces them every frame.
        float actualHeight = image.getHeight() * scale;
        float actualWidth = image.getWidth() * scale;
        topBorder = new Rect(-10.0f, -10.0f, GameManager.screenWidth + 20, imageY+10);
        bottomBorder = new Rect(-10.0f, imageY + actualHeight - 20, GameManager.screenWidth + 10, GameManager.screenHeight - actualHeight - imageY + 10);
        leftBorder = new Rect(-10.0f, imageY - 20, imageX + 10, actualHeight + 10);
        rightBorder = new Rect(imageX + actualWidth - 20, imageY - 20, GameManager.screenWidth - actualWidth - imageX + 10, actualHeight + 10);
        closed = false;
    }
    public static void resetStatics(){

    }
    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // Each border is filled black at the current alpha, then the image is drawn on top,
        // rotated and scaled about its centre origin.
        Bitmap.fillRect(spriteBatch, topBorder.getX(), topBorder.getY(), topBorder.getWidth(), topBorder.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(spriteBatch, bottomBorder.getX(), bottomBorder.getY(), bottomBorder.getWidth(), bottomBorder.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(spriteBatch, leftBorder.getX(), leftBorder.getY(), leftBorder.getWidth(), leftBorder.getHeight(), 0, 0, 0, alpha);
        Bitmap.fillRect(spriteBatch, rightBorder.getX(), rightBorder.getY(), rightBorder.getWidth(), rightBorder.getHeight(), 0, 0, 0, alpha);


        Bitmap.drawBitmapTinted(spriteBatch, image, imageX, imageY, originX, originY, rotation, scale, scale, 255, 255, 255, 255);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state)
        {
            case 0:
                // Entering state 0 restores fully opaque borders and a scale of 2.
                rotation = 0.0f;
                scale = baseScale = 2.0f;
                alpha = 255;
                break;
            case 1:
                // State 1 keeps the image at a near-zero scale and carries on from the static last
                // rotation.
                scale = 0.000001f;
                rotation = lastRotation;
                break;
        }
    }



    @Override
    public void tick() {
        int state = getState();
        switch (state)
        {
            case 0:
                // Each tick adds rotationSpeed and subtracts scaleStep; from scale 2.0 with a step
                // of 0.032, it takes 63 ticks to drop below the threshold.
                rotation+=rotationSpeed;
                scale -= scaleStep;
                if(scale < 0.000001f)
                    setState(1);
                break;

            case 2:
                rotation-=rotationSpeed;
                scale += scaleStep;
                // The step grows by 0.003 after each tick, so growth speeds up: 0.032, then 0.035,
                // then 0.038.
                scaleStep += 0.003f;
                if(scale >= 6.5f)
                    setState(3);
                break;
        }
        alpha = alpha > 255? 255 : alpha;

        // actualX and actualY are the top-left of the scaled image centred on screen, while imageX
        // and imageY centre the unscaled image, whose centre origin keeps rotation and scaling
        // about the screen centre.
        float actualHeight = image.getHeight() * scale;
        float actualWidth = image.getWidth() * scale;
        imageX = GameManager.screenWidth/2 - image.getWidth()/2;
        imageY = GameManager.screenHeight/2 - image.getHeight()/2;
        float actualX = GameManager.screenWidth/2 - actualWidth/2;
        float actualY = GameManager.screenHeight/2 - actualHeight/2;
        // Each border overlaps the scaled image by padding, a quarter of its scaled width but at
        // least 20. Example: a 100-wide image at scale 0.5 gives 12.5, raised to 20; on an
        // 800-wide screen actualX is 375, so the left border is 395 wide.
        float padding = image.getWidth() * 0.25f * scale;
        if(padding < 20)padding = 20.0f;
        originX = image.getWidth()/2;
        originY = image.getHeight()/2;


        topBorder.set(-10.0f, -10.0f, GameManager.screenWidth + 20, actualY + padding);
        bottomBorder.set(-10.0f, actualY + actualHeight - padding, GameManager.screenWidth + 10, GameManager.screenHeight - actualHeight - actualY + padding + 10);
        leftBorder.set(-10.0f, actualY - 20, actualX + padding, actualHeight + 20);
        rightBorder.set(actualX + actualWidth - padding, actualY - 20, GameManager.screenWidth - actualWidth - actualX + padding + 10, actualHeight+20);

        // Saved to the statics so that the next entry into state 1 can read them.
        lastRotation = rotation;
        lastScale = scale;
    }
}
