/*
 * Loads the ride HUD bitmaps and works out their layout points as fractions of the background
 * image, so the layout scales with that image. showIcon swaps the current ride icon for one stored
 * in iconMap under a ride id, and resetIcon returns to the life icon. dispose frees every bitmap,
 * the font it shares with PowerUpManager and the iconMap entries, then nulls the fields, so an
 * instance can be disposed only once.
 */
package app.powerups;

import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.debug.DebugManager;

import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class RideHud {
    public boolean enabled = false;
    public Bitmap background, defaultIcon, currentIcon, lifeIcon, extraIcon, rideHealthFill, enemyBoxFill, enemyBoxFrame, enemyBoxBackground, comboBarFill, rideHealthBackground, rideHealthFrame;
    public Vector22 slotOffset, iconOffset, comboPosition;
    public Vector22 rideBarPosition, lifeBarPosition;
    public SpriteFont hudGroup;
    public Vector22[] slotPositions;
    public static int iconCount;
    public boolean iconVisible, iconPulsing;
    public Vector22 slotsOrigin, rideBarOrigin, enemyBoxPosition, centerPosition;
    public Vector22 iconPosition;
    public final Vector22 barSize = new Vector22(133, 92);
    public ObjectMap iconMap;


    public RideHud() {
        background = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
        lifeIcon = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
        // currentIcon and defaultIcon are the same bitmap object as lifeIcon.
        currentIcon = defaultIcon = lifeIcon;
        enemyBoxBackground = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");

        enemyBoxFill = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
        enemyBoxFrame = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");
        comboBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");
        rideHealthBackground = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
        rideHealthFill = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
        rideHealthFrame = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");

        // The same font object as PowerUpManager.hudGroup, null if it failed to load; disposing
        // this HUD also disposes that shared font.
        hudGroup = PowerUpManager.hudGroup;
        slotOffset = new Vector22(5, 0);
        iconOffset = new Vector22(0, background.getHeight() * .65f);

        // For a 200 by 100 background: slotsOrigin is (119, 54), rideBarOrigin is (36, 71),
        // comboPosition is (96, 82) and enemyBoxPosition is (93, 79).
        slotsOrigin = new Vector22(background.getWidth() * .595f, background.getHeight() * .54f);
        rideBarOrigin = new Vector22(background.getWidth() * .18f, background.getHeight() * .71f);

        comboPosition = new Vector22(background.getWidth() * .48f, rideBarOrigin.y+11);
        enemyBoxPosition = new Vector22(comboPosition.x - 3, comboPosition.y - 3);

        iconPosition = new Vector22(slotOffset.x, slotOffset.y + 7);
        // Must stay after slotsOrigin and enemyBoxBackground are set, since initSlotPositions
        // reads both.
        initSlotPositions();

        rideBarPosition = new Vector22(background.getWidth() * .75f, background.getHeight() * .36f);
        lifeBarPosition = new Vector22(background.getWidth() * .75f, background.getHeight() * .5f);

        centerPosition = new Vector22(iconOffset.x + lifeIcon.getWidth() * .5f, iconOffset.y + lifeIcon.getHeight() * .5f);
        // Starts empty; showIcon finds nothing and only logs until entries are added.
        iconMap = new ObjectMap();
    }

    public static void noOp() {
    }

    /**
     * Static, so the count is shared by every RideHud.
     */
    public static void resetCount() {
        iconCount = 0;
    }

    /**
     * After this call, background and the other fields are null, so a second call would throw on
     * background.dispose().
     */
    public void dispose() {
        background.dispose();
        defaultIcon.dispose();
        currentIcon.dispose();
        lifeIcon.dispose();

        if (extraIcon != null)
            extraIcon.dispose();

        enemyBoxBackground.dispose();
        enemyBoxFill.dispose();
        enemyBoxFrame.dispose();
        rideHealthBackground.dispose();
        rideHealthFrame.dispose();
        comboBarFill.dispose();
        rideHealthFill.dispose();
        hudGroup.dispose();

        // Each bitmap is disposed and then removed through the iterator. Any exception is
        // swallowed so the nulling below still runs.
        try {
            if (iconMap != null) {
                ObjectIterator it = iconMap.keyIterator();
                while (it.next()) {
                    ((Bitmap) iconMap.get((Integer) it.current())).dispose();
                    it.remove();
                }
                iconMap.clear();
            }
        } catch (Exception e) {

        }

        background = null;
        defaultIcon = null;
        currentIcon = null;
        lifeIcon = null;
        extraIcon = null;
        enemyBoxBackground = null;
        enemyBoxFill = null;
        enemyBoxFrame = null;
        rideHealthBackground = null;
        rideHealthFrame = null;
        comboBarFill = null;
        iconMap = null;
        hudGroup = null;
        slotOffset = null;
        iconOffset = null;
        rideHealthFill = null;
        rideBarPosition = null;
        lifeBarPosition = null;
        centerPosition = null;
    }

    /**
     * Returns to the life icon and clears the visible and pulsing flags set by showIcon.
     */
    public void resetIcon() {
        currentIcon = defaultIcon;
        iconVisible = false;
        iconPulsing = false;
    }

    /**
     * Five points on one row, starting at the centre of the enemy box placed at slotsOrigin and 15
     * apart. With slotsOrigin (119, 54) and a 40 by 20 box, they are (139, 64), (154, 64), (169,
     * 64) and so on.
     */
    public final void initSlotPositions() {
        slotPositions = new Vector22[5];
        float bx = slotsOrigin.x + enemyBoxBackground.getWidth() / 2;
        float by = slotsOrigin.y + enemyBoxBackground.getHeight() / 2;
        for (int i = 0; i < slotPositions.length; i++) {
            slotPositions[i] = new Vector22();
            slotPositions[i].x = bx + (i * 15);
            slotPositions[i].y = by;
        }
    }

    /**
     * An id missing from iconMap leaves the current icon and both flags unchanged and only logs at
     * level 2.
     */
    public void showIcon(int type, boolean pulsing) {
        if (iconMap.containsKey(type)) {
            currentIcon = (Bitmap) iconMap.get(type);
            iconVisible = true;
            iconPulsing = pulsing;
        } else {
            DebugManager.logInternal("COULD NOT FIND ICON FOR RIDE: " + type, (short) 2);
        }
    }
}
