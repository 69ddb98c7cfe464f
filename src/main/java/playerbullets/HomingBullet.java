/*
 * Player bullet that first flies straight for a configured time and then steers toward a target
 * each update. delayedUpdate replaces a dead target: critical bullets ask the level manager for a
 * priority target, others for the closest one within 2000 units. The dead target's UID is
 * excluded, and the registry's default target is the fallback. If the current target is dead or
 * not targetable once steering starts, the bullet keeps flying along its rotation instead.
 * Collision checks look one velocity step ahead. Config and pool are static and shared, with the
 * same init and teardown pattern as the other player bullets.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.bullet.BulletSteering;
import app.core.ObjectList;
import collision.BoundedCollider;
import collision.Collider2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.EntityRegistry;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HomingBullet extends BaseBullet
{
	/**
	 * Exclusion list for retargeting; delayedUpdate refills it with just the dead target's UID
	 * each time.
	 */
	public ObjectList targetIds = new ObjectList();

	/**
	 * Range passed to BulletSteering.steerTowardTarget each update.
	 */
	public float targetRange;

	public static ObjectPool pool;
	public static EnemyConfig homingConfig;

	/**
	 * Optional. When set and it expires, updateBullet destroys the bullet.
	 */
	public CountdownTimer retargetTimer;
	public CountdownTimer lifeTimer;

	public GameEntity target;
	public boolean isDeallocating = false;

	public HomingBullet() {
		super(108, 1);

		loadConfig();

		this.setTrailVfxId(homingConfig);
		this.collision = new BoundedCollider(this);

		// Replaces the list created by the field initializer.
		targetIds = new ObjectList();
		// Starts on the default target so that target is never null when delayedUpdate or
		// updateBullet first read it.
		target = EntityRegistry.getDefaultTarget();

		this.impactSoundId = 12;
		this.animation = new SpineAnimation(this, AnimationIds.playerBulletAnim);
		if (animation.renderer != null) {
			bloodBone = animation.renderer.skeleton.findBone("bloodBone");
		}
		// The straight-flight phase lasts homingConfig.configInitialMoveStraightTime; updateBullet starts steering only
		// once this timer stops.
		lifeTimer = new CountdownTimer(homingConfig.configInitialMoveStraightTime);
	}

	private void loadConfig() {
		if (homingConfig == null) {
			homingConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
		}
	}

	//############## DALLOC STATIC ###################
	public static void _deallocateStatic() {

		if (homingConfig != null) homingConfig.dispose();
		homingConfig = null;
		if (pool != null) {
			Object[] pooledObjects = pool.pools.values();
			for (int i = 0; i < pool.pools.size(); i++) {
				ObjectList objArray = (ObjectList) pooledObjects[i];
				for (int j = 0; j < objArray.size(); j++) {
					if (objArray.get(j) != null)((HomingBullet) objArray.get(j))._deallocateClass();
				}
				objArray.clear();
			}
			pool.dispose();
		}
		pool = null;

	}

	//############## INIT STATIC ###################
	public static void _initStatic() {
		homingConfig = null; pool = null;
	}


	//############## OVERRIDDEN METHODS ###################
	@Override
	public void delayedUpdate() {
		float properRange = 2000f;
		LevelManager lm = LevelManager.getInstance();
		// Retargets only once the current target has no HP left; a live target is kept however far
		// away it is.
		if (target.currentHP <= 0) {
			targetIds.clear();
			targetIds.add(target.UID);
			target = isCritical ? lm.findTargetByPriority(targetIds) :lm.findClosestTarget(position, properRange,  targetIds);

			// Both lookups may find nothing; the default target keeps target non-null.
			if (target == null) target = EntityRegistry.getDefaultTarget();
		}
    }

	@Override
	public void onHit(AnimatedGameObject gameObject) {

	}

	@Override
	public void onCollided(AnimatedGameObject gameObject) {

	}



	@Override
	public void onDestroyed() {
		
	}


	@Override
	public void markImpacted() {

	}


	@Override
	public void applyDamage(float damageToBeAdded, AnimatedGameObject obj) {
		super.applyDamage(damageToBeAdded, obj);
		// After the base damage handling, the bullet's damage is set to its remaining HP, e.g. 10
		// HP left gives damage 10.
		this.damage = this.currentHP;
	}

	@Override
	public void checkCollisions() {
		Vector22 pos = this.position;
		// Tests one step ahead: position (100, 50) with velocity (3, -2) probes (103, 48).
		float projectedX = pos.x + this.velocity.x;
		float projectedY = pos.y + this.velocity.y;

		// Bullets of type 2 also pass FLAG_IGNORE_ENEMY_BULLETS in the mask.
		Collider2 hitCollider = LevelManager.getInstance().getTopmostAtMasked(
				projectedX,
				projectedY,
				this.type == 2 ? Collider2.FLAG_DEATH | Collider2.FLAG_IGNORE_ENEMY_BULLETS : Collider2.FLAG_DEATH
		);

		if (hitCollider != null) {
			// Only colliders that accept bullets and force the chaser-hammer collision destroy
			// this bullet.
			if (!hitCollider.ignoresBullets && hitCollider.forceChaserHammerCollision) this.destroyBullet();
		}
	}

	@Override
	public void paintBullet(PolygonSpriteBatch batch, Vector22 cameraOffset) {
		SpineSkeleton.drawWithLayer(batch, animation.renderer.skeleton, cameraOffset);
	}

	@Override
	public void updateBullet() {
		// Once expired the timer is stopped, so isRunning stays false and steering runs from then
		// on.
		if (lifeTimer.advance(deltaTime)) lifeTimer.stop();

		// While the launch timer runs the bullet flies straight
		if (lifeTimer.isRunning()) {
			BulletSteering.moveForward(this);
			return;
		}

		if (target.currentHP <= 0 || !target.targetable) {
			// Direction comes from the current rotation: 0 gives (-1, 0), 90 gives about (0, 1).
			this.velocity.x = -GeometryUtils.cosDegrees(this.rotation);
			this.velocity.y = GeometryUtils.sinDegrees(this.rotation);

			BulletSteering.moveForward(this);
			return;
		}
		// destroyBullet does not return here, so steering and scaling still run for this update.
		if (retargetTimer != null && retargetTimer.advance(deltaTime)) {
			destroyBullet();
		}
		BulletSteering.steerTowardTarget(this, this.target, this.targetRange);

		// Keeps the skeleton's root bone at the bullet's scale.
		animation.renderer.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
	}

	@Override
	public void _deallocateClass() {
		// Guard against re-entry.
		if (isDeallocating) return;
		isDeallocating = true;

		// The target belongs to the level, so it is only unreferenced here.
		target = null;

		// Timers are cleared before being unreferenced; targetIds is emptied the same way.
		if (lifeTimer != null) lifeTimer.clearFlag();
		lifeTimer = null;

		if (retargetTimer != null) retargetTimer.clearFlag();
		retargetTimer = null;

		if(targetIds != null) targetIds.clear();
		targetIds = null;

		super._deallocateClass();
		isDeallocating = false;
	}

	@Override public void animationEvent(int trackIndex, float time, String name)
	{

	}

	@Override public void animationStateComplete(int trackIndex)
	{

	}

	@Override
	public void onDestroy() {
		pool.release(this);
	}

	@Override
	public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawOffset) {
		// Debug view: a white line from the target to the bullet, plus the rotation as text.
		if (target != null) {
			Bitmap.drawLine(spriteBatch,
					target.position.x - cameraDrawOffset.x , target.position.y - cameraDrawOffset.y ,
					this.position.x - cameraDrawOffset.x , this.position.y - cameraDrawOffset.y ,
					1, 0xff, 0xff, 0xff, 0xff
			);
		}

		Bitmap.drawTextRelative(spriteBatch, rotation + "", position, cameraDrawOffset);
	}
}
