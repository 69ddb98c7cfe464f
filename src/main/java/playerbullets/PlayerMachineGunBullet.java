/*
 * Pooled player machine-gun bullet that flies straight ahead each frame through
 * BulletSteering.moveForward, with its skeleton's root bone scaled to the object's scale. spawn
 * takes an instance from the static pool, reinitialises it with reset3 from the given
 * TrailSettings and registers it with LevelManager; onDestroy returns it to the pool. The first
 * constructor loads the shared config, whose speed or chargedSpeed sets the bullet's movement
 * speed.
 */
package playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import app.bullet.BaseBullet;
import app.bullet.BulletSteering;

public class PlayerMachineGunBullet extends app.bullet.BaseBullet {
    public int hitEffectId;
	public static EnemyConfig config;
	public static ObjectPool pool;

	public boolean isDeallocating = false;

    /* Pool lifecycle */

    public PlayerMachineGunBullet() {
        super(600, 1);
        loadConfig();
        setTrailVfxId(config);

		animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);

        if (animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        collision = new CompositeCollider(animation.renderer.skeleton, this);
		impactSoundId = 2;
	}

	public static PlayerMachineGunBullet spawn(app.bullet.TrailSettings s) {
		PlayerMachineGunBullet b = (PlayerMachineGunBullet) pool.obtain(PlayerMachineGunBullet.class);
        // obtain can give null here; spawn then logs and returns null, so callers must check the
        // result.
        if (b == null) {
            logBulletPoolEmpty("PlayerMachineGunBullet");
            return null;
        }
        // reset3 runs before registration, so the level never sees state left over from the
        // object's previous use.
        b.reset3(s);
        LevelManager.getInstance().addEntity(b);
        LevelManager.getInstance().gameObjects.add(b);
        return b;
	}

	private void loadConfig() {
		if (config != null) return;
		config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
	}

    /* Collision */

    @Override
    public void onCollided(AnimatedGameObject a) {}

    @Override
    public void onDestroyed() {}

    @Override
    public void onHit(AnimatedGameObject a) {}

    /* Per-frame update */

	@Override
	public void updateBullet() {
		// Root bone scale is copied from the object every frame, so the drawn skeleton follows
		// scale changes.
		animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
		BulletSteering.moveForward(this);
	}

	@Override
	public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 position) {
		SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, position);
	}

	/* Custom transition */

	public void reset3(app.bullet.TrailSettings s) {
		initialize();
		copyFromConfig(s);

		// The setup pose clears bone state left by the last use of this pooled skeleton.
		animation.renderer.skeleton.setToSetupPose();
		int animId;
		int effectId;
		// isAdditiveAnim chooses which pair of TrailSettings fields supplies the effect and
		// animation: layer and colorG normally, colorB and colorR otherwise.
		if (!isAdditiveAnim) {
			effectId = s.layer;
			animId = s.colorG;
		} else {
			effectId = s.colorB;
			animId = s.colorR;
        }
		animation.setAnimation(animId, true, -1);
		hitEffectId = effectId;
		animation.updatePosition();
		// HP starts equal to the current damage value.
		maxHP = currentHP = damage;
		// fadeOut selects chargedSpeed; otherwise the plain config speed is used.
		movementSpeed = (s.fadeOut ? config.chargedSpeed : config.speed);
		setRemove(false);
		// Clearing hitList lets the reused bullet hit targets it struck in its previous use.
		hitList.clear();
		// Object bounds are recomputed after updatePosition so they match the new pose, then the
		// collider's own bounds follow.
		updateObjectBounds();
		collision.updateBounds();
        collision.setAnimationName("playerBullet");
        initializeAppearance(s);
	}

	@Override
	public void animationEvent(int i, float v, String s) {}

	@Override
	public void animationStateComplete(int i) {}

	@Override
	public void onDestroy() {
        pool.release(this);
	}

    /* Static lifecycle */

	public static void _initStatic() {
		// pool is nulled again after registerPool, so it is null when this method returns.
		pool = null;
        config = null;
        BaseBullet.registerPool(null, PlayerMachineGunBullet.class);
        pool = null;
	}

	public static void _deallocateStatic(){
		if (config != null) config.dispose();
		config = null;
		if (pool != null) {
			// Every non-null pooled instance is deallocated, then each list is cleared and the
			// pool disposed.
			Object[] objects = pool.pools.values();
			for (int i = 0; i < pool.pools.size(); i++) {
				app.core.ObjectList p1 = (app.core.ObjectList) objects[i];
				for (int i1 = 0; i1 < p1.size(); i1++) {
					if (p1.get(i1) != null) {
						((PlayerMachineGunBullet) p1.get(i1))._deallocateClass();
					}
				}
				p1.clear();
			}
			pool.dispose();
		}
		pool = null;
	}

	@Override
	public void _deallocateClass() {
		// Re-entry guard: a nested call made during super._deallocateClass returns at once.
		if(isDeallocating) return;
		isDeallocating = true;
		super._deallocateClass();
		isDeallocating = false;
	}

}
