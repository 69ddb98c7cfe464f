/*
 * Builds and owns the world and UI orthographic cameras and their viewports, and drives zoom,
 * sideways panning and two shake effects on the world camera. The viewport types are chosen once,
 * from the device's height-to-width ratio. Zoom requests go through setZoom. It either sets the
 * camera zoom directly or, while a CameraShaker shake runs, hands the scale to the shaker, which
 * then sets the zoom each frame through applyZoom. update is the per-frame step: it refreshes the
 * world camera, then lets ShakeEffect and CameraShaker move it.
 */
package com.taltavik.gamemanager;

import app.debug.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class CameraManager {
    public OrthographicCamera worldCamera, uiCamera;
    public final float defaultScale = 1f;
    public Viewport worldViewport;
    public Viewport uiViewport;


    public final float aspect135 = 1.35f;
    public final float aspect233 = 2.33f;
    public final float aspect217 = 2.17f;
    public final float aspect211 = 2.11f;
    public final float aspect2 = 2.00f;
    public final float aspect178 = 1.78f;
    public final float aspect167 = 1.67f;
    public final float aspect15 = 1.50f;
    public final float aspect133 = 1.33f;
    public final float aspect125 = 1.25f;

    public CameraManager()
    {
        // setToOrtho(true) makes y grow downward. The near and far planes set after the first
        // update(false) only reach the matrices at the next update call.
        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        worldCamera.setToOrtho(true);
        worldCamera.update(false);
        worldCamera.near = -1000.0f;
        worldCamera.far = 1000.0f;

        uiCamera  = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);

        // Height divided by width. For example, a screen 1080 wide and 2400 high gives about 2.22,
        // which falls in the 2.11 to 2.33 branch below.
        float currentScreenAspectRatio = (float) Gdx.app.getGraphics().getHeight()/(float) Gdx.app.getGraphics().getWidth();

        DebugManager.logInternal(
                "*** Device Screen Metrics ***\n" +
                "Width: " + Gdx.app.getGraphics().getWidth() + "\n" +
                "Height: " + Gdx.app.getGraphics().getHeight() + "\n" +
                "Aspect Ratio: " + currentScreenAspectRatio + "\n" +
                "*** Device Screen Metrics ***",(short) 1);

        // Below 1.5, both viewports get the same minimum and maximum size, so the world cannot be
        // extended and leftover screen space is letterboxed.
        if (currentScreenAspectRatio < aspect15)    //  narrower than 3:2
        {
            worldViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * defaultScale, GameManager.screenHeight,  worldCamera);
            uiViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * defaultScale, GameManager.screenHeight,  uiCamera);
        }

        else if(currentScreenAspectRatio > aspect233)   //  21:9
        {
            System.out.println("currentScreenAspectRatio > ASPECT_RATIO_21x9");
            // Above 2.33, the world is stretched to fill the screen regardless of aspect. The UI
            // keeps its width and may grow up to 1.35 times screenHeight in height before
            // letterboxing.
            worldViewport   = new ScalingViewport(Scaling.stretch, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            uiViewport      = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * aspect135, uiCamera);
        }
        else if(currentScreenAspectRatio >= aspect211 )  //  19:9
        {
            System.out.println("currentScreenAspectRatio >= ASPECT_RATIO_19x9");
            // Same pair of viewports as the branch above, for ratios from 2.11 up to 2.33.
            worldViewport   = new ScalingViewport(Scaling.stretch, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            uiViewport      = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * aspect135, uiCamera);
        }
        else if (currentScreenAspectRatio > aspect178 )  //   16:9
        {
            System.out.println("currentScreenAspectRatio > ASPECT_RATIO_16x9");
            // Same pair again, for ratios above 1.78 and below 2.11.
            worldViewport   = new ScalingViewport(Scaling.stretch, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            uiViewport      = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * aspect135, uiCamera);

        }
        else
        {
            // Ratios from 1.5 up to 1.78 land here. stretchX scales the width to the screen width
            // and leaves the height at screenHeight, for both cameras.
            worldViewport   = new ScalingViewport(Scaling.stretchX, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            uiViewport      = new ScalingViewport(Scaling.stretchX, GameManager.screenWidth, GameManager.screenHeight, uiCamera);
        }

        // Centres both cameras, so the virtual screen from 0 to screenWidth and 0 to screenHeight
        // fills the view at zoom 1.
        worldCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0f);
        uiCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0f);
        shaker = new ShakeEffect();
        cameraShake = new CameraShaker();
    }
    public boolean cameraLocked = false;
    /**
     * Last scale passed to setZoom. It starts at 1, matching the camera's default zoom, so
     * setZoom(1f) does nothing at start.
     */
    public float scale = 1f;
    /** The camera fade that LoadingScreen2 resets to 0 (none) before a level; nothing draws it. */
    public int fade;

    public void setFade(int fade) {
        this.fade = fade;
    }

    public float getScale() {
        return scale;
    }

    public static void prepare()
    {

    }

    public final void setScale(float s) {
        scale = s;

    }

    /**
     * A repeated value returns early. For example, newScale 2 gives zoom 0.5, which shows the
     * world at twice its size.
     */
    public void setZoom(float newScale)
    {
        if(newScale == this.getScale())
        {
            return;
        }

        setScale(newScale);

        // During a shake only the shaker's scale changes, because CameraShaker.applyShake
        // overwrites the zoom every frame with the bone scale times this scale.
        if(CameraShaker.isShaking)
            cameraShake.setScale(newScale);
        else
        {
            worldCamera.zoom = 1f/newScale;
            worldCamera.update(false);
        }
    }

    public float lastCameraX = 0f;
    /**
     * Moves by the difference from the previous call, in the opposite direction. With lastCameraX
     * 10 and posX 30, the camera moves by -20. Because lastCameraX starts at 0, the first call
     * moves by -posX.
     */
    public void panCamera(float posX)
    {
        // Moves the camera sideways by the change in position, relative to the previous call.
        float diffX = lastCameraX - posX;
        lastCameraX = posX;

        worldCamera.translate(diffX, 0f, 0f);
        worldCamera.update(false);
    }

    /**
     * Sets the zoom without storing scale or checking for a running shake. This is the path
     * CameraShaker uses every frame.
     */
    public void applyZoom(float newScale)
    {
        worldCamera.zoom = 1f/newScale;
        worldCamera.update(false);
    }


    public void onCameraEvent(int camX, float camY, int camOffset) {
    }

    public ShakeEffect shaker;
    public CameraShaker cameraShake;
    public void drawShake(PolygonSpriteBatch gl) {
        cameraShake.render(gl);
    }

    /**
     * eventHash picks the shake animation and its priority, and eventCount is how many times it
     * plays. A count of 0 makes the running shake end when its current play completes.
     */
    public void playShake(int eventHash, int eventCount, String entityName)
    {
        cameraShake.startShake(eventHash, eventCount, worldCamera, getScale(), entityName);
    }

    /**
     * Offsets applied after this refresh, by a shaker that does not update the camera itself,
     * enter the matrices at the next update or zoom change.
     */
    public void update() {
        worldCamera.update(false);
        shaker.applyShake(worldCamera);
        cameraShake.applyShake(worldCamera);
    }


}
