package app.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.inputmapping.AG2Action;

public abstract class InputHandler {
    public static int currentInput;     // ID of the current active handler
    public static int previousInput;     // ID of the previously active handler
    public int id;              // Unique identifier for this handler
    public InputListener listener;      // Callback object to receive action events
    public ActionRepeater repeater; // Utility to simulate continuous input (e.g., holding keys or buttons)
    public boolean locked = false;

    /**
     * Every handler starts with a repeater bound to SHOOT; the repeater keeps a back-reference to
     * this handler and reads its listener on each fire and release.
     */
    public InputHandler() {
        this.repeater = new ActionRepeater(this, AG2Action.SHOOT); // Initialize repeater with default action

    }

    public static void reset() {
    }


    // Makes the given handler current and remembers the previous one
    public static void pushInput(int newHandlerID) {
        previousInput = currentInput;
        currentInput = newHandlerID;

    }

    // Sets the listener that will receive action callbacks
    public void setListener(InputListener listener) {

        this.listener = listener;
    }

    // Called before the handler is discarded or replaced
    public abstract void onEnter();

    // Called when a key is pressed
    abstract public void onKeyDown(int keyCode);

    // Called when a key is released
    abstract public void onKeyUp(int keyCode);

    // Renders any UI or input-related visuals
    abstract public void render(PolygonSpriteBatch brush);

    // Touch input events
    abstract public void onTouchDown(int x1, int y1, int pid);

    abstract public void onTouchUp(int x1, int y1, int pid);

    abstract public void onTouchDragged(int x1, int y1, int pid);

    // Called when the handler's active actions should be cancelled
    abstract public void onFocus();

    // Called regularly to update internal logic
    public abstract void update();

    /**
     * Final so every handler ticks its repeater before its own update; a repeater timeout can
     * therefore emit a release to the listener ahead of update() in the same frame.
     */
    public final void updateInput() {
        repeater.tick(); // Advance timer for continuous input
        update();        // Custom logic
    }


}
