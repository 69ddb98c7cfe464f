/*
 * Loads and owns the bitmaps and font for the gun slot panel, and works out the panel's size and
 * screen position from the slot background image. The constructor calls createBitmaps first
 * because the panel sizes are read from slotBGBitmap. The three bullet maps start empty.
 * setBulletImage picks a ride bullet by id into bulletBitmap, and dispose releases the loaded
 * assets and drops the references.
 */
package app.powerups;

import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.debug.DebugManager;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.ShopHud;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class GunSlotHud {
    /**
     * Static, shared by all instances; each constructor call resets it to false.
     */
    public static boolean isUnlocked = false;
    /** Whether the quick shop is open; ShopHud clears it when the shop closes. */
    public static boolean shopActive;
    public final float slotPadding = 27f;
    public final float baseScale = 1f;
    public final float barWidth = 70f;
    public final float barHeight = 160f;
    public final float barMargin = 20f;
    public final float panelX;
    public boolean ready = false;
    public Bitmap slotBGBitmap;
    public Bitmap goldenSlotBitmap;
    public Bitmap bulletBitmap;
    public Bitmap ammoBitmap;
    public SpriteFont gunSlotFont;
    public Bitmap quickBuyBitmap;
    public ObjectMap normalBullets, goldenBullets, rideBullets;
    public float panelWidth;
    public float panelHeight;
    public float offsetX, offsetY;

    public GunSlotHud() {
        createBitmaps();
        isUnlocked = false;
        // The panel is drawn at 70% of the background image size; for example, a 200x100 image
        // gives a 140x70 panel.
        panelWidth = slotBGBitmap.getWidth() * 0.7f;
        panelHeight = slotBGBitmap.getHeight() * 0.7f;

        // Offsets from GameManager.screenWidth by 70% of the already scaled panel width, e.g. 140
        // * 0.7 = 98.
        panelX = GameManager.screenWidth - panelWidth * 0.7f;
        // Slot offsets are fixed fractions of the panel height; for example, a height of 70 gives
        // offsetX 18.9 and offsetY 17.5.
        offsetX = 0.27f * panelHeight;
        offsetY = 0.25f * panelHeight;
        // Side effect: the shop HUD is switched to the shared small font.
        ShopHud.font = GameConfigManager.smallFont;
    }

    public static void init() {

    }

    public void update() {

    }

    public void dispose() {
        gunSlotFont.dispose();
        gunSlotFont = null;


        // Bitmaps are disposed while keys are iterated, and each entry is removed through the
        // iterator, so the map is empty when the loop ends. The keys are cast to Integer and the
        // values to Bitmap, so the maps must hold only that pairing.
        ObjectIterator it = normalBullets.keyIterator();
        while (it.next()) {
            ((Bitmap) normalBullets.get((Integer) it.current())).dispose();
            it.remove();
        }

        ObjectIterator it1 = goldenBullets.keyIterator();
        while (it1.next()) {
            ((Bitmap) goldenBullets.get((Integer) it1.current())).dispose();
            it1.remove();
        }

        ObjectIterator it2 = rideBullets.keyIterator();
        while (it2.next()) {
            ((Bitmap) rideBullets.get((Integer) it2.current())).dispose();
            it2.remove();
        }

        normalBullets.clear();
        // After this the maps and most bitmaps are null, so createBitmaps must run again before
        // setBulletImage or another dispose.
        rideBullets = null;
        normalBullets = null;
        goldenBullets = null;
        quickBuyBitmap.dispose();
        quickBuyBitmap = null;
        slotBGBitmap.dispose();
        goldenSlotBitmap.dispose();
        if (ammoBitmap != null) {
            ammoBitmap.dispose();
        }
        slotBGBitmap = null;
        if (bulletBitmap != null) {
            bulletBitmap.dispose();
        }
        bulletBitmap = null;
        if (ammoBitmap != null) {
            ammoBitmap.dispose();
        }
        bulletBitmap = null;
    }

    public void clearBullet() {
        // Only drops the reference; the bitmap still belongs to rideBullets and is disposed with
        // that map.
        bulletBitmap = null;
    }

    /**
     * Both background loads are guarded by goldenSlotBitmap being null, and the font load by
     * gunSlotFont being null. quickBuyBitmap and the three bullet maps are created anew on every
     * call.
     */
    public final void createBitmaps() {
        if (goldenSlotBitmap == null) {
            slotBGBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        }

        if (goldenSlotBitmap == null) {
            goldenSlotBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        }


        try {
            if (gunSlotFont == null) {
                gunSlotFont = new SpriteFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
            }
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }

        quickBuyBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");


        normalBullets = new ObjectMap();
        goldenBullets = new ObjectMap();

        rideBullets = new ObjectMap();
    }

    public void setBulletImage(int bulletId) {
        // An unknown id leaves bulletBitmap unchanged and only logs a message at level 2.
        if (rideBullets.containsKey(bulletId)) {
            bulletBitmap = (Bitmap) rideBullets.get(bulletId);
        } else {
            DebugManager.logInternal("COULD NOT FIND BULLET IMAGe FOR RIDE: " + bulletId, (short) 2);
        }
    }

}
