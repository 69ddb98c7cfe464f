package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * An atlas packed at run time from a level's images (Bitmap.packImages): images are added from
 * any thread, each at its scale, and pack() builds the textures on the GL thread. Regions are
 * named by the image's asset path.
 */
public class PackedAtlas {
    public static final int PAGE_SIZE = 2048;

    /**
     * Pages of 2048 by 2048 RGBA pixels, 2 pixels of padding between images, no duplicated border.
     */
    public PixmapPacker packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, false);
    public TextureAtlas atlas;

    /** Adds the image scaled by scale; an image larger than a page is left out. */
    public synchronized void addPixmap(String name, Pixmap pixmap, float scale) {
        Pixmap scaled = pixmap;
        // Scaling makes a new pixmap; the pixmap passed in stays with the caller and is never
        // disposed here.
        if (scale != 1f) {
            // Rounded and kept at least 1 pixel: a 10 by 3 image at scale 0.1 becomes 1 by 1, not
            // 1 by 0.
            int width = Math.max(1, Math.round(pixmap.getWidth() * scale));
            int height = Math.max(1, Math.round(pixmap.getHeight() * scale));
            scaled = new Pixmap(width, height, pixmap.getFormat());
            scaled.setFilter(Pixmap.Filter.BiLinear);
            scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, width, height);
        }
        try {
            packer.pack(name, scaled);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Only the scaled copy made above is freed; the original is never freed here.
            if (scaled != pixmap) scaled.dispose();
        }
    }

    /** Builds the atlas's textures from what was added; must run on the GL thread. */
    public synchronized void pack() {
        // Made once and reused, so a later pack updates the same atlas.
        if (atlas == null) atlas = new TextureAtlas();
        // Linear filtering for minifying and magnifying, and no mipmaps.
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false, false);
    }

    /** Frees the packer once packed; the atlas keeps its textures. */
    public synchronized void clear() {
        // Afterwards packer is null, and addPixmap and pack need a packer.
        if (packer != null) packer.dispose();
        packer = null;
    }

    /** The region of the image at that path (with or without ".png"); null if it was not packed. */
    public TextureAtlas.AtlasRegion getRegion(String name) {
        if (atlas == null || name == null) return null;
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        if (region == null && !name.endsWith(".png")) region = atlas.findRegion(name + ".png");
        return region;
    }

    public synchronized void dispose() {
        clear();
        // a Bitmap on a page may have disposed that page's texture (and its pixmap) already
        if (atlas != null) for (Texture page : atlas.getTextures()) try { page.dispose(); } catch (com.badlogic.gdx.utils.GdxRuntimeException e) { }
        atlas = null;
    }
}
