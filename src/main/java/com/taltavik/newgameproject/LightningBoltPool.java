/*
 * Keeps a static pool of LightningBolt objects. initPool fills it with 20, createLightningBolt
 * takes one and sets its end points, releaseLightningBolt returns it, and clearPool disposes it.
 * initPool must run before createLightningBolt, which uses the pool without a null check.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import app.debug.DebugManager;

public class LightningBoltPool {

    public static ObjectPool lightningPool;

    public static void clearPool(){
        if ( lightningPool != null )
            lightningPool.dispose();
        lightningPool = null;
    }

    public static LightningBolt createLightningBolt(AnimatedGameObject _owner, AnimatedGameObject _enemy, String img, VFXData vfxData, float duration, int repeat){

        // An empty pool yields null, which is logged and returned, so callers must check it.
        LightningBolt l = (LightningBolt) lightningPool.obtain(LightningBolt.class);
        if (l == null) {
            DebugManager.log("LightingBolt pool empty");
            return null;
        }
        l.setLightiningboltEndPoint(_owner, _enemy, img, vfxData, duration, repeat);
        return l;
    }

    public static void initPool() {
        try{
            lightningPool = new ObjectPool();
            lightningPool.populate(LightningBolt.class, 20);
        }
        catch (Exception e){
            // A failure while filling is only printed when debug logging is on, and the pool may
            // be left partly filled.
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
        }

    }

    public static void releaseLightningBolt(LightningBolt l){
        // After clearPool, releasing a bolt does nothing.
        if (lightningPool != null)
            lightningPool.release(l);
    }
}
