/*
 * Wraps a libGDX PixmapPacker and an empty TextureAtlas under a name, with the constructor
 * choosing the packing strategy. Other code packs pixmaps through the public packer field.
 * savePages writes the atlas textures out as PNG files. dispose releases both objects and sets
 * both fields to null.
 */
package app.core;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class AtlasPacker2 {

    public String name;
    public PixmapPacker packer;
    public TextureAtlas atlas;
    public boolean dirty = false;


    /**
     * Uses the guillotine strategy, because it passes false for useSkylinePacker.
     */
    public AtlasPacker2(String name, int maxWidth, int maxHeight, int padding, boolean duplicateBorder) {
        this(name, maxWidth, maxHeight, padding, duplicateBorder, false);
    }

    /**
     * Both fields are null afterwards, so a second call or a later savePages throws
     * NullPointerException.
     */
    public void dispose() {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes one file per atlas texture, named fname plus a running index: "page" gives page0.png,
     * page1.png. The order follows the ObjectSet iteration.
     */
    public void savePages(String fname) {
        ObjectSet.ObjectSetIterator<Texture> itr = atlas.getTextures().iterator();
        int page = 0;
        while (itr.hasNext) {
            FileHandle fh = new FileHandle(fname + page++ + ".png");
            Texture t = itr.next();
            // consumePixmap needs prepared texture data, so unprepared data is prepared first.
            if (!t.getTextureData().isPrepared())
                t.getTextureData().prepare();
            PixmapIO.writePNG(fh, t.getTextureData().consumePixmap());
        }
    }

    public AtlasPacker2(String name, int maxWidth, int maxHeight, int padding, boolean duplicateBorder, boolean useSkylinePacker) {
        this.name = name;

        PixmapPacker.PackStrategy packStrategy;

        if (useSkylinePacker) {
            packStrategy = new PixmapPacker.SkylineStrategy();
        } else {
            packStrategy = new PixmapPacker.GuillotineStrategy();
        }

        packer = new PixmapPacker(maxWidth, maxHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder, packStrategy);
        atlas = new TextureAtlas();
    }

}
