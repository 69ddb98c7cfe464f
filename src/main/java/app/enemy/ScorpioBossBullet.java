/*
 * Runs a pooled, additively drawn bullet that moves by one BulletSteering step per update and
 * collides through a CompositeCollider built from its skeleton. Its checkCollisions override does
 * nothing; damage goes through onCollision, which hits an object with ID 100 only when that player
 * is not immune, not shielded and can take damage. Its settings come lazily from
 * ScorpioBossBullet.csv. It sets no trail VFX id in its constructor.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import app.gameobjects.PlayerCharacter;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;

public class ScorpioBossBullet extends BaseBullet {
    public static ObjectPool pool;
    public static EnemyConfig bulletConfig;


    public ScorpioBossBullet() {
        // Loads the config but, unlike the sibling bullets, does not call setTrailVfxId.
        super(615, 2);
        loadConfig();
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if(animation.renderer != null)  bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        collision = new CompositeCollider(animation.renderer.skeleton,this);
        isAdditiveAnim = true;
    }

    public boolean deallocating = false;




    /**
     * Parses the CSV only while bulletConfig is null.
     */
    public static void loadConfig() {
        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/ScorpioBossBullet.csv");
    }




    
    @Override
    public void onDestroyed() {
        removeFlag = true;
    }

    @Override
    public void onCollided(AnimatedGameObject gameObject) {

    }

    @Override
    public void onHit(AnimatedGameObject target) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Vector22 camera) {
        SpineSkeleton.drawWithLayer(batch, animation.renderer.skeleton, camera);
    }

    @Override
    public void updateBullet() {
        BulletSteering.advanceBy(bullet, 1f);
    }

    @Override
    public void checkCollisions() {

    }

    /**
     * Disposes the config, then deallocates each non-null pooled instance, clears every list and
     * disposes the pool.
     */
    public static void _deallocateStatic() {
        if (bulletConfig != null) {
            bulletConfig.dispose();
        }
        bulletConfig = null;
        if (pool != null) {
            Object[] pools =  pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList list = (ObjectList) pools[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((ScorpioBossBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Nulls the statics without disposing them.
     */
    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating){
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName){

    }

    @Override
    public void animationStateComplete(int trackIndex){

    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingGameObject) {
        // The cast below assumes any object with ID 100 is a PlayerCharacter.
        if(collidingGameObject.ID == 100){
            PlayerCharacter p = (PlayerCharacter) collidingGameObject;
            // All three checks must pass before resolveHit runs; an immune or shielded player
            // takes no hit.
            if(!p.isImmune && !p.isShielded && p.canTakeDamage()){
                resolveHit(p);
            }
        }
        // Always returns false, whether or not a hit was resolved.
        return false;
    }

    @Override
    public void onDestroy() {
        // pool must be set, or this throws.
        pool.release(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector22 camera){
        // Draws the current HP as text for debugging.
        drawString(batch,currentHP+"",0,camera);
    }
}
