/*
 * Runs a pooled bullet whose X scale changes by scaleStep on each update: it is clamped at
 * targetScale while scaleTimer counts down, then shrinks and destroys itself once the scale drops
 * below one step. When anchorBone is set, the bullet copies that bone's world position each
 * update. It copies its scale onto the skeleton's root bone so the drawn skeleton follows it. Each
 * collision check probes the topmost level collider under the bullet and keeps one ground
 * AdditiveVFX tied to it. _deallocateStatic deallocates every pooled instance and then disposes
 * the pool.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import app.menu.GameplayView;
import collision.Collider2;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;

public class GrowingBullet extends BaseBullet {

    public float targetScale;
    /**
     * Change in X scale per update, not scaled by deltaTime; it is also the threshold below which
     * the bullet destroys itself.
     */
    public float scaleStep;
    /**
     * Multiplies scaleStep on each update; this class only ever sets it to -1 (shrink) or 0
     * (stop), so any growth depends on the value it has at spawn.
     */
    public int scaleDirection;
    /**
     * Cleared when the effect completes or the collider vanishes, which lets checkCollisions spawn
     * a replacement.
     */
    public boolean hasVfx;
    public AdditiveVFX vfx;
    public boolean deallocating = false;

    /**
     * When non-null, overrides position every update before the scale logic runs.
     */
    public Bone anchorBone;
    /**
     * Advanced only while the bullet is at full scale; when advance reports true, shrinking
     * starts.
     */
    public final CountdownTimer scaleTimer;

    public GrowingBullet(){
        super(614, 2);
        animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if(animation.renderer != null)  bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        collision =  new HitGrid(animation.renderer.skeleton);
        isAdditiveAnim = true;

        scaleTimer = new CountdownTimer(1.0F);
    }

    public static ObjectPool pool;

    /**
     * Does nothing but null the field when pool is null; otherwise each non-null instance in every
     * list is deallocated before the list is cleared and the pool disposed.
     */
    public static void _deallocateStatic(){
        if(pool!=null){
            Object[] poolArray = pool.pools.values();
            for(int i = 0; i < pool.pools.size(); i++){
                ObjectList list = (ObjectList) poolArray[i] ;
                for(int j  = 0; j < list.size(); j++){
                    if ( list.get(j) != null){
                        ((GrowingBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void updateBullet() {
        if(anchorBone != null) {
            position.set(anchorBone.getWorldX(), anchorBone.getWorldY());
        }

        // Full-scale branch: clamp X to targetScale and run the hold timer; this is the only place
        // the direction turns to -1.
        if (getScaleX() >= targetScale) {
            setScale(targetScale, getScaleY());
            if(scaleTimer.advance(deltaTime)){
                scaleDirection = -1;
            }
        } else if (getScaleX() < scaleStep) {
            scaleDirection = 0;
            destroyBullet();
        }
        setScale(getScaleX() + (scaleStep * scaleDirection), getScaleY());
        // Only X changes here, since the Y scale is passed back unchanged.
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }



    @Override
    public void checkCollisions() {
        // Look up the topmost collider at the bullet's x and bottom edge
        float checkX = position.x;
        // Probes at the bullet's x and its bottom edge.
        float checkY = getBottomWithParallax();
        Collider2 collision1 = LevelManager.getInstance().getTopmostAt(checkX, checkY);
        // A collider flagged ignoresBullets spawns nothing here and, as the removal test requires
        // null, does not remove an existing effect either.
        if (collision1 != null && !collision1.ignoresBullets) {
            // Spawn ground vfx if none is active
            if (!hasVfx) {
                spawnVfx(checkX, collision1.getMinY());
            }
        } else {
            // Remove ground vfx when shape goes away
            if (hasVfx && vfx != null && collision1 == null) {
                // The effect is flagged for removal and forgotten, and hasVfx is cleared so a
                // later probe can spawn again.
                vfx.setRemove(true);
                vfx = null;
                hasVfx = false;
            }
        }
    }

    /**
     * Sets the flag and passes this bullet as the effect's owner, so completion comes back through
     * onAdditiveVFXComplete.
     */
    public final void spawnVfx(float posX, float posY) {
        hasVfx = true;
        vfx = AdditiveVFX.createAdditiveVFX(trailVfxId, posX, posY, -1, this);
    }

    @Override
    public void onDestroyed() {
        removeFlag = true;
        if (vfx != null) {
            vfx.setRemove(true);
        }
    }

    @Override
    public void onHit(AnimatedGameObject target) {}

    @Override
    public void onCollided(AnimatedGameObject target) {}

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 camera) {
        collision.draw(spriteBatch, camera);
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating =true;
        if(vfx != null){
            vfx._deallocateClass();
        }
        vfx = null;
        super._deallocateClass();
        deallocating =false;
    }

    @Override
    public void checkForRemove(){
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName){}

    @Override
    public void animationStateComplete(int trackIndex){}

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int vfxId) {
        hasVfx = false;
    }

    @Override
    public boolean onCollision (AnimatedGameObject collidingGameObject)  {
        // Only objects with ID 100 that are not shielding and can be hit take damage; the result
        // is always false.
        if(collidingGameObject.ID == 100 && !GameplayView.gameWorld.isShielding(collidingGameObject)  && GameplayView.gameWorld.canBeHit(collidingGameObject)) {
            resolveHit(collidingGameObject);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // pool must already be set, or this throws.
        pool.release(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vector22 camera){
        drawString(batch,currentHP+"",0,camera);
    }
}
