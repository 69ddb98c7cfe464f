/*
 * Shows one timed message near screen center that fades out: the constructor records the start
 * time and a position scaled by 0.8, and each draw renders at the current alpha, then lowers it
 * toward zero until the duration passes.
 */
package floatingtext;

import app.cloud.CloudPrefs;
import app.util.PerfTrace;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class FloatingText {
    public String text;
    public int duration;
    public long startTime;

    public int x;
    public int y;

    public int alpha;

    public FloatingText(String text, int duration) {
        this.text = text;
        this.duration = duration;
        startTime = PerfTrace.now();

        this.x = (int) ((CloudPrefs.getScreenWidth() / 2) - (Bitmap.getStringWidth(text) / 2) * 0.8f);
        this.y = (int) ((CloudPrefs.getScreenHeight() / 2f) - (Bitmap.getFontHeight() * 2) * 0.8f);

        alpha = 255;
    }

    // Returns true once the text has expired; otherwise draws it and fades it out
    public boolean draw(PolygonSpriteBatch ga, int i) {
        long elapsedTime = PerfTrace.now() - startTime;

        // The comparison is strict, so when elapsed equals duration the text still draws once
        // more.
        if (elapsedTime > duration)
            return true;

        Bitmap.drawTextBox(ga, text, x, y - (Bitmap.getFontHeight() * i) * 0.8f, 255, 100, 0, alpha, 0.8f, 0, 0, 0);

        // This runs after drawing, so each frame uses the previous frame's alpha; with duration
        // 1000 and 250 elapsed it gives (1 - 0.25) * 255 = 191.
        alpha = (int) ((1 - (float) (elapsedTime) / duration) * 255);

        return false;
    }
}
