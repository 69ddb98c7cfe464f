/*
 * Holds a PixmapPacker that packs into RGBA8888 pages, plus shared static slots for two atlases
 * and a packed pixmap, which disposeAtlases empties.
 */
package app.core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasPacker {

    public static TextureAtlas atlas;
    public static TextureAtlas fontAtlas;
    public static Pixmap packedPixmap;

    public PixmapPacker packer;
    public boolean dirty = false;

    public AtlasPacker(int w, int h, int padding, boolean stripWhiteSpaceX) {
        this.packer = new PixmapPacker(w, h, Pixmap.Format.RGBA8888, padding, stripWhiteSpaceX);
    }

    /**
     * Disposes each atlas only when it is set and then nulls all three slots, so a repeated call
     * does nothing; packedPixmap is dropped without being disposed.
     */
    public static void disposeAtlases() {
        packedPixmap = null;
        if (atlas != null)
            atlas.dispose();
        atlas = null;
        if (fontAtlas != null)
            fontAtlas.dispose();
        fontAtlas = null;
    }

}
