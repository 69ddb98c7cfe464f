package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.taltavik.newgameproject.GameConfigManager;

import java.io.IOException;

/**
 * Captures the OpenGL framebuffer and saves it as a PNG file.
 * Running it writes the captured image without flipping.
 */
public class ScreenshotSaver implements Runnable {
    public String filePath;
    public Pixmap pixmap;

    public ScreenshotSaver(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reads back a region of the currently bound OpenGL framebuffer into the internal pixmap,
     * scaling it by the given factor.
     *
     * @param x      Left edge of the region in screen pixels.
     * @param y      Bottom edge of the region in screen pixels.
     * @param width  Width of the region to capture.
     * @param height Height of the region to capture.
     * @param scale  Scale factor to apply to the output pixel dimensions.
     */
    public void captureRegion(int x, int y, int width, int height, float scale) {
        // An alignment of 1 lets rows of any width be read back with no padding bytes.
        Gdx.gl.glPixelStorei(3333, 1); // GL_PACK_ALIGNMENT

        pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // GL_RGBA, GL_UNSIGNED_BYTE
        Gdx.gl.glReadPixels(x, y, width, height,
                6408, 5121, pixmap.getPixels());

        // Scaled sizes truncate: width 101 at a scale of 0.5 gives 50. A result of zero may fail
        // when the pixmap is created.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        Pixmap scaledPixmap = new Pixmap(scaledWidth, scaledHeight, Pixmap.Format.RGBA8888);
        scaledPixmap.drawPixmap(pixmap, 0, 0, width, height, 0, 0, scaledWidth, scaledHeight);

        // The unscaled buffer is released once it has been copied, and only the scaled pixmap is
        // kept.
        pixmap.dispose();
        pixmap = scaledPixmap;
    }

    /**
     * Encodes the captured pixmap as a lossless PNG and writes it to disk.
     *
     * @param shouldFlip If true, flip the image.
     */
    public void writePng(boolean shouldFlip) {
        PixmapIO.PNG png = new PixmapIO.PNG();
        png.setFlipY(shouldFlip);
        try {
            // A write failure is printed only with debug logging on. The pixmap is freed either
            // way.
            png.write(Gdx.files.absolute(filePath), pixmap);
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        // After writing, pixmap is null, so each capture can be written only once.
        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        // run always writes unflipped, so the framebuffer's bottom-up row order is kept.
        writePng(false);
    }

}
