/*
 * Runs a pooled bullet that orbits a drifting center. create2 takes an instance from the pool,
 * spawnAt sets it up from TrailSettings and the shared BulletRounding.csv config, and then it is
 * registered with the level. Each update places the bullet on a circle of radius around center,
 * moves center by velocity.x, and advances angle. spawnAt also sets HP, destroyability and the
 * collider animation name, and uses type 1 instead of 2 when settings.paused is set.
 */
package app.enemy;

import app.bullet.BaseBullet;
import app.bullet.TrailSettings;
import app.core.ObjectList;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.platform.SpineSkeleton;

public class RoundingBullet extends BaseBullet {
    public static EnemyConfig bulletConfig;
    public static ObjectPool pool;

    /**
     * Allocated fresh in each spawnAt and disposed in _deallocateClass, so updateBullet needs a
     * prior spawnAt.
     */
    public Vector22 center;
    /**
     * Orbit radius, also used to offset the center in spawnAt.
     */
    public int radius =50;
    public boolean deallocating = false;

    public RoundingBullet() {
        super(604, 2);
        loadConfig();
        setTrailVfxId(bulletConfig);
        this.animation = new SpineAnimation(this, AnimationIds.enemyBulletAnim);
        if(animation.renderer != null)  bloodBone = animation.renderer.skeleton.findBone("bloodBone");
        isAdditiveAnim = true;
        collision = new CompositeCollider(animation.renderer.skeleton,this);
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
                        ((RoundingBullet) list.get(j))._deallocateClass();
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

    /**
     * Loads the CSV only while bulletConfig is null.
     */
    public static void loadConfig() {
        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletRounding.csv");
    }

    /**
     * Returns null after logging when the pool yields nothing; otherwise it spawns the bullet and
     * registers it before returning it. The pool must be set first.
     */
    public static RoundingBullet create2(TrailSettings settings) {
        RoundingBullet bullet = (RoundingBullet) pool.obtain(RoundingBullet.class);
        if (bullet == null) {
            logBulletPoolEmpty("RoundingBullet");
            return null;
        }
        bullet.spawnAt(settings);
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), bullet, null);
        return bullet;
    }

    

    @Override
    public void onDestroyed() {
        removeFlag = true;
    }

    @Override
    public void onHit(AnimatedGameObject target) {
    }

    @Override
    public void onCollided(AnimatedGameObject target) {}

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Vector22 camera) {
        SpineSkeleton.drawWithLayer(batch, animation.renderer.skeleton, camera);
    }

    @Override
    public void updateBullet() {
        // Circle around a center that drifts with the horizontal velocity
        position.x = (float) (center.x +Math.cos(GeometryUtils.toRadians(angle))*radius);
        position.y = (float) (center.y +Math.sin(GeometryUtils.toRadians(angle))*radius);
        // The center moves after the position is computed, so the drawn position trails the center
        // by one update.
        center.x += velocity.x * deltaTime;
        // With deltaTime 1, angle gains 5 per update, so a full 360 takes 72 updates.
        angle += 5 * deltaTime;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName){

    }

    @Override
    public void animationStateComplete(int trackIndex){

    }
    @Override
    public void _deallocateClass() {
        // Guards against re-entry while center and the base class are torn down.
        if (deallocating){
            return;
        }
        deallocating = true;
        if(center!=null)
            center.dispose();
        center= null;
        super._deallocateClass();
        deallocating = false;
    }

    public void spawnAt(TrailSettings settings) {
        // initialize runs before copyFromConfig so the copied settings are not reset afterwards.
        initialize();
        copyFromConfig(settings);
        this.effectOwner = settings.effectOwner;
        // Resets the reused skeleton to its setup pose before the new animation starts.
        animation.renderer.skeleton.setToSetupPose();
        animation.setAnimation(AdditiveVFX.ENERGY_BALL_13,false,-1);
        animation.updatePosition();
        // Example: speed 300, startX 120 and facingDirection 1 give center (350, 120), so the
        // first update places the bullet at (400, 120).
        center = new Vector22(settings.speed + radius*effectOwner.gameObject.facingDirection, settings.startX );
        angle = 0 ;
        // spreadY is used as HP, and a value of 0 falls back to the config's hp.
        float hp = settings.spreadY;
        if (hp == 0f) {

            hp = bulletConfig.hp;
        }
        this.currentHP = hp;
        this.maxHP = hp;
        float spawnSpeed = bulletConfig.speed;
        this.movementSpeed = spawnSpeed;
        // Scales the velocity copied from settings by the config speed; updateBullet reads only
        // the x part.
        velocity.x *= spawnSpeed;
        velocity.y *= spawnSpeed;
        // Clears both removal flags so a recycled instance is live again.
        setRemove(false);
        this.removeFlag = false;
        // Clears the hit records so hits from the previous use do not carry over.
        hitRecords.clear();
        updateObjectBounds();
        int delay = settings.delay;

        boolean desDestroyable;

        // A delay of 0 uses the config, 1 forces the bullet to be destroyable, and any other value
        // makes it non-destroyable.
        switch (delay) {
            case 0:
                desDestroyable = bulletConfig.isDestroyable;
                break;
            case 1:
                desDestroyable = true;
                break;
            default:
                desDestroyable = false;
        }

        this.isDestroyable = desDestroyable;
        // Type is reset to 2 on every spawn so a previous paused spawn does not leave it at 1.
        this.type = 2;


        // paused takes precedence over destroyability when choosing the collider animation.
        if(settings.paused){
            this.collision.setAnimationName("playerBullet");
            this.type = 1;
        } else if(desDestroyable) {
            this.collision.setAnimationName("enemyBulletDestroyable");
        } else {
            this.collision.setAnimationName("enemyBulletNonDestroyable");
        }

        // Appearance is applied last, after type and collider are settled.
        initializeAppearance(settings);
    }

    @Override
    public void onDestroy() {
        // pool must be set, or this throws.
        pool.release(this);

    }
}
