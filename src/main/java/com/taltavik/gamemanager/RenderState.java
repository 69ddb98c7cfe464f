package com.taltavik.gamemanager;

import app.core.ObjectList;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.Bitmap;

/**
 * Render and loading state of the current screen: its flags, and the bitmaps and atlases loaded
 * for it while tracking is enabled. A screen change forgets them (clear, reset); the resources
 * themselves stay with their owners.
 */
public class RenderState {
    /**
     * While false, register and track record nothing.
     */
    public static boolean enabled = true;
    public static boolean active;
    public static boolean ready;
    public static boolean readyToRender;
    public static boolean pendingRedraw;

    public static final ObjectList bitmaps = new ObjectList();
    public static final ObjectList atlases = new ObjectList();

    public static synchronized void register(Bitmap bitmap) {
        // A bitmap registered twice is listed twice; only atlases are checked for duplicates.
        if (enabled) bitmaps.add(bitmap);
    }

    public static synchronized void track(TextureAtlas atlas) {
        if (enabled && atlas != null && !atlases.contains(atlas)) atlases.add(atlas);
    }

    public static synchronized void clear() {
        bitmaps.clear();
        atlases.clear();
    }

    /**
     * Also drops ready; readyToRender and pendingRedraw stay as they were.
     */
    public static void reset() {
        clear();
        ready = false;
    }

    /**
     * Drops the flags but keeps the lists.
     */
    public static void resetState() {
        ready = false;
        readyToRender = false;
        pendingRedraw = false;
    }
}
