/*
 * Straight-flying pistol bullet drawn with a Spine skeleton and collided through a skeleton-based
 * collider. Its config loads once into a shared static field, and instances are recycled through a
 * static pool. On destruction it marks itself for removal.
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

public class PistolBullet extends BaseBullet
{

	public static EnemyConfig pistolConfig;

	//pool
	public static ObjectPool pool;
	/**
	 * Re-entry guard for _deallocateClass.
	 */
	public boolean isDeallocating = false;

	public PistolBullet() {
		super(102, 1);

		loadConfig();

		this.setTrailVfxId(pistolConfig);

		this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
		// The collider needs the skeleton, so it is built after the animation and bound to the
		// playerBullet animation.
		this.collision = new CompositeCollider(this.animation.renderer.skeleton, this);
		this.collision.setAnimationName("playerBullet");

		this.impactSoundId = 1;
	}

	private void loadConfig() {
		if (pistolConfig == null) {
			pistolConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Pistol.csv");
		}
	}

	//############## DALLOC STATIC ###################
	public static void _deallocateStatic() {

		// The config is disposed first, then each pooled instance is deallocated and the pool
		// disposed.
		if (pistolConfig != null) pistolConfig.dispose();
		pistolConfig = null;
		if (pool != null) {
			Object[] pooledObjects = pool.pools.values();
			for (int i = 0; i < pool.pools.size(); i++) {
				ObjectList objArray = (ObjectList) pooledObjects[i];
				for (int j = 0; j < objArray.size(); j++) {
					if (objArray.get(j) != null)((PistolBullet) objArray.get(j))._deallocateClass();
				}
				objArray.clear();
			}
			pool.dispose();
		}
		pool = null;

	}

	//############## INIT STATIC ###################
	public static void _initStatic() {
		// registerPool receives the pool as it stands before this reset, and both fields are
		// nulled afterwards.
		BaseBullet.registerPool(pool, PistolBullet.class);
		pistolConfig = null; pool = null;
	}

	@Override
	public void updateBullet() {
		// Moves along its current velocity each update.
		BulletSteering.moveForward(this);
	}

	@Override
	public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawOffset) {
		SpineSkeleton.drawWithLayer(spriteBatch, this.animation.renderer.skeleton, cameraDrawOffset);
	}

	@Override
	public void onHit(AnimatedGameObject gameObject) {
	}


	@Override
	public void onCollided(AnimatedGameObject go1) {
	}

	@Override
	public void onDestroyed() {
		// The only player bullet among these whose onDestroyed marks itself for removal.
		this.setRemove(true);
	}

	@Override public void animationEvent(int trackIndex, float deltaTime, String event)
	{

	}

	@Override public void animationStateComplete(int trackIndex)
	{

	}

	@Override
	public void _deallocateClass() {
		// A nested call during super._deallocateClass returns at once.
		if (this.isDeallocating) return;
		this.isDeallocating = true;
		super._deallocateClass();
		this.isDeallocating = false;
	}

	@Override
	public void onDestroy() {
		// Returns this instance to the shared pool for reuse.
		pool.release(this);
	}
}
