/*
 * Blood splatter decals that settle onto the surface under a spawn point and stay there. spawn
 * takes an instance from the shared pool, gives it a random frame and registers it with the level.
 * The overridden initialize records it in reserve, flags the oldest decal when the pool is nearly
 * drained, then scans down for a supporting collider and snaps the decal to that surface's height
 * and angle. update is empty, so once placed a splatter does not bounce or settle; checkForRemove
 * flags it once it no longer overlaps paintRect.
 */
package com.taltavik.gamemanager.permanence;

import app.bullet.BaseBullet;
import app.core.DeferredList;
import app.core.PlatformService;

import collision.Collider2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.platform.Bitmap;

public  class BloodSplatterParticle extends PermanenceParticle{


    /**
     * Candidate images; spawn picks one at random, so frames must be loaded and non-empty before
     * any spawn.
     */
    public static Bitmap[] frames;

    /**
     * Live splatters in the order they were placed; first() is treated as the oldest when
     * recycling.
     */
    public static DeferredList reserve = new DeferredList();

    public static void spawn(float x,float y, float depth)
    {
        BloodSplatterParticle bloodSplatter = (BloodSplatterParticle) pool.obtain(BloodSplatterParticle.class);
        // A null from pool.obtain means no free instance, so the miss is logged and nothing is
        // spawned.
        if (bloodSplatter==null) { BaseBullet.logBulletPoolEmpty("BloodSplatter"); return;}
        bloodSplatter.placeAt(
                frames[PlatformService.randomIntBelow(frames.length)],
               x,y,depth);
        // Registration comes after placeAt, so the level receives an entity that is already
        // positioned, or already flagged for removal if no ground was found.
        LevelObjectLoader.registerEntity(LevelManager.getInstance(), bloodSplatter, bloodSplatter.name);
    }

    /**
     * Forgets the live splatters, as at a fresh start (AnimationIds.resetAll).
     */
    public static void resetPool()
    {
        // Only the tracking list is replaced; the splatters themselves are not flagged or returned
        // to the pool here.
        reserve = new DeferredList();
    }

    public static void releaseFrames()
    {
        // A null frames array skips the loop; each slot is cleared even when it had no texture to
        // dispose, and the array keeps its length.
        for(int i = 0; frames != null && i < frames.length; i ++)
        {
            if((frames[i] != null) && (frames[i].texture != null))
                    frames[i].dispose();
            frames[i] = null;
        }
    }

    public final void placeAt(Bitmap frame,
                              float posX,float posY, float depth) {

        float density = 1; //restitution of object to bounce on ground
        float friction = 1; //rubbing on ground by this much

        float X = 0.4f;float Y = 0.4f;
        // Arguments map to rotation 0, scale 0.4 on both axes, velocity (1, 1), angularVel 1,
        // restitution and friction 1, and depth as the draw order.
        initialize(frame, 0, X, Y,posX,posY,1,1,1,density,friction,depth);
    }

    @Override
    public void checkForRemove(){

        // Leaving the paint rectangle both flags removal and drops it from reserve, so it is not
        // picked as the oldest decal later.
        if (!GeometryUtils.rectOverlaps(this, LevelManager.paintRect) ) {
            setRemove(true);
            reserve.removeItem(this);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 position) {
        // Centers the scaled bitmap on position and subtracts the camera position; unlike the base
        // paint, offsetZ is not applied and 0,0 is passed where the base passes half the bitmap
        // size.
        float posX =  this.position.x-(bitmap.getWidth() * getScaleX())/2 - position.x;
        float posY =  this.position.y-(bitmap.getHeight() * getScaleY())/2 - position.y;
        Bitmap.drawBitmapFloat(polyBatch, bitmap, posX , posY , 0, 0, rotation, getScaleX(), getScaleY());

    }

    @Override
    public void initialize(Bitmap bitmap,//basics...
                           float rotation, float scaleX, float scaleY,
                           float x, float y, //position x and y
                           float velx, float vely,//velocity of objects
                           float angularVel,    //properties..
                           float restitution, float friction,//properties...
                           float drawOrder//
    ){
        super.initialize(bitmap,rotation,scaleX,scaleY,x,y,velx,vely,angularVel,restitution,friction,drawOrder);
        // Added before the recycle check, so reserve already holds this decal when the oldest is
        // chosen.
        reserve.addItem(this);
        // With the pool seeded at MAX_BLOOD_SPLATTER_POOL_SIZE + 1, this fires once pool.count for
        // the class is 1 or less and flags the oldest splatter for removal.
        if (pool.count(BloodSplatterParticle.class) <= 1)  // pool almost empty
        {
            BloodSplatterParticle existing_decal = (BloodSplatterParticle) reserve.first();
            //  recycle the oldest decal
            existing_decal.setRemove(true);
            reserve.removeItem(existing_decal);
        }
        Collider2 support = LevelManager.getInstance().getTopmostAtMasked(x, y, Collider2.FLAG_IGNORE_ENEMY);
        float scanY = y;
        // Probes at y, y+10, up to y+100, eleven in all; when scanY reaches y+110 the decal flags
        // itself removed and keeps its unsnapped position.
        while (support == null)   // scan down
        {
            // scan down in jumps of 10, giving up after 100
            scanY += 10;
            if ((scanY - y) > 100.0f) {
                setRemove(true);
                return;
            }
            support = LevelManager.getInstance().getTopmostAtMasked(x, scanY, Collider2.FLAG_IGNORE_ENEMY);
        }
        // Results come in pairs, a surface y at each even index followed by its angle, so at least
        // one pair is needed.
        float[] slope = support.getAngleIntersectionsY(x);

        // find nearest ground point
        int nearest_offset = 0;
        float minDy = Math.abs(y - slope[nearest_offset]);
        // Picks the pair whose y is closest to the spawn y; e.g. with surfaces at 50 and 90 and y
        // = 80, the one at 90 wins (distance 10 against 30).
        for (int i = 2; i < slope.length; i += 2) {
            float d = Math.abs(y - slope[i]);
            if (d < minDy) {
                minDy = d;
                nearest_offset = i;
            }
        }

        float groundY = slope[nearest_offset];
        float angle = slope[nearest_offset + 1];
        // Offsets the decal from groundY by a random amount from randomIntBelow(9), and rotation
        // takes the negated surface angle.
        this.position.y = groundY-PlatformService.randomIntBelow(9);
        this.rotation = -angle;

    }
}
