package com.taltavik.newgameproject;

import app.screens.InfoPanelScreen;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import panels.PanelManager;

/**
 * A panel shown over the game by InfoPanelScreen. Its buttons take the keyboard and controller
 * focus while it is open; a release on it closes it, the only way to leave that screen. Nothing in
 * the tree gives it content, so it draws nothing of its own.
 */
public class InfoPanel {
    public HitGrid buttons;
    public boolean opened;

    public void open() {
        opened = true;
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch) {
    }

    public void onPointerReleased(int x, int y) {
        // The flag is cleared first. The manager's active panel is then dropped, and only after
        // that is the screen left, so nothing still points at a closed panel.
        opened = false;
        PanelManager.activePanel = null;
        InfoPanelScreen.exitScreen();
    }
}
