package app.screens;

import app.controls.InputManager;
import app.core.PlatformService;
import app.gameobjects.DroneSpawner;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AirStrikeActivator;
import com.taltavik.newgameproject.AirStrikeScene;
import com.taltavik.newgameproject.GameEvents;

/**
 * Screen shown during the drone scene. It pauses game sounds and closes itself on input once the
 * scene's animation has played its minimum loops and loops on with no end (loop count -1).
 */
public class DroneOverlay extends GameScreen {

    public static AirStrikeActivator droneEffect;
    public static AirStrikeScene droneSkeleton;

    public boolean isDisposing = false;

    public DroneOverlay(int id, GameView gameView) {
        super(id, gameView);
    }

    /**
     * Deallocates both shared scene objects. clearAssets only drops the references.
     */
    public static void disposeAssets() {

        if (droneEffect != null)
            droneEffect._deallocateClass();
        droneEffect = null;

        if (droneSkeleton != null)
            droneSkeleton._deallocateClass();
        droneSkeleton = null;

    }

    public static void clearAssets(){
        // Drops the references without deallocating them
        droneEffect = null;
        droneSkeleton = null;
    }

    /**
     * Disposes all resources.
     */
    @Override
    public void dispose() {
        // Guards against re-entry. The flag is reset so a later dispose runs again.
        if(isDisposing) return;
        isDisposing =true;

        super.dispose();

        isDisposing = false;
    }

    @Override
    public void load() {
        InputManager.focusAll();
        // Sounds stay paused while the overlay is up and resume in unload.
        GameEvents.pauseAllSounds();
    }


    @Override
    public void unload() {
        InputManager.focusAll();
        GameEvents.resumeAllSounds();
        // Leaving the "drone" scene grants the machine gun drone upgrade, but only if its level is
        // still 0.
        if (droneSkeleton.sceneAnimationId == PlatformService.hashString("drone") && DroneSpawner.getCount("machineGunDrone", null) == 0) { // activate drone
            DroneSpawner.spawnMachineGunDrone(1, true, null);
        }
    }


    @Override
    public void onPause() {

    }


    @Override
    public void onTouch(int key_Touch) {

        // Input is ignored until the animation loops with no end (loop count -1, set in frame once
        // the scene's minimum loops are played). Then event 12 is sent and the overlay closes.
        if (droneSkeleton.animation.frame == -1) {
            droneSkeleton.onExternalEvent(12, null);
            GameplayView.setScreen(null);
        }
    }


    @Override
    public void setState(int key_Touch) {

    }


    @Override
    public void update3() {

    }


    @Override
    public void paint2(PolygonSpriteBatch polyBatch) {

        LevelManager.getInstance().paintWorld(polyBatch);
        // Drawn after the world and in this order, so the scene layers over the level. Both
        // statics must be set before this screen is painted or updated.
        droneEffect.paint(polyBatch,LevelManager.getInstance().cameraPosition);
        droneSkeleton.paint(polyBatch,LevelManager.getInstance().cameraPosition);


    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polyBatch) {

    }


    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }


    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (droneSkeleton.animation.frame == -1) {
            droneSkeleton.onExternalEvent(12, null);
            GameplayView.setScreen(null);
            InputManager.focusAll();
        }
    }


    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }


    @Override
    public void start() {
        droneEffect.update();
        droneSkeleton.update();
    }

    @Override
    public void onMessage2(String message) {

    }


    @Override
    public void onCommand(int commandId, int value, String[] params) {

    }
}
