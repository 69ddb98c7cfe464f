package app.debug;

import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * A short-lived green text label that fades out over its duration.
 */
public class FloatingText {

    public String text;
    public int x, y;
    public int duration, alpha;
    public long startTime;

    public FloatingText(String text, int duration) {
        this.text = text;
        this.duration = duration;
        this.startTime = PlatformService.currentTimeMillis();
        // The text is centred horizontally on half of screenWidth, with its width shrunk by the
        // same 0.9 text scale used when drawing.
        x = (int) (GameManager.screenWidth / 2 - (Bitmap.getStringWidth(text) / 2) * 0.9f);
        y = (int) (GameManager.screenHeight - (Bitmap.getFontHeight() * (2.5f) * 0.9f));
        alpha = 255;
    }

    /**
     * Draws the text at the given line index; returns true once its duration has passed.
     */
    public boolean drawFading(PolygonSpriteBatch pg, int index) {
        long now = PlatformService.currentTimeMillis();
        long elapsed = now - startTime;
        if (elapsed > duration) {
            return true;
        }
        // Each index shifts the text up by one scaled font height.
        Bitmap.drawTextBox(pg, text, x, y - Bitmap.getFontHeight() * (index) * (0.9f), 0, 255, 0, alpha, 0.9f, 0, 0, 0);
        // Alpha is computed after drawing, so each frame shows the previous frame's fade. A
        // duration of zero returns before dividing.
        alpha = (int) (255 * (1 - (float) elapsed / duration));
        return false;
    }
}
