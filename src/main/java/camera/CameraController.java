package camera;

import app.core.ObjectList;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;

/**
 * The camera's view as the rest of the game asks for it: its edges, size and centre in world
 * units, the entity it follows, and whether it may move. The view itself is GameContext.bounds,
 * which the active CameraNode moves; before any node is active the view is the screen at the
 * origin.
 */
public class CameraController {
    /** Set where the device lets the camera follow the player. */
    public static boolean followTarget = true;
    /**
     * While set, update returns at once: the view, followers and listeners all stand still.
     */
    private static boolean locked;
    private static boolean enabled = true;
    /** The level's camera nodes, in the order the map made them. */
    private static ObjectList nodes = new ObjectList();
    private static ObjectList followers = new ObjectList();
    private static ObjectList listeners = new ObjectList();
    /** Camera rect corners read before the node that holds them. */
    private static ObjectList pendingRects = new ObjectList();
    private static final Vector22 probe = new Vector22();

    private static Rect view() {
        Rect bounds = GameContext.bounds;
        // The fallback is made anew on each call and never stored, so isInitialized stays false
        // until a node sets the bounds.
        if (bounds == null) bounds = new Rect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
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
        // update needs a target too; without one it does nothing even with a view.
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

    /** LoadingScreen2 sets it from whether a checkpoint left level scripts; the view runs either way, as a fresh level has none. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void addNode(CameraNode node) {
        nodes.add(node);
        // Walks backwards because removeAt shifts the later corners. Every waiting corner inside
        // the new node's area, edges included, is handed to it.
        for (int i = pendingRects.size() - 1; i >= 0; i--) {
            Vector22 corner = (Vector22) pendingRects.get(i);
            if (inArea(node, corner.x, corner.y)) {
                node.configData.camRect = corner;
                pendingRects.removeAt(i);
            }
        }
    }

    /** A camera rect's corner: it goes to the last node made whose area holds it, or waits for that node. */
    public static void addRect(Vector22 corner) {
        // findNodeAt tries the newest node first, so where areas overlap the last node made gets
        // the rect.
        CameraNode owner = findNodeAt(corner.x, corner.y);
        if (owner != null) owner.configData.camRect = corner;
        else pendingRects.add(corner);
    }

    private static boolean inArea(CameraNode node, float x, float y) {
        return x >= node.area.getLeft() && x <= node.area.getRight() && y >= node.area.getTop() && y <= node.area.getBottom();
    }

    /** The node of that id, null when the level has none. */
    public static CameraNode getNode(String id) {
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node = (CameraNode) nodes.get(i);
            // Nodes without an id are skipped. With duplicate ids the first node made is returned,
            // and a null id matches nothing.
            if (node.id != null && node.id.equals(id)) return node;
        }
        return null;
    }

