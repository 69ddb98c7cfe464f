/*
 * A splash view that paints an image centred over a white backdrop and, after about 180 updates,
 * starts level 500 once GameConfigManager reports that its config is loaded. On desktop the
 * constructor marks the config as already loaded, shortens splashDurationMs and sets
 * SplashScreen.splashHeld. Remote config updates are forwarded to GameConfigManager.instance.
 * sendGameViewEvent logs a GameView analytics event with the installation id and the coin count.
 * onResume may request a music fade, then marks rendering as ready.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.RenderState;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.base.Analytics;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.menu.SplashScreen;
import app.data.PropertyBag;
import utils.AppInfo;

public class SplashScreenView extends GameView implements SkeletonListener, RemoteConfigListener {
    /**
     * Static, so the desktop constructor's 2000 also applies to any later instance.
     */
    public static int splashDurationMs = 10000;

    /**
     * Captured when the instance is created.
     */
    public long startTime = PlatformService.currentTimeMillis();
    public int frameCounter;
    public Bitmap splashImage;

    public SplashScreenView() {
        super("ViewSplashModified");
        DebugManager.log("hey5");
        // Set before the bitmap is created, so the splash image loads with no packing.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        splashImage = new Bitmap("Images/GUI/splashScreen.png");


        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            GameConfigManager.configLoaded = true;
            splashDurationMs = 2000;
            SplashScreen.splashHeld = true;
        }
    }

    public static void initialize() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch batch3D) {

    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        // Bitmap.pixel is drawn from minus half a screen at twice the screen size in full white,
        // so the backdrop covers the whole screen behind the image.
        Bitmap.drawBitmapTinted(spriteBatch, Bitmap.pixel, -GameManager.screenWidth * 0.5f, -GameManager.screenHeight * 0.5f, 0, 0, 0, GameManager.screenWidth * 2, GameManager.screenHeight * 2, 255, 255, 255, 255);
        // The image is centred with integer math. Example: a screen 1920 wide and an image 1000
        // wide give x = 960 - 500 = 460.
        Bitmap.drawBitmapAtInts(spriteBatch, splashImage, GameManager.screenWidth / 2 - splashImage.getWidth() / 2, GameManager.screenHeight / 2 - splashImage.getHeight() / 2, 255, 255, 255, 255);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void updateLogic() {

        // 180 updates is three seconds at 60 updates a second. After that, startLevel is called on
        // every update for as long as configLoaded is true.
        if (frameCounter < 60 * 3) {
            frameCounter++;
        } else {
            if (GameConfigManager.configLoaded) {
                GameConfigManager.startLevel(500);
            }
        }
    }

    @Override
    public void onAnalyticsEvent(int type, String id) {

    }

    @Override
    public void onCommand(int source, int type, String[] params) {

    }

    @Override
    public void sendGameViewEvent(String viewName, String loadingType) {
        // Any failure while building or logging the event is printed and swallowed, so a failed
        // analytics call does not interrupt the view.
        try {
            PropertyBag eventData = new PropertyBag();
            eventData.put("ViewName", viewName);

            eventData.put("ScreenName", loadingType);

            String i_id = AppInfo.getInstallationId();

            eventData.put("installation_id", i_id);
            // The coin count is sent as a string.
            eventData.put("currency", GameProgress.getCoins() + "");

            Analytics.logEvent("GameView", eventData, false);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState state) {
        GameConfigManager.instance.onRemoteConfigUpdated(state);
    }

    @Override
    public void clearEntities() {

    }

    @Override
    public void onEnterState(String stateName) {

    }

    @Override
    public void onExitState(String stateName) {

    }

    @Override
    public void onResume() {

        // The default music fade is requested only once the player no longer needs setup.
        if (!PlayerProgress.needsSetup) {
            MusicManager.requestDefaultFade();
        }

        // Entities are cleared and static setup is run before rendering is marked ready.
        clearEntities();
        initialize();
        RenderState.readyToRender = true;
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
    public void animationEventOfSkeleton(int AnimatedGameObjectID, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int AnimatedGameObjectID, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int AnimatedGameObjectID) {

    }
}
