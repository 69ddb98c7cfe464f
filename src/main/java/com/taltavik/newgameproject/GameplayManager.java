package com.taltavik.newgameproject;

import app.mission.PlaybackControl;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Content of GameplayTutorial: the items its key navigation moves between and the one it returns
 * the focus to. Nothing in the tree gives it items or drawing, so it holds none.
 */
public class GameplayManager {
    public static PlaybackControl[] navigationItems;
    public static PlaybackControl defaultItem;

    public boolean hidden;

    public static void init() {
        navigationItems = new PlaybackControl[0];
        defaultItem = null;
    }

    public void show() {
        hidden = false;
    }

    public void hide() {
        hidden = true;
    }

    public void paint(PolygonSpriteBatch batch) {
    }

    public void onPressed(int x, int y) {
    }

    public void onReleased(int x, int y) {
    }

    public void dispose() {
    }

    public void destroy() {
    }
}
