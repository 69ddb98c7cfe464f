/*
 * A PixmapPacker whose page size and padding are scaled by LowEndConfig.getPackerScale(), with
 * each page dimension rounded up by H. K packs a pixmap drawn at a resolution factor, so the
 * stored region is the source scaled by resVal. C disposes the page pixmaps.
 */
package com.badlogic.gdx.graphics.g2d;

import app.core.LowEndConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class PixmapPackerModified extends PixmapPacker implements Disposable {
    public PixmapPackerModified(int maxWidth, int maxHeight, Pixmap.Format format, int padding, boolean duplicateBorder) {
        // Example: maxWidth 1000 at scale 0.5 gives 500, which H rounds to 512. Padding 4 at scale
        // 0.5 gives 2, which is raised to the minimum of 6.
        super(H((int) (maxWidth * LowEndConfig.getPackerScale())), H((int) (maxHeight * LowEndConfig.getPackerScale())), format, (int) Math.max(6, (int) padding * LowEndConfig.getPackerScale()), duplicateBorder);
    }

    // Rounds a page dimension up to one of the supported page sizes.
    public static int H(int dim) {
    	// 256 is not a step, so 200 becomes 512. Every value above 2048 becomes 4096, including,
    	// for example, 5000.
    	if(dim <= 128)
    		return 128;
    	else if(dim <= 512)
    		return 512;
    	else if(dim <= 1024)
    		return 1024;
    	else if(dim <= 2048)
    		return 2048;
    	else
    		return 4096;
    }

    /**
     * Only the page pixmaps are disposed; the pages list and any page textures are left as they
     * are.
     */
    public void C() {
        for(Page page : pages) {
            page.image.dispose();
        }
    }

    // Packs the pixmap drawn at the given scale.
    synchronized public PixmapPacker.PixmapPackerRectangle K(String name, Pixmap image, float resVal) {
        // Returns null instead of throwing once the packer is disposed.
        if(disposed) return null;
        if(name != null && getRect(name) != null)
            throw new GdxRuntimeException("Pixmap has already been packed with name: " + name);

        // The rectangle uses the scaled size, so 100x40 at resVal 0.5 needs a 50x20 slot, and the
        // page-size check compares that scaled size.
        final PixmapPacker.PixmapPackerRectangle rect = new PixmapPacker.PixmapPackerRectangle(0, 0, (int)(image.getWidth() * resVal), (int)(image.getHeight() * resVal));
        if(rect.getWidth() > pageWidth || rect.getHeight() > pageHeight) {
            if(name == null)
                throw new GdxRuntimeException("Page size too small for pixmap.");
            else
                throw new GdxRuntimeException("Page size too small for pixmap: " + name);
        }

        // packStrategy picks the page and writes the rectangle's x and y.
        final PixmapPacker.Page page = packStrategy.pack(this, name, rect);
        if(name != null) {
            page.rects.put(name, rect);
            page.addedRects.add(name);
        }

        final int x = (int)rect.x;
        final int y = (int)rect.y;
        final int w = (int)rect.width;
        final int h = (int)rect.height;

        if(packToTexture && !duplicateBorder) { // Add to an existing texture.
            final GLTexture backingTex = page.texture;
            // A partial texture upload is only valid for unscaled pixels on a clean page. Every
            // other case marks the page dirty instead.
            if(backingTex != null && !page.dirty && resVal == 1) { // Upload just the packed region, when the pixels are unscaled.
                backingTex.bind();
                Gdx.gl.glTexSubImage2D(page.texture.glTarget, 0, x, y, w, h, image.getGLFormat(), image.getGLType(), image.getPixels());
            } else {
				page.dirty = true;
			}
        } else {
            page.dirty = true;
        }

        // Blending None makes source pixels, alpha included, replace the page contents.
        page.image.setBlending(Pixmap.Blending.None);
        page.image.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight(), x, y, (int)(image.getWidth() * resVal), (int)(image.getHeight() * resVal));

        // Corners copy one pixel each, while the edges are stretched into strips padding/4 wide;
        // for example, padding 8 gives 2-pixel strips.
        if(duplicateBorder) { // Duplicate image edge pixels around the border.
        	final int iw = image.getWidth();
        	final int ih = image.getHeight();
            page.image.drawPixmap(image, 0,0, 1,1, x-1,y-1, 1,1);
            page.image.drawPixmap(image, iw-1,0, 1,1, x+w,y-1, 1,1);
            page.image.drawPixmap(image, 0,ih-1, 1,1, x-1,y+h, 1,1);
            page.image.drawPixmap(image, iw-1,ih-1, 1,1, x+w,y+h, 1,1);
            page.image.drawPixmap(image, 0,0, iw,1, x, y-(padding/4), w, padding/4);
            page.image.drawPixmap(image, 0,ih-1, iw,1, x,y+h, w, padding/4);
            page.image.drawPixmap(image, 0,0, 1,ih, x-(padding/4), y, padding/4, h);
            page.image.drawPixmap(image, iw-1,0, 1,ih, x+w, y, padding/4, h);
        }

        return rect;
    }
}
