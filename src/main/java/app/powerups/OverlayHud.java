package app.powerups;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Overlay of the gameplay HUD (PowerUpManager.gameOverlay), drawn after the timer and wave huds.
 * Nothing in the tree says what it shows, so it holds no content and draws nothing.
 */
public class OverlayHud {

    /**
     * Empty, so draw and update change nothing however often they are called.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void update() {
    }
}
