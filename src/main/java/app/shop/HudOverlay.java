/*
 * Owns a static item list and font for a HUD layer. init loads the white font and creates an empty
 * list, and release and releaseItems drop the list and dispose the font. While the list is empty,
 * draw, update and updateItems leave the screen and the list unchanged.
 */
package app.shop;

import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import playerbullets.CastChecks;

import java.io.IOException;

public class HudOverlay {
    public static ObjectList items;

    public static SpriteFont sf;

    public static void release() {
        // The null checks let release run before init or more than once.
        if (items != null) {
            items.clear();
        }
        items = null;
        if (sf != null) {
            sf.dispose();
        }
        sf = null;
    }


    public static void releaseItems() {
        if (items != null) {
            if (items.size() > 0) {
                CastChecks.failIfNotNull(items.get(0));
                throw null;
            }
            items = null;
        }
        if (sf != null) {
            sf.dispose();
        }
        sf = null;
    }


    public static void init(float f, float f2) {
        // If loading fails, sf is not assigned, and the stack trace prints only when debugLogging
        // is on.
        try {
            sf = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        items = new ObjectList();
    }

    public static void draw(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        // Reads items without a null check, so init must run first.
        if (items.size() > 0) {
            CastChecks.failIfNotNull(items.get(0));
            throw null;
        }
        if (items.size() > 0) {
            CastChecks.failIfNotNull(items.get(0));
            throw null;
        }
    }

    public static void update(int i, int i2, int i3) {
        // Returns at once when no level is loaded. Unlike draw, it also tolerates a null list.
        if (LevelManager.getInstance() == null) {
            return;
        }
        float f = LevelManager.getInstance().cameraPosition.x;
        float f2 = LevelManager.getInstance().cameraPosition.y;
        if (items != null && items.size() > 0) {
            CastChecks.failIfNotNull(items.get(0));
            throw null;
        }
    }

    public static void updateItems(float f, float f2) {
        if (items.size() > 0) {
            CastChecks.failIfNotNull(items.get(0));
            throw null;
        }
    }
}
