package com.taltavik.gamemanager;

/**
 * A view laid over the current GameView (a dialog, a popup, a blank cover). GameManager hands
 * input, updates and drawing to the entities of the current view, and input to the topmost one
 * only; the events a plain GameView has no use for do nothing here unless a subclass takes them.
 */
public abstract class CanvasObject extends GameView {

    /**
     * Swipes are ignored unless a subclass overrides this.
     */
    public void onSwipe(int x, int y) {
    }

    /** @return true when the key was used */
    public boolean onKeyPressed(int keyCode) {
        // By default no key is used.
        return false;
    }

    /** @return true when the key was used */
    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    public void onMouseMoved(int x, int y) {
    }

    /** @return true when the press was used, so that nothing below sees it */
    public boolean onPointerPressed(int pointer, int x, int y) {
        return false;
    }

    /** @return true when the release was used, so that nothing below sees it */
    public boolean onPointerReleased(int pointer, int x, int y) {
        return false;
    }

    /**
     * Holds nothing here; a subclass frees its own resources.
     */
    public void dispose() {
    }
}
