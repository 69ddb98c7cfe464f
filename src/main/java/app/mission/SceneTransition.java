package app.mission;

import app.core.ObjectMap;
import com.taltavik.gamemanager.GameManager;

/**
 * The history of view changes: each started view remembers the view it was entered from, so
 * "lastView" can go back, and the last started view is the next scene to load.
 */
public final class SceneTransition {
    /**
     * View id (Integer) to the id of the view it was entered from.
     */
    public static ObjectMap pendingScenes = new ObjectMap();
    /**
     * -999 means no scene has been started yet.
     */
    public static int nextScene = -999;

    private SceneTransition() {
    }

    public static void start(int fromId, int toId) {
        // Restarting the current view keeps the view it came from, so going back never leads to
        // itself.
        if (fromId != toId)
            pendingScenes.put(toId, fromId);
        nextScene = toId;
    }

    public static int getNextScene() {
        return nextScene;
    }

    /**
     * The view the current one was entered from; -999 when there is none.
     */
    public static int getPreviousLevelId() {
        // The current canvas's platformType must be the same view id that start was given.
        Object previous = pendingScenes.get(GameManager.currentCanvas.platformType);
        // Values are Integer, boxed when start stores them.
        return previous == null ? -999 : (Integer) previous;
    }

    public static void reset() {
        // This is a new map rather than a clear, so a held reference to the old map keeps its
        // entries.
        pendingScenes = new ObjectMap();
        nextScene = -999;
    }
}
