package transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * Fades the screen to black (state 0 until fully covered, then 1) and back (state 2 until clear,
 * then 3).
 */
public class DefaultTransition extends Transition {
    /** Alpha change per frame, out of 255. */
    public static final int STEP = 15;
    public int alpha;

    @Override
    public void setState(int state) {
        super.setState(state);
        if (state == 0) {
            alpha = 0;
        }
    }

    @Override
    public void update() {
        if (state == 0) {
            alpha = Math.min(255, alpha + STEP);
            if (alpha == 255) {
                state = 1;
            }
        } else if (state == 2) {
            alpha = Math.max(0, alpha - STEP);
            if (alpha == 0) {
                state = 3;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        if (alpha > 0) {
            Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        }
    }
}
