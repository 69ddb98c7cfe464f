/*
 * Pooled player bullet that may own a list of child WideGunBullets. The skip-remove flag is copied
 * to the direct children, and deallocation recurses through every level of children. Each frame it
 * moves forward and then scales its root bone uniformly from its X scale. The shared config and
 * the static pool follow the same load and teardown pattern as the other player bullets, with
 * onDestroy returning the instance to the pool.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;

public class WideGunBullet extends BaseBullet {
    public boolean isDeallocating = false;
    /**
     * Shared by all instances; reloaded by the next constructor after _deallocateStatic or
     * _initStatic sets it to null.
     */
    public static EnemyConfig bulletConfig;

    public WideGunBullet() {
        super(106, 1);
        loadConfig();
        this.setTrailVfxId(bulletConfig);
        this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
        if (this.animation.renderer != null) {
            bloodBone = this.animation.renderer.skeleton.findBone("bloodBone");
        }

        this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
        this.impactSoundId = 10;
    }

    private void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;

        if (pool != null) {
            // Each pooled instance's own _deallocateClass also tears down its children before the
            // list is cleared.
            Object[] lists = pool.pools.values();
            for (int listIndex = 0; listIndex < pool.pools.size(); listIndex++) {
                ObjectList list = (ObjectList) lists[listIndex];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        ((WideGunBullet) list.get(i))._deallocateClass();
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
     * Must be non-null when onDestroy runs.
     */
    public static ObjectPool pool = null;

    /**
     * Entries are cast to WideGunBullet, and null entries are skipped; the list is never assigned
     * in this class.
     */
    public ObjectList children;

    @Override
    public void markImpacted() {
        //do nothing
    }

    @Override
    public void onCollided(AnimatedGameObject enemy) {
        //do nothing
    }

    @Override
    public void onHit(AnimatedGameObject enemy) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, this.animation.renderer.skeleton, point);
    }

    @Override
    public void setSkipRemove(boolean override) {
        // The flag goes on this bullet first, then directly onto each non-null child.
        this.skipRemove = override;
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                WideGunBullet child = (WideGunBullet) this.children.get(i);
                if (child != null) {
                    // The field is written directly rather than through setSkipRemove, so the
                    // children's own children keep their old value.
                    child.skipRemove = override;
                }
            }
        }
    }

    @Override
    public void updateBullet() {
        BulletSteering.moveForward(this);
        // The single-argument setScale applies the X scale, so the skeleton is scaled uniformly
        // even when the Y scale differs.
        this.animation.renderer.skeleton.getRootBone().setScale(getScaleX());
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
        if (isDeallocating) return;
        isDeallocating = true;
        // Children are torn down before this bullet; each child recurses into its own children,
        // and the guard flag makes a child list that contains this bullet return at once instead
        // of looping.
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                if (this.children.get(i) != null) {
                    WideGunBullet child = (WideGunBullet) this.children.get(i);
                    child._deallocateClass();
                }
            }
            this.children.clear();
        }

        // The list is dropped after clearing, so a reused instance starts with no children until a
        // new list is assigned.
        this.children = null;
        super._deallocateClass();
        // Cleared only after the superclass teardown, so calls made during that teardown still hit
        // the guard.
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
