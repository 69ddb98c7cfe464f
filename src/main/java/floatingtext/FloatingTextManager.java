/*
 * Keeps a lazily created shared instance and a static list of FloatingText objects; drawAll draws
 * them in list order, passes each index as its row, and removes any that report expiry.
 */
package floatingtext;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

public class FloatingTextManager {

    public static FloatingTextManager instance;

    public static ArrayList texts;

    public static FloatingTextManager getInstance() {
        if (instance == null)
            instance = new FloatingTextManager();

        return instance;
    }

    public FloatingTextManager() {
        texts = new ArrayList();
    }

    // Draws every text and drops the ones whose time has run out
    public void drawAll(PolygonSpriteBatch ga) {
        for (int i = 0; i < texts.size(); i++) {
            if (((FloatingText) texts.get(i)).draw(ga, i)) {
                texts.remove(i);
                // Steps back so the element that shifted into slot i is not skipped.
                i--;
            }
        }
    }
}
