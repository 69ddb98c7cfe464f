/*
 * Pooled shotgun blast driven by its animation. The constructor loads the shotgun animation ids
 * and the shared config, then parses normal and critical VFX specs from that config. update runs
 * its own fixed frame sequence, in which movement, platform following, removal checks and the
 * damage hooks are all empty. Each frame it checks collisions and refreshes its bounds from the
 * collider. The bullet ends itself when an animation track completes. The static config and pool
 * follow the same load and teardown pattern as the other player bullets.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

public class ShotgunBullet extends BaseBullet {
    public boolean isDeallocating = false;
    public static EnemyConfig bulletConfig;
    public VFXData normalAnim;
    public VFXData criticalAnim;

    public ShotgunBullet() {
        super(109, 1);

        // Must run before shotGunBulletAnim is read a few lines below.
        AnimationIds.loadShotGunBullets();

        loadConfig();
        this.setTrailVfxId(bulletConfig);
        this.animation = new SpineAnimation(this, AnimationIds.shotGunBulletAnim);

        if (this.animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }

        this.impactSoundId = 3;

        // The specs are parsed per instance from the shared config's "anim" and "criticalAnim"
        // entries, so both keys must hold strings.
        normalAnim = VFXData.parseSpec((String) bulletConfig.config.get("anim"));
        criticalAnim = VFXData.parseSpec((String) bulletConfig.config.get("criticalAnim"));
    }

    private void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;

        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int listIndex = 0; listIndex < pool.pools.size(); listIndex++) {
                ObjectList list = (ObjectList) lists[listIndex];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        ((ShotgunBullet) list.get(i))._deallocateClass();
                    }
                }
                list.clear();
            }

            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    /**
     * onDestroy releases into this pool, so it must be set before any shotgun bullet is destroyed.
     */
    public static ObjectPool pool = null;

    /**
     * Empty overrides: this bullet takes no damage, is never marked as impacted and applies no
     * damage itself.
     */
    @Override
    public void takeDamage(GameEntity other, float damage) {
    }

    @Override
    public void markImpacted() {
    }

    @Override
    public void onCollided(AnimatedGameObject enemy) {
        //do nothing
    }

    @Override
    public void applyDamage(float damage, AnimatedGameObject opponent) {

    }

    @Override
    public void onHit(AnimatedGameObject enemy) {

    }

    @Override
    public void followPlatform() {
    }

    @Override
    public void resolveCollision() {
        // Runs after animation.updatePosition in update(), so the collider bounds match this
        // frame's position.
        collision.updateBounds();
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity move) {

    }

    @Override
    public void checkForRemove() {
    }

    @Override
    public void updateObjectBounds() {
        // X extents give left and right, min Y gives top and max Y gives bottom; for example,
        // collider Y from 10 to 40 gives top 10 and bottom 40.
        this.left = this.collision.getMinX();
        this.right = this.collision.getMaxX();
        this.top = this.collision.getMinY();
        this.bottom = this.collision.getMaxY();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, this.animation.renderer.skeleton, point);
    }

    @Override
    public void updateBullet() {

    }

    /**
     * Collisions are checked before the animation position and the bounds are refreshed, so each
     * check uses the bounds left by the previous frame's resolveCollision.
     */
    @Override
    public void update() {
        updateBullet();
        followPlatform();
        checkCollisions();
        this.animation.updatePosition();
        resolveCollision();
        checkForRemove();
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard; it is cleared afterwards so a pooled instance can be deallocated again.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The trackIndex is ignored, so completion of any track destroys the bullet.
        destroyBullet();
    }
}
