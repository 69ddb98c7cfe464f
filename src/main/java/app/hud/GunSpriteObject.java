/*
 * Draws a Spine character holding the player's current primary gun. The gun bitmap is painted on
 * the weapons3 bone, cropped and rotated to follow the skeleton, and then the skeleton is drawn.
 * The constructor and GUI events swap in the armory's primary bitmap when it differs, and teardown
 * disposes the bitmap and drops the bone references.
 */
package app.hud;

import app.entities.SpineEntity;
import app.entities.SpineLoader;
import app.gameobjects.Loadout;
import app.mission.StoreUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class GunSpriteObject extends SpineEntity {
    public Bitmap gunBitmap;
    public Bone weapons3Bone, torsoBone;


    public boolean isDeallocating=false;
    public float gunScale = 2f;
    public GunSpriteObject(SpineLoader spineLoaderPlayer, MapObjectData mapEntity){
        super(spineLoaderPlayer, mapEntity);

        // Starts from the image of the default loadout item; this is replaced just below when the
        // armory has a primary bitmap.
        gunBitmap = StoreUtils.findItemBitmap(Loadout.getDefaultItem(null), null);

        // Both bones are looked up once, and paint reads both whenever a gun bitmap is set.
        weapons3Bone = animation.renderer.skeleton.findBone("weapons3");
        torsoBone = animation.renderer.skeleton.findBone("torso1");
        Bitmap bitmapTemp=GunArmory.getPrimaryBitmap(0);
        // Only a non-null bitmap that differs from the current one replaces it.
        if (bitmapTemp != null && !bitmapTemp.equals(gunBitmap)){
            gunBitmap = bitmapTemp;
        }
    }

    @Override
    public void _deallocateClass() {
        // The guard makes a re-entrant call return early, so the bitmap is disposed only once per
        // teardown.
        if(isDeallocating)
            return;
        isDeallocating=true;
        if(gunBitmap!=null)gunBitmap.dispose();
        gunBitmap=null;
        weapons3Bone = null;
        torsoBone = null;
        super._deallocateClass();
        isDeallocating=false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports the bounds as inside any rect given.
        return true;
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        Bitmap bitmapTemp=GunArmory.getPrimaryBitmap(0);
        if (bitmapTemp != null && !bitmapTemp.equals(gunBitmap)){
            gunBitmap = bitmapTemp;
        }
    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // The skeleton is moved to the entity position and its state applied first, so the bone
        // values read below belong to this frame.
        animation.renderer.skeleton.setX(position.x);
        animation.renderer.skeleton.setY(position.y);
        applySkeletonState();

        if(gunBitmap!= null){
            float yDiffInWeapon = weapons3Bone.getY() - position.y;
            // The crop width spans half the bitmap plus the vertical gap between weapons3 and
            // torso1, scaled by gunScale, the X scale and 1.2. For example, a 100-wide bitmap with
            // the weapon bone 10 and the torso 30 from position gives |10+50-30| = 30, then
            // 30*2*1*1.2 = 72 pixels.
            int visibleWidth = (int) ((Math.abs(yDiffInWeapon + gunBitmap.getWidth()/2 - (torsoBone.getY() - position.y)))*gunScale*getScaleX() * 1.2f);

            // The destination is the bone's world point minus the paint offset, shifted back by
            // half the scaled bitmap so the handle point passed below lands on the bone.
            float destX = weapons3Bone.getWorldX() - LevelManager.paintOffset.x - gunBitmap.getWidth() / 2 * getScaleX() * gunScale;
            float destY = weapons3Bone.getWorldY() - LevelManager.paintOffset.y - gunBitmap.getHeight() / 2 * getScaleY() * gunScale;

            // The bone's world X rotation is negated before it is passed to renderBitmap.
            float rotation = -weapons3Bone.getWorldRotationX();

            Bitmap.renderBitmap(polygonSpriteBatch, gunBitmap,
                    destX, //dstX
                    destY, //dstY
                    0f, //srcX
                    0f,  //srcY
                    visibleWidth, //srcWidth
                    gunBitmap.getHeight(),  //srcHeight
                    255, 255, 255, 255,
                    gunBitmap.getWidth()/2 * getScaleX() * gunScale,  //handle point X
                    gunBitmap.getHeight()/2 * getScaleY() * gunScale, //handle point y
                    rotation, //rotation
                    weapons3Bone.getScaleX() * getScaleX() * gunScale, weapons3Bone.getScaleY() * getScaleY() * gunScale );
    }
        // The skeleton draws after the gun, so it layers over the gun.
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, point);
    }
}
