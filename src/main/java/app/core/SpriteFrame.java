package app.core;

import com.taltavik.platform.Bitmap;

import java.io.IOException;

/**
 * One sprite cut from a sheet, with its trim offsets and size before trimming.
 */
public class SpriteFrame {
    public Bitmap sheet;
    public Bitmap image;
    public int originalWidth;
    public int originalHeight;
    public int offsetX;
    public int offsetY;

    /**
     * Calls the dispose() method on each Bitmap object within the SpriteFrame Objects passed as
     * an argument
     *
     * @param frameList List of SpriteFrame objects
     */
    static public void disposeFrames(Object[] frameList) {
        // Sheets are shared by all frames of a load: the shared sheet is disposed through the first
        // frame, and Bitmap.dispose does nothing for the frames after it.
        int length = frameList.length;
        for (int i = 0; i < length; i++) {
            SpriteFrame frame = (SpriteFrame) frameList[i];
            if (frame.image != null) {
                frame.image.dispose();
                frame.image = null;
            }
            if (frame.sheet != null) {
                frame.sheet.dispose();
                frame.sheet = null;
            }
        }
    }

    static public void disposeFrameGrid(Object[][] frameTable) {
        for (Object[] gridRow : frameTable) {
            int length = gridRow.length;
            for (int i = 0; i < length; i++) {
                SpriteFrame frame = (SpriteFrame) gridRow[i];
                if (frame.image != null) {
                    frame.image.dispose();
                    frame.image = null;
                }
                if (frame.sheet != null) {
                    frame.sheet.dispose();
                    frame.sheet = null;
                }
            }
        }
    }

    /**
     * Loads SpriteFrames from the specified file path.
     *
     * @param path Path to the file which will be loaded as SpriteFrames.
     * @return An array of SpriteFrame objects containing the sprite(s) specified in the file at
     * the given path.
     */
    public static SpriteFrame[] loadSprites(String path) throws IOException {
        // Reads "<path>.sprites" for metadata and "<path>.png" for pixels.
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String text = TextResourceLoader.readText(path + ".sprites");
        int lastIndex = 0, count = 0;

        while ((lastIndex = text.indexOf("<spr", lastIndex + 1)) != -1) count++;
        SpriteFrame[] frames = new SpriteFrame[count];

        Bitmap sheet = new Bitmap(path + ".png");
        lastIndex = 0;

        for (int i = 0; i < count; i++) {
            frames[i] = new SpriteFrame();
            frames[i].sheet = sheet;
            int startAt = text.indexOf("<spr", lastIndex);
            // Each attribute is located after the previous one, so attributes must appear in the
            // order name, x, y, w, h, fx, fy, fw, fh.
            int offset = text.indexOf("name=\"", startAt) + 6;
            int end = text.indexOf("\"", offset);
            String name = text.substring(offset, end);
            offset = text.indexOf("x=\"", offset) + 3;
            end = text.indexOf("\"", offset);
            int x = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("y=\"", offset) + 3;
            end = text.indexOf("\"", offset);
            int y = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("w=\"", offset) + 3;
            end = text.indexOf("\"", offset);
            int w = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("h=\"", offset) + 3;
            end = text.indexOf("\"", offset);
            int h = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("fx=\"", offset) + 4;
            end = text.indexOf("\"", offset);
            frames[i].offsetX = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("fy=\"", offset) + 4;
            end = text.indexOf("\"", offset);
            frames[i].offsetY = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("fw=\"", offset) + 4;
            end = text.indexOf("\"", offset);
            frames[i].originalWidth = Integer.parseInt(text.substring(offset, end));
            offset = text.indexOf("fh=\"", offset) + 4;
            end = text.indexOf("\"", offset);
            frames[i].originalHeight = Integer.parseInt(text.substring(offset, end));
            frames[i].image = Bitmap.cloneRegion(sheet, x, y, w, h);
            // Suffixing the name gives each cloned region its own distinct path.
            frames[i].image.path += "/" + name;
            lastIndex = text.indexOf("<spr", end);
        }
        return frames;
    }
}
