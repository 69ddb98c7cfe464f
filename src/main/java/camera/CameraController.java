package camera;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;

/**
 * The camera's view as the rest of the game asks for it: its edges, size and centre in world
 * units, the entity it follows, and whether it may move. The view itself is GameContext.bounds,
 * which the active CameraNode moves; before any node is active the view is the screen at the
 * origin.
 */
public class CameraController {
    /** Set where the device lets the camera follow the player. */
    public static boolean followTarget = true;
    private static boolean locked;
    private static boolean enabled = true;

    private static Rect view() {
        Rect bounds = GameContext.bounds;
        if (bounds == null) bounds = new Rect(0, 0, GameManager.pendingCount, GameManager.pendingValue);
        return bounds;
    }

    public static float getLeft() {
        return view().getLeft();
    }

    public static float getTop() {
        return view().getTop();
    }

    public static float getRight() {
        return view().getRight();
    }

    public static float getBottom() {
        return view().getBottom();
    }

    public static float getWidth() {
        return view().getWidth();
    }

    public static float getHeight() {
        return view().getHeight();
    }

    public static float getCenterX() {
        return view().getCenterX();
    }

    public static float getCenterY() {
        return view().getCenterY();
    }

    /** The camera's position: the view's top-left corner. */
    public static float getPositionX() {
        return getLeft();
    }

    public static float getPositionY() {
        return getTop();
    }

    public static float getViewWidth() {
        return getWidth();
    }

    public static float getViewHeight() {
        return getHeight();
    }

    /** Copies the view into the rectangle. */
    public static void getViewBounds(Rect out) {
        out.set(view());
    }

    /** Cuts the rectangle to the level's map bounds. */
    public static void clampToLevel(Rect rect) {
        LevelManager level = LevelManager.getInstance();
        if (level == null || level.mapBounds == null) return;
        Rect map = level.mapBounds;
        rect.left = Math.max(rect.left, map.left);
        rect.top = Math.max(rect.top, map.top);
        rect.right = Math.min(rect.right, map.right);
        rect.bottom = Math.min(rect.bottom, map.bottom);
    }

    public static void setTarget(GameEntity target) {
        GameContext.target = target;
    }

    public static GameEntity getTarget() {
        return GameContext.target;
    }

    public static CameraNode getCurrentNode() {
        return GameContext.activeNode;
    }

    public static boolean isInitialized() {
        return GameContext.bounds != null;
    }

    public static boolean isReady() {
        return GameContext.bounds != null && GameContext.target != null;
    }

    /** True while the active node eases the view toward a new place. */
    public static boolean isMoving() {
        return GameContext.activeNode != null && GameContext.activeNode.moving;
    }

    public static boolean isFrozen() {
        return GameContext.isPaused();
    }

    public static void lock() {
        locked = true;
    }

    public static void unlock() {
        locked = false;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Moves the view one frame: the active node follows its target unless the camera is held. */
    public static void update() {
        if (!enabled || locked || GameContext.activeNode == null || GameContext.target == null) return;
        GameContext.activeNode.update();
    }

    /** Forgets the level's camera: no node, no view, no target. */
    public static void reset() {
        GameContext.activeNode = null;
        GameContext.activeConfig = null;
        GameContext.bounds = null;
        GameContext.targetBounds = null;
        GameContext.target = null;
        locked = false;
        enabled = true;
    }
}
