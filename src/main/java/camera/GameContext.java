package camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * The state the camera nodes share: the node in charge, its merged config, the view in world units
 * and where it is heading, and the entity the view follows. CameraController answers questions
 * about the view from it.
 */
public class GameContext {
    public static CameraNode activeNode;
    public static CameraConfig activeConfig;
    /** The view: left and top in world units, width and height the screen over the zoom. */
    public static Rect bounds;
    /**
     * Null until the first node takes over; reset clears it.
     */
    public static Rect targetBounds;
    public static GameEntity target;
    /** While set, a node eases toward its target rectangle's centre instead of the entity. */
    public static boolean focusOnTarget;
    public static boolean lockingEnabled = true;
    /**
     * CameraController.isFrozen reports this flag.
     */
    public static boolean paused;

    public static void switchNode(CameraNode node) {
        activeNode = node;
    }

    public static void disableNode(CameraNode node) {
        // Only the node in charge clears activeNode; any other node disabling itself leaves the
        // leader in place.
        if (activeNode == node) activeNode = null;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static CameraNode getCurrentNode() {
        return activeNode;
    }

    /**
     * Debug key pressed (DebugManager.onKeyDown, after its own shortcuts). No camera key is known
     * (the lock flip of key 169 is DebugManager's own), so the camera takes none.
     */
    public static void handleKeyInput(int key) {
    }

    /** Debug key released (DebugManager's key-up pass); the camera takes none, as handleKeyInput. */
    public static void handleMouseMove(int key) {
    }

    /** Debug drawing: a cross at the view's centre and the active node's anchor hint. */
    public static void drawCameraMarker(PolygonSpriteBatch batch, Vector22 cameraPosition) {
        // Nothing is drawn until a view exists and the level has a camera position.
        if (bounds == null || cameraPosition == null) return;
        // The cross marks the view's centre in world units; cameraPosition is passed on with it.
        Bitmap.drawCross(batch, bounds.getCenterX(), bounds.getCenterY(), cameraPosition);
        if (activeNode != null) activeNode.paintAnchorHint(batch);
    }
}
