/*
 * Debug module for steering a temporary DebugCursor. Key code 159 toggles linking, which places
 * the cursor at the player, adds it to the level's entities and points the camera at it. While
 * linking, pressed and released codes are passed to DebugCursor as held keys, and code 160 or a
 * tap in the centre region cancels, moving the game world to the cursor. The static linking flag
 * and linkDraft are shared by every path, and touch releases are translated into four direction
 * codes.
 */
package app.debug;

import camera.CameraController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.core.ObjectIterator;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import com.taltavik.gamemanager.LevelManager;

public class LinkTool extends DebugModule {
    public static LinkTool instance = null;
    public static DebugCursor linkDraft;
    public static boolean linking = false;

    public boolean disposing = false;

    public static LinkTool getInstance() {
        if (instance == null) {
            instance = new LinkTool();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float alpha) {
        // does nothing
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        // does nothing
    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        // does nothing
    }

    @Override
    public void onDestroy() {
        // empty
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // does nothing
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // The cancel region also satisfies the last branch below, so onMouseDown(115) still runs,
        // but linking is already false and no key is marked held.
        if (linking && x > 350 && x < 450 && y > 200 && y < 280) {
            cancelLinking();
        }
        // screen regions act as direction keys
        if (x < 100 && y > 200 && y < 280){
            onMouseDown(116,1);
        }
        else if (x > 700 && y > 200 && y < 280){
            onMouseDown(117,1);
        }
        else if (x > 350 && x < 450 && y < 100){
            onMouseDown(114,1);
        }
        else if (x > 350 && x < 450 && y > 100){
            onMouseDown(115,1);
        }
    }
    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // Clears all four direction codes from DebugCursor's held keys while linking.
        onMouseUp(116,1);
        onMouseUp(117,1);
        onMouseUp(114,1);
        onMouseUp(115,1);
    }
    @Override
    public void onBackPressed() {
        // empty
    }

    @Override
    public void updateLogic() {
        // empty
    }

    /**
     * Undoes the setup done when linking began: removes the cursor from the level's entities and
     * returns the camera to the player; it does not touch the linking flag.
     */
    public final void finishLinking() {
        LevelManager.getInstance().allEntities.removeItem(linkDraft);
        CameraController.setTarget(GameplayView.gameWorld.getPlayer());
    }
    public final void cancelLinking() {
        // Needs linkDraft from when linking began. The world moves before the loop so every
        // object's animation and collision bounds are refreshed from the new position; each object
        // is cast to PlayerCharacter, so any other type throws ClassCastException.
        GameplayView.gameWorld.setPosition(linkDraft.position);
        linking = false;
        ObjectIterator it = GameplayView.gameWorld.getObjects().iterator();
        while (it.next()) {
            PlayerCharacter player = (PlayerCharacter) it.current();
            player.animation.updatePosition();
            player.collision.updateBounds();
        }
        finishLinking();
    }

    @Override
    public void clearEntities() {
        if (disposing) return;
        disposing = true;
        super.clearEntities();
        disposing = false;
    }


    @Override
    public void onAnalyticsEvent(int eventId, String label) {
        // does nothing
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
        // does nothing
    }


    @Override
    public void onActivate(String label) {
        // empty
    }

    @Override
    public void onDeactivate(String label) {
        // empty
    }

    @Override
    public void onResume() {
        // does nothing
    }

    @Override
    public void onMouseMove(int screenX, int screenY) {
        // does nothing
    }

    @Override
    public void onMouseDown(int keyCode, int pointer) {
        // toggle linking
        if (keyCode == 159) {
            linking = !linking;
            if (linking) {
                linkDraft = new DebugCursor(GameplayView.gameWorld.getPlayer().position.x, GameplayView.gameWorld.getPlayer().position.y);
                LevelManager.getInstance().allEntities.addItem(linkDraft);
                CameraController.setTarget(linkDraft);
            } else {
                finishLinking();
            }
        }
        //cancel the linking
        if (linking && keyCode == 160) {
            cancelLinking();
        }
        // Runs after the toggle, so the 159 press that starts linking is itself passed to
        // setKeyHeld.
        if (linking) {
            DebugCursor.setKeyHeld(keyCode);
        }
    }

    @Override
    public void onMouseUp(int button, int pointer) {
        if (linking) {
            DebugCursor.clearKeyHeld(button);
        }
    }
}