    /** The last node made whose area holds the point, inclusive of its edges. */
    public static CameraNode findNodeAt(float x, float y) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            CameraNode node = (CameraNode) nodes.get(i);
            if (inArea(node, x, y)) return node;
        }
        return null;
    }

    public static void addFollower(CameraFollower follower) {
        // A listener added twice is still called once per update.
        if (!followers.contains(follower)) followers.add(follower);
    }

    public static void addListener(CameraListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Sounds take their volume from their distance to the view once there is one. */
    public static boolean isRelativeVolumeEnabled() {
        return isInitialized();
    }

    /** Shakes the world camera (times in milliseconds); a running shake goes on. */
    public static void shake(int durationMs, float amplitude, int intervalMs) {
        CameraShaker.shake(durationMs, amplitude, intervalMs, false);
    }

    /** Plays the shake animation whose hashed name is shakeId at the given priority; label tells the log who shook. */
    public static void addSpineEffect(int shakeId, int priority, String label) {
        if (GameManager.s_cameraManager == null) return;
        GameManager.s_cameraManager.playShake(shakeId, priority, label);
    }

    /**
     * Sets the world camera's zoom (LevelSelectLayer: the level's number). With now it is put on the
     * camera at once (entering the screen); otherwise CameraManager.setZoom hands it to a running
     * shake.
     */
    public static void setZoom(int zoom, boolean now) {
        if (GameManager.s_cameraManager == null) return;
        if (now) {
            GameManager.s_cameraManager.setScale(zoom);
            GameManager.s_cameraManager.applyZoom(zoom);
        } else {
            GameManager.s_cameraManager.setZoom(zoom);
        }
    }

    /**
     * Moves the view one frame. With no node in charge yet, the first node with a camera rect
     * holding the target takes over; then the node whose area the view or the target enters is switched to, the
     * active node follows its target unless the camera is held, and the followers and listeners
     * are told.
     */
    public static void update() {
        if (locked || GameContext.target == null) return;
        if (GameContext.activeNode == null) {
            // No node with a camera rect holds the target yet: nothing moves this frame, and the
            // search runs again on the next one.
            if (!activateFirstNode()) return;
        } else {
            checkNodes();
        }
        GameContext.activeNode.update();
        // The level draws from cameraPosition: it takes the view's top-left corner.
        if (LevelManager.getInstance() != null && LevelManager.getInstance().cameraPosition != null) LevelManager.getInstance().cameraPosition.set(getLeft(), getTop());
        for (int i = 0; i < followers.size(); i++) {
            ((CameraFollower) followers.get(i)).followCamera();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((CameraListener) listeners.get(i)).onCameraUpdate();
        }
    }

    private static boolean activateFirstNode() {
        Vector22 pos = GameContext.target.position;
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node = (CameraNode) nodes.get(i);
            // The first node must have a camera rect to start the view from (CameraNode.validate).
            if (node.configData.camRect != null && node.containsPoint(pos.x, pos.y)) {
                node.activate(null);
                GameContext.switchNode(node);
                // Needs the bounds that switchNode has just set up; cloning them before would fail
                // on null.
                GameContext.targetBounds = GameContext.bounds.clone();
                // Marked so checkNodes does not link to this node again while its trigger is still
                // inside it.
                node.visited = true;
                return true;
            }
        }
        return false;
    }

    /** A node is switched to once each time its trigger enters it; leaving it lets it trigger again. */
    private static void checkNodes() {
        Rect view = GameContext.bounds;
        Vector22 pos = GameContext.target.position;
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode node = (CameraNode) nodes.get(i);
            if (node == GameContext.activeNode) continue;
            // Edge modes: 2 left, 3 right, 4 top, 5 bottom edge of the view; 1 the target.
            switch (node.activateMode) {
                case 2: probe.set(view.getLeft(), view.getCenterY()); break;
                case 3: probe.set(view.getRight(), view.getCenterY()); break;
                case 4: probe.set(view.getCenterX(), view.getTop()); break;
                case 5: probe.set(view.getCenterX(), view.getBottom()); break;
                // Mode 1 and any mode not listed probe the target's position.
                default: probe.set(pos.x, pos.y);
            }
            if (node.overlaps(view, probe)) {
                // Links only on the frame the trigger enters; resetVisit on leaving lets the node
                // fire again later.
                if (!node.visited) node.linkTo(GameContext.activeNode);
            } else {
                node.resetVisit();
            }
        }
    }

    /** Debug drawing of the level's camera nodes. */
    public static void paint(PolygonSpriteBatch batch) {
        // Debug drawing appears only with top-level debug on and a node active.
        if (!DebugManager.topLevelDebug || GameContext.activeNode == null) return;
        LevelManager level = LevelManager.getInstance();
        if (level == null || level.cameraPosition == null) return;
        for (int i = 0; i < nodes.size(); i++) {
            ((CameraNode) nodes.get(i)).paint(batch, level.cameraPosition);
        }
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
        // Nodes are disposed before the list is cleared. Followers and listeners must register
        // again for the next level.
        for (int i = 0; i < nodes.size(); i++) {
            ((CameraNode) nodes.get(i)).dispose();
        }
        nodes.clear();
        pendingRects.clear();
        followers.clear();
        listeners.clear();
    }
}
