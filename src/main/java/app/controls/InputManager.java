/*
 * Keeps a static map of input handlers by integer id and routes key, touch, render and update
 * calls to them. The static paused flag gates key dispatch, rendering and updating; focusHandler
 * sets it and resume clears it. The map is null until reset runs, and init does not build it.
 * reset fills the map with one PlayerInputHandler under key 1, which every touch event targets.
 * disposeAll tells each handler to leave, drops its listener and nulls the map. rebuildHandlers
 * swaps each handler for a fresh PlayerInputHandler that keeps the old listener.
 */
package app.controls;

import app.core.ObjectIterator;
import app.core.ObjectMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class InputManager {
    public boolean enabled = false;
    /**
     * Static and shared by all handlers: while true, key dispatch, renderAll and updateAll skip
     * every handler.
     */
    public static boolean paused;
    /**
     * Values are InputHandler objects under Integer ids; the map is null before reset and after
     * disposeAll, and most methods here read it without a null check.
     */
    public static ObjectMap handlers; // Map to store input handlers using Integer keys

    public static void init() {

    }

    public static void start() {
    }

    public static void stopAll() {
    }

    public static void pauseAll() {
    }

    /**
     * For each handler, calls onEnter and then clears its listener, so no callbacks reach the old
     * listener afterwards; the whole map is then dropped.
     */
    public static void disposeAll() {
        if (handlers == null) return;

        ObjectIterator it = handlers.keyIterator();
        while (it.next()) {
            Integer id = (Integer) it.current();
            InputHandler handler = (InputHandler) handlers.get(id);
            if (handler != null) {
                handler.onEnter();       // Notify handler to deactivate
                handler.setListener(null); // Remove any listener attached
            }
        }

        handlers = null; // Free memory
    }


    public static void reloadAll() {
    }

    public static void releaseAll() {
    }

    public static void loadAll() {
    }

    public static void saveAll() {
    }

    /**
     * onFocus runs only if the game was not already paused, but paused is set either way. A second
     * call before resume therefore does not cancel actions again.
     */
    public static void focusHandler(int handlerID) {
        InputHandler handler = (InputHandler) handlers.get(handlerID);

        if (handler != null && !paused) {
            handler.onFocus(); // Notify the handler it has focus
        }
        paused = true; // Indicate pause state
    }

    public static void resume() {
        paused = false;
    }

    public static void flushAll() {
    }


    /**
     * Order matters: dispose the old map, build a new one with a PlayerInputHandler under key 1,
     * rebuild it, then unpause. The rebuild replaces that handler with another one carrying its
     * listener, which is null here.
     */
    public static void reset(boolean saveHandler) {
        disposeAll();

        handlers = new ObjectMap();
        handlers.put(1, new PlayerInputHandler());
        rebuildHandlers();
        resume();
    }

    /**
     * A missing id returns quietly; a paused game drops the key press instead of queueing it.
     */
    public static void dispatchKeyDown(int keyCode, int handlerID) {
        // Find the handler that has this inputID and forward the key down event to it
        InputHandler handler = (InputHandler) handlers.get(handlerID);

        if (handler == null) return;

        if (!paused) {
            handler.onKeyDown(keyCode);
        }
    }

    public static void dispatchKeyUp(int keyCode, int handlerID) {
        // Dispatch key-up event to the specified handler
        InputHandler handler = (InputHandler) handlers.get(handlerID);

        if (handler == null) return;

        if (!paused) {
            handler.onKeyUp(keyCode);
        }
    }

    /**
     * Draws every handler in the map's iteration order, but only while unpaused.
     */
    public static void renderAll(PolygonSpriteBatch brush) {
        if (handlers == null || paused) return;

        ObjectIterator it = handlers.keyIterator();
        while (it.next()) {
            Integer key = (Integer) it.current();
            InputHandler handler = (InputHandler) handlers.get(key);
            handler.render(brush);
        }
    }


    /**
     * Each handler's updateInput first ticks its ActionRepeater and then runs the handler's own
     * update.
     */
    public static void updateAll() {
        if (handlers == null || paused) return;

        ObjectIterator it = handlers.keyIterator();
        while (it.next()) {
            Integer id = (Integer) it.current();
            InputHandler handler = (InputHandler) handlers.get(id);


            handler.updateInput();
        }
    }

    /**
     * The pointer index is passed on, but the handler is always the one under key 1.
     */
    public static void dispatchTouchDown(int screenX, int screenY, int pointer) {
        ((InputHandler) handlers.get(1)).onTouchDown(screenX, screenY, pointer);
    }

    public static void dispatchTouchUp(int screenX, int screenY, int pointer) {
        ((InputHandler) handlers.get(1)).onTouchUp(screenX, screenY, pointer);
    }

    public static void dispatchTouchDragged(int screenX, int screenY, int pointer) {
        ((InputHandler) handlers.get(1)).onTouchDragged(screenX, screenY, pointer);
    }


    /**
     * Same as the focus step of focusHandler but leaves paused untouched, so it can cancel a
     * handler's actions repeatedly.
     */
    public static void unfocus(int inputID) {
        InputHandler handler = (InputHandler) handlers.get(inputID);

        if (handler == null) return;

        if (!paused) {
            handler.onFocus();
        }
    }

    /**
     * Unlike unfocus, this ignores the paused flag.
     */
    public static void focusAll() {
        ObjectIterator it = handlers.keyIterator();
        while (it.next()) {
            Integer id = (Integer) it.current();
            InputHandler handler = (InputHandler) handlers.get(id);
            if (handler != null) {
                handler.onFocus();
            }
        }
    }

    /**
     * For each entry, the old handler cancels its actions (onFocus) and is told to leave
     * (onEnter). A new PlayerInputHandler then takes over its listener under the same key, so
     * every handler in the map ends up a PlayerInputHandler.
     */
    public static void rebuildHandlers() {

        ObjectIterator it = handlers.keyIterator();
        while (it.next()) {
            Integer id = (Integer) it.current();
            InputHandler old = (InputHandler) handlers.get(id);

            if (old != null) {
                old.onFocus();
                old.onEnter();
            }


            InputListener listener = old == null ? null : old.listener;
            InputHandler handler = new PlayerInputHandler();
            handler.setListener(listener);

            it.remove();
            handlers.put(id, handler);


        }
    }

    public static void clearAll() {
    }

    public static void lockAll() {
    }

    public static void unlockAll() {
    }

    /**
     * An absent id gets a new PlayerInputHandler holding the listener. That handler's own id field
     * stays 1 whatever key it is stored under.
     */
    public static void setListenerFor(InputListener listener, int handlerID) {

        InputHandler handler = (InputHandler) handlers.get(handlerID);

        if (handler == null) {
            handler = new PlayerInputHandler();
            handler.setListener(listener);
            handlers.put(handlerID, handler);
        } else {
            handler.setListener(listener);
        }

    }

    /**
     * Makes handler 1 current and moves the previous current id into previousInput.
     */
    public static void pushDefaultInput() {
        InputHandler.pushInput(1);
    }

    /** Whether the prompt to enter a ride on offer is shown, and the prompt to leave the ride. */
    public static boolean rideControlsShown, exitPromptShown;

    public static void showRideControls() {
        rideControlsShown = true;
    }

    public static void showExitPrompt() {
        exitPromptShown = true;
    }

    public static void hideExitPrompt() {
        exitPromptShown = false;
    }
}
