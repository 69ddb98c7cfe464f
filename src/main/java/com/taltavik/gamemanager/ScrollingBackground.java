/*
 * Draws one bitmap as a background that scrolls vertically. It is enlarged by the inverse of the
 * camera scale, and a second copy is added above or below so the area next to it stays covered.
 * scroll moves y, and draw puts y back to 0 once a full scaled height has passed, so the offset
 * wraps.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class ScrollingBackground {

    public Bitmap image;
    public boolean flipped = false;
    public int width, height, x, y;

    public ScrollingBackground(String filename) {
        this.image = new Bitmap(filename);
        updateSize();
    }

    public ScrollingBackground(Bitmap s) {
        this.image = s;
        updateSize();
    }

    public final void updateSize() {
        this.width = image.getWidth();
        this.height = image.getHeight();
        // x is put back to 0 each time the size is read again.
        this.x = 0;
    }

    public void draw(PolygonSpriteBatch g) {
        // With a camera scale of 0.5, scale is 2. For height 100 the first copy is shifted by
        // -(200 - 100)/2 = -50, which keeps the enlarged image centred on its unscaled place.
        float scale = 1.0f / GameManager.s_cameraManager.getScale();
        com.taltavik.platform.Bitmap.drawBitmapFloat(g, image, x, y - (int) (scale * height - height) / 2, (int) (image.getWidth() / 2), 0, 0, scale, scale);
        // a second copy below or above keeps the screen covered while scrolling
        if ((y + height) < GameManager.screenHeight) {
            // This copy sits one scaled height after the first.
            com.taltavik.platform.Bitmap.drawBitmapFloat(g, image, x, y - (int) (scale * height - height) / 2 + (int) (scale * height), (int) (image.getWidth() / 2), 0, 0, scale, scale);

            if (y + height * scale <= 0) {
                y = 0;
            }
        } else if (y > 0) {

            com.taltavik.platform.Bitmap.drawBitmapFloat(g, image, x, y - (int) (scale * height - height) / 2 - (int) (scale * height), (int) (image.getWidth() / 2), 0, 0, scale, scale);
            if (y >= height * scale) {
                y = 0;
            }
        }

    }

    /**
     * Adds to y without limit; draw wraps the value back to 0 later.
     */
    public void scroll(int yamount) {
        y += yamount;
        x = 0;
    }

}
