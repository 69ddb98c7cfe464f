/*
 * Debug overlay that, while the module is active and relationsEnabled is set, asks every level
 * entity to draw its relations and every Switch_v2 to draw its connections, both offset by the
 * level camera position, then draws a colour legend. relationsEnabled is static and driven by
 * onActivate and onDeactivate; every other callback is empty apart from the re-entry guard in
 * clearEntities.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

public class RelationsOverlay extends DebugModule {
    public static RelationsOverlay instance = null;
    /**
     * Static, so it is shared by every instance; the constructor, onActivate and onDeactivate are
     * the writers here.
     */
    public static boolean relationsEnabled = false;
    public boolean disposing = false;

    public RelationsOverlay() {
        // A newly built overlay starts with relations hidden until onActivate runs.
        relationsEnabled = false;
    }

    public static RelationsOverlay getInstance() {
        if (instance == null) {
            instance = new RelationsOverlay();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float alpha) {
        if (!active)
            return;
        // The level and its entity list are checked for null each frame, so the overlay draws
        // nothing while either is missing.
        if (relationsEnabled && LevelManager.getInstance() != null && LevelManager.getInstance().allEntities != null) {
            GameEntity blankEntity;
            for (int i = 0; i < LevelManager.getInstance().allEntities.size(); i++) {
                // Every entry is cast to GameEntity, so the list must hold only GameEntity objects
                // or the cast throws ClassCastException.
                blankEntity = (GameEntity) LevelManager.getInstance().allEntities.get(i);
                blankEntity.showRelations(spriteBatch, LevelManager.getInstance().cameraPosition);
                // Switches draw both their generic relations above and their connections here.
                if (blankEntity instanceof Switch_v2) {
                    ((Switch_v2) blankEntity).paintConnections(spriteBatch,
                            LevelManager.getInstance().cameraPosition);
                }
            }
            // Legend positions are fractions of screenWidth and screenHeight. With 800 and 480,
            // "Child" sits at (480, 14.4) and "Parent" at (576, 14.4); "Switch" and "Actor" share
            // those x values at y 48.
            float d = GameManager.screenWidth * 0.6f;
            float d1 = GameManager.screenHeight * 0.03f;
            Bitmap.drawTextColored(spriteBatch, "Child", d ,
                    d1 , 255, 165, 0, 255);
            Bitmap.drawTextColored(spriteBatch, "Parent", GameManager.screenWidth * 0.72f,
                    GameManager.screenHeight * 0.03f, 0, 255, 0, 255);
            Bitmap.drawTextColored(spriteBatch, "Switch", GameManager.screenWidth * 0.6f,
                    GameManager.screenHeight * 0.10f, 0, 255, 255, 255);
            Bitmap.drawTextColored(spriteBatch, "Actor", GameManager.screenWidth * 0.72f,
                    GameManager.screenHeight * 0.10f, 0, 153, 255, 255);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        // do nothing
    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // do nothing
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // do nothing
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void updateLogic() {
        // do nothing
    }

    @Override
    public void clearEntities() {
        // If super.clearEntities re-enters this method, the disposing flag makes the nested call
        // return at once.
        if (disposing) return;
        disposing = true;
        super.clearEntities();
        disposing = false;
    }

    @Override
    public void onAnalyticsEvent(int eventId, String label) {
        // do nothing
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
        // do nothing
    }

    @Override
    public void onActivate(String label) {
        // Activation and deactivation only switch drawing on and off; the module's active flag is
        // still checked separately in renderSprites.
        relationsEnabled = true;
    }

    @Override
    public void onDeactivate(String label) {
        relationsEnabled = false;
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onMouseMove(int screenX, int screenY) {
        // do nothing
    }

    @Override
    public void onMouseDown(int button, int pointer) {
        // do nothing
    }

    @Override
    public void onMouseUp(int button, int pointer) {
        // do nothing
    }
}
