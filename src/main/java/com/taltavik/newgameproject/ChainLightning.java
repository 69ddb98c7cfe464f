package com.taltavik.newgameproject;

import app.core.ObjectList;
import app.menu.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;

/**
 * Chain lightning of a bullet spawner: a strike sends a bolt from the player to the target, then
 * every nextBoltTime seconds a bolt hops on to the nearest enemy not struck yet, up to maxBounces
 * hops. Each bolt lives boltTime seconds and damages its ends when it goes.
 */
public class ChainLightning {

    public String boltAnim;
    public VFXData impactVfx;
    public float boltTime;
    public int maxBounces;
    public int bounce;
    public CountdownTimer nextBoltTimer;
    public AnimatedGameObject lastTarget;
    public ObjectList struck = new ObjectList();
    public ObjectList bolts = new ObjectList();

    public ChainLightning(String boltAnim, String impact, float boltTime, float nextBoltTime, int maxBounces) {
        this.boltAnim = boltAnim;
        this.impactVfx = VFXData.parseSpec(impact);
        this.boltTime = boltTime;
        this.maxBounces = maxBounces;
        nextBoltTimer = new CountdownTimer(nextBoltTime);
    }

    public void strike(AnimatedGameObject target) {
        // A new strike starts a fresh chain, so targets of earlier chains can be hit again.
        struck.clear();
        bounce = 0;
        addBolt(GameplayView.gameWorld.getPlayer(), target);
        lastTarget = target;
        nextBoltTimer.restart();
    }

    public void addBolt(AnimatedGameObject source, AnimatedGameObject target) {
        // The target is marked struck even when the pool has no bolt for it, so the chain still
        // skips it.
        struck.add(target);
        LightningBolt bolt = LightningBoltPool.createLightningBolt(source, target, boltAnim, impactVfx, boltTime, bounce);
        if (bolt != null) {
            bolts.add(bolt);
        }
    }

    public void update() {
        for (int i = 0; i < bolts.size(); i++) {
            LightningBolt bolt = (LightningBolt) bolts.get(i);
            bolt.update();
            if (bolt.shouldRemove()) {
                bolt.onDestroy();
                LightningBoltPool.releaseLightningBolt(bolt);
                // The index is stepped back so the bolt that moves into slot i is not skipped.
                bolts.removeAt(i);
                i--;
            }
        }
        if (lastTarget != null && nextBoltTimer.tick()) {
            // The hop is counted before the search. With maxBounces 3, hops happen on ticks 1 to 3
            // and the fourth tick ends the chain.
            bounce++;
            AnimatedGameObject next = null;
            if (bounce <= maxBounces) {
                next = LevelManager.getInstance().findNearestEnemy(lastTarget, struck);
            }
            if (next == null) {
                // The chain ends when there is no enemy left to hit, or when the hop limit is
                // reached.
                nextBoltTimer.stop();
                lastTarget = null;
            } else {
                addBolt(lastTarget, next);
                lastTarget = next;
            }
        }
    }

    public void paint(PolygonSpriteBatch batch, Vector22 cameraPos) {
        for (int i = 0; i < bolts.size(); i++) {
            ((LightningBolt) bolts.get(i)).paint(batch, cameraPos);
        }
    }

    /** Gives the bolts back to their pool; the chain can strike again afterwards. */
    public void dispose() {
        for (int i = 0; i < bolts.size(); i++) {
            // Unlike removal in update, onDestroy is not called on these bolts.
            LightningBoltPool.releaseLightningBolt((LightningBolt) bolts.get(i));
        }
        bolts.clear();
        struck.clear();
        lastTarget = null;
    }
}
