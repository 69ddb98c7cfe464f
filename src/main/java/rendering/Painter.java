package rendering;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;

/**
 * Draws for entities that have no picture of their own (CameraSwitchController).
 */
public class Painter {
    /**
     * Draws nothing, so entities that rely on it stay invisible.
     */
    public static void paint(PolygonSpriteBatch batch, Vector22 camera) {
    }
}
