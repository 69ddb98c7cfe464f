/*
 * Icon whose bitmap is chosen by the key taken from its data attribute. The key picks the current
 * primary, pistol or melee gun image from the armory, or an image loaded by name. The bitmap is
 * resolved at construction and again on GUI event 8001, and nothing is drawn while it is null.
 */
package app.hud;

import app.mission.StaminaEntity;
import app.mission.StoreUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.MapObjectData;

public class WeaponIcon extends StaminaEntity {
    public String data;
    public boolean isDeallocating=false;

    public WeaponIcon(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        data = (String) entityMapInfo.attributes.get("data");
        // Without a data attribute no bitmap is ever resolved, since event 8001 also checks data.
        // A value without '>' throws here.
        if (data != null) {
            data = GeometryUtils.splitByRegex(data, ">")[1];
            refreshGunIcon();

        }
    }

    public final void refreshGunIcon() {
        // Cleared first so that skin keys, which assign nothing, leave the icon blank.
        bitmap = null;

        if (data.contains("playerSkin") || data.contains("currentSkin")) {

        }
        else {
            // currentPrimaryGun and currentPrimaryGun1 both take primary slot 0;
            // currentPrimaryGun2 takes slot 1.
            if (data.equals("currentPrimaryGun")) {
                bitmap = GunArmory.getPrimaryBitmap(0);
            } else if (data.equals("currentPrimaryGun1")) {
                bitmap = GunArmory.getPrimaryBitmap(0);
            } else if (data.equals("currentPrimaryGun2")) {
                bitmap = GunArmory.getPrimaryBitmap(1);
            } else if (data.equals("currentMelee")) {
                bitmap = StoreUtils.loadImage(GunArmory.getMeleeGun());
            } else if (data.equals("currentPistol")) {
                bitmap = GunArmory.getPistolBitmap(0);
            } else if (data.equals("rc")) {
                bitmap = StoreUtils.loadImage("rc");
            } else if (data.equals("pc")) {
                bitmap = StoreUtils.loadImage("pc");
            } else {
                // Any other key is loaded as an image name, which gives the same result as the rc
                // and pc branches above.
                bitmap = StoreUtils.loadImage(data);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;
        isDeallocating=true;
        super._deallocateClass();
        isDeallocating=false;
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        // Only event 8001 refreshes the icon, and the superclass handler is not called.
        switch (eventID) {
            case 8001:
                if (data != null)
                    refreshGunIcon();
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // Skips the superclass paint completely while there is no bitmap.
        if(bitmap == null){
            return;
        }

        super.paint(polygonSpriteBatch, point);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        super.paintEntity(polygonSpriteBatch, point);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintOnGUI(polygonSpriteBatch);
    }

    @Override
    public void update() {
        super.update();
    }
}
