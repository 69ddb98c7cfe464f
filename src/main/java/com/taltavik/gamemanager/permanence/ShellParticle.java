/*
 * Pooled bullet shells that use the base bounce-and-rest behaviour. Each initialize adds the shell
 * to reserve and, when the pool for ShellParticle is nearly drained, flags the oldest live shell
 * for removal; shells that stop overlapping the paint rectangle are flagged and dropped from
 * reserve.
 */
package com.taltavik.gamemanager.permanence;

import app.core.DeferredList;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;

public class ShellParticle extends PermanenceParticle{

    public static DeferredList reserve = new DeferredList(); //so we know which decals to manage

    @Override
    public void checkForRemove(){

        // Dropping from reserve keeps first() pointing at the oldest shell still tracked.
        if (!GeometryUtils.rectOverlaps(this, LevelManager.paintRect) ) {
            setRemove(true);
            reserve.removeItem(this);
        }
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

        reserve.addItem(this);
        // With the pool seeded at MAX_SHELL_POOL_SIZE + 1, this fires once pool.count for
        // ShellParticle is 1 or less.
        if (pool.count(ShellParticle.class) <= 1)  // pool almost empty
        {
            ShellParticle existing_decal = (ShellParticle) reserve.first();
            //  recycle the oldest decal
            existing_decal.setRemove(true);
            reserve.removeItem(existing_decal);
        }

    }
}
