/*
 * Static helpers that dispose the Bitmap behind a sprite frame, a bitmap, or each frame in an
 * array, returning early on a null at any level. A static loading flag is only ever cleared here.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import app.core.SpriteFrame;

public class SpriteReleaser {
    public boolean disposing = false;

    public static boolean loading;

    public static void resetState() {
    }

    public static void clearLoadingFlag() {
        loading = false;
    }

    /**
     * Returns early on a null sprite or a sprite without an image.
     */
    public static void releaseSprite (SpriteFrame sprite) {
        if(sprite == null) return;

        if(sprite.image == null) return;

        releaseBitmap(sprite.image);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if(bitmap == null) return;
        bitmap.dispose();

    }

    /**
     * Null entries are skipped by releaseSprite; the others are disposed in array order.
     */
    public static void releaseSprites(SpriteFrame[] array) {
        if(array == null) return;

        for (int i = 0; i < array.length; i++) {
            releaseSprite(array[i]);
        }
    }
}
