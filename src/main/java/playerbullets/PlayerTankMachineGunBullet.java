/*
 * Pooled player tank machine-gun bullet that flies straight through BulletSteering.moveForward, is
 * flipped horizontally and plays the TANK_MACHINE_GUN_BULLET animation. spawn takes an instance
 * from the static pool, resets it with reset4 and registers it through LevelObjectLoader;
 * onDestroy returns it to the pool. The constructor loads the shared config once and builds the
 * animation, while the collider is created in reset4. _initStatic and _deallocateStatic reset and
 * tear down the statics and pooled instances.
 */
package playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import app.bullet.BulletSteering;

public class PlayerTankMachineGunBullet extends app.bullet.BaseBullet {
	public static EnemyConfig config;
	public static ObjectPool pool;

    public boolean isDeallocating = false;

        /* Pool lifecycle */

    public PlayerTankMachineGunBullet() {
        super(110, 1);
        loadConfig();
        setTrailVfxId(config);

		animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);

        if(animation.renderer != null) bloodBone = animation.renderer.skeleton.findBone("bloodBone");

        impactSoundId = 2;
    }

    public static PlayerTankMachineGunBullet spawn(app.bullet.TrailSettings s) {
        PlayerTankMachineGunBullet b = (PlayerTankMachineGunBullet) pool.obtain(PlayerTankMachineGunBullet.class);
        // obtain can give null here; spawn then logs and returns null, so callers must check the
        // result.
        if (b == null) {
            logBulletPoolEmpty("PlayerTankMachineGunBullet");
            return null;
        }
        b.reset4(s);
        // Registration happens after reset4, so the level receives a fully prepared bullet.
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), b, null);
        return b;
    }

    private void loadConfig() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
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
		BulletSteering.moveForward(this);
		// The skeleton is flipped on x and not on y at every update, before the collider bounds
		// are refreshed.
		SpineSkeleton.setFlip(animation.renderer.skeleton, true, false);
        // Collider bounds are refreshed after moving, so hit tests use this frame's position.
        collision.updateBounds();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 position) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, position);
    }

    /* Custom transition */

    public void reset4(app.bullet.TrailSettings s) {
        initialize();
        copyFromConfig(s);
		// effectOwner is taken from the settings on each reuse.
		effectOwner = s.effectOwner;

        animation.setAnimation(GameConstants.GameDefines.TANK_MACHINE_GUN_BULLET, true, -1);
        animation.updatePosition();
        // endSpeed supplies HP and damage alike; a settings value of 5 gives maxHP, currentHP and
        // damage of 5.
        maxHP = currentHP = damage = s.endSpeed;
		// Speed always comes from the config, whatever the settings hold.
		movementSpeed = config.speed;
        setRemove(false);
        hitList.clear();
        updateObjectBounds();
		// A new CompositeCollider is built on every reset, replacing the one from earlier use. It
		// must exist before setAnimationName on the next line.
		collision = new CompositeCollider(animation.renderer.skeleton, this);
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
            // Clearing both statics makes the next constructor reload the config.
            config = null;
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
						((PlayerTankMachineGunBullet) p1.get(i1))._deallocateClass();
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
		// Re-entry guard: a nested call made during super._deallocateClass returns at once, and
		// the flag is cleared afterwards.
		if(isDeallocating) return;
		isDeallocating = true;
		super._deallocateClass();
		isDeallocating = false;
	}

}
