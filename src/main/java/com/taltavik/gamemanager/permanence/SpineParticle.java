/*
 * Pooled spine debris that bounces and settles through the base update, tracked in reserve so the
 * oldest is flagged for removal when the pool nears empty. paint matches the base drawing for
 * normal regions and, for rotated regions, shifts y so the sprite lines up.
 */
package com.taltavik.gamemanager.permanence;

import app.core.DeferredList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

public class SpineParticle extends PermanenceParticle {

    public static DeferredList reserve = new DeferredList(); //so we know which decals to manage

    public SpineParticle() {
        super();
    }

    @Override
    public void initialize(Bitmap bitmap,//basics...
                           float rotation, float scaleX, float scaleY,
                           float x, float y, //position x and y
                           float velx, float vely,//velocity of objects
                           float angularVel,    //properties..
                           float restitution, float friction,//properties...
                           float drawOrder//
    ) {
        super.initialize(bitmap, rotation, scaleX, scaleY, x, y, velx, vely, angularVel, restitution, friction, drawOrder);

        reserve.addItem(this);
        // The oldest entry in reserve is flagged once pool.count for SpineParticle is 1 or less,
        // with the pool seeded at MAX_SPINE_PARTICLE_POOL_SIZE + 1.
        if (pool.count(SpineParticle.class) <= 1)  // pool almost empty
        {
            SpineParticle existing_decal = (SpineParticle) reserve.first();
            //  recycle the oldest decal
            existing_decal.setRemove(true);
            reserve.removeItem(existing_decal);
        }

    }
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 position){

        // a rotated region is shifted by the difference of its half height and half width

        if(!isRegionRotated) {

            if (isSleeping || startResting) {
                bitmap.getWidth();
                getScaleX();
            }


            // Same placement as the base paint: camera-relative, centered by half the bitmap size,
            // with offsetZ on y.
            Bitmap.drawBitmapFloat(polyBatch, bitmap, this.position.x - position.x - bitmap.getWidth() / 2, this.position.y - position.y - bitmap.getHeight() / 2 + offsetZ, bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
        }
        else{
            if (isSleeping || startResting) {
                bitmap.getHeight();
                getScaleX();
            }
            // e.g. height 20 and width 8 give ext 6, added to y after scaling by scaleY.
            float ext = bitmap.getHeight() / 2 - bitmap.getWidth() / 2;


            Bitmap.drawBitmapFloat(polyBatch, bitmap, this.position.x - position.x - bitmap.getWidth() / 2, this.position.y - position.y - bitmap.getHeight() / 2 + offsetZ+ext*getScaleY(), bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
        }
    }
}
