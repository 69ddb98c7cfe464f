/*
 * Keeps a player laser as one segment from the player's weapon to an endpoint, recomputed every
 * frame instead of flying. updateBullet moves position to a bone or muzzle point and extends
 * target to where the aim leaves LevelManager.bulletRemoveRect. It then rebuilds the quad
 * collider, shortens target to the nearest overlapping collider or enemy through clampToTarget and
 * setEndpoint, and rebuilds the collider again. stopPoint, target and the collider vertices are
 * shared between these steps and paintBullet, which tiles frames along the segment and uses
 * stopPoint to spot an unobstructed beam. On player death playEndAnimation starts animation 1,
 * animationStateComplete parks the beam when track 1 completes, and onDestroy clears the gun link
 * and returns the beam to instancePool.
 */
package playerbullets;

import app.bullet.BaseBullet;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.SpriteFrame;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.gameobjects.PlayerCharacter;
import app.weapons.Gun;
import app.weapons.LaserGun;
import collision.Collider2;
import collision.CompositeCollider;
import collision.HitGrid;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.platform.Bitmap;

/**
 * Position is not moved by velocity here; updateOrigin resets it from the player each frame, and
 * target is rebuilt alongside it.
 */
public class LaserBeam extends BaseBullet{
	/**
	 * Pool that onDestroy returns beams to; _deallocateStatic walks every list in its pools map
	 * and deallocates each non-null entry before disposing the pool.
	 */
	public static ObjectPool instancePool;
	public static EnemyConfig sharedState;
	/**
	 * Re-entry guard: while it is true, a nested _deallocateClass call made during teardown
	 * returns at once, so the same vectors are not disposed twice.
	 */
	public boolean isDeallocating = false;

	/**
	 * where the beam is trying to hit
	 */
	public Vector22 target;

	/**
	 * Effect at the beam end: updateBullet and alignToCollider set its position to target, and
	 * paintBullet turns its spine effect creation on or off depending on isAtEdge.
	 */
	public AdditiveVFX vfx;
	/** The player's beams (type 1) count their first hit in the accuracy stats. */
	public boolean isPlayerBullet;
	/** Set once the end animation has collapsed the beam; cleared while it is refreshed. */
	public boolean hasEnded;
	/**
	 * Copies of position and target handed to getIntersections in alignToCollider; allocated once
	 * and reused.
	 */
	public Vector22 scratchStart = new Vector22();
	public Vector22 scratchEnd = new Vector22();
	/**
	 * Gun link dropped by clearTween; for a gun with gunId 5 the LaserGun's beam field is nulled
	 * as well, so the gun stops referring to this beam.
	 */
	public Gun tweenHandle;

	/**
	 * Four animations, each given two frame sets in the constructor.
	 */
	public SpriteAnimation timerOne;
	public SpriteAnimation timerTwo;
	public SpriteAnimation timerThree;
	public SpriteAnimation timerFour;

	/**
	 * Screen-edge point written by computeLaserEnd; paintBullet's advanceOrigin nudges it 12 units
	 * along the beam so isAtTarget can tell whether target came from the edge.
	 */
	public Vector22 stopPoint;
	/**
	 * Counts update frames and wraps to 0 after 1000; every third frame flips the sign of offset.
	 */
	public int frameCounter;
	/**
	 * origin, farPoint and the three corners are reusable scratch vectors for the diagonal ray
	 * test in computeLaserEnd.
	 */
	public Vector22 origin;
	public Vector22 farPoint;
	/**
	 * Sideways shift applied to the muzzle origin when the player does not aim by bone; its sign
	 * alternates every third frame.
	 */
	public float offset;
	public Vector22 cornerA;
	public Vector22 cornerB;
	public Vector22 cornerC;
	/**
	 * Restarted when the aim angle changes; paintBullet draws nothing while it runs.
	 */
	public CountdownTimer flickerTimer;

	/**
	 * Compared with the player's aim angle in paintBullet; a mismatch skips drawing and calls
	 * player.onLaserStop.
	 */
	public int attachedId;
	/**
	 * Set in paintBullet from isAtTarget. It is true when the beam reached the screen edge
	 * unobstructed, which lengthens the drawn beam by 200 and turns off vfx spine creation.
	 */
	public boolean isAtEdge;

	/**
	 * Tears down the shared statics: disposes sharedState, deallocates each pooled beam, clears
	 * each list and disposes the pool, leaving both fields null.
	 */
	public static void _deallocateStatic()    {
		if(sharedState != null)
			sharedState.dispose();
		sharedState = null;

		if(instancePool != null)    {
			Object[] poolArray = instancePool.pools.values();
			// The values() array is read only up to pools.size() entries.
			for(int i = 0; i < instancePool.pools.size(); i++)    {
				ObjectList pool = (ObjectList)poolArray[i];
				for(int p = 0; p < pool.size(); p++)    {
					if(pool.get(p) != null)
						((LaserBeam)pool.get(p))._deallocateClass();
				}
				pool.clear();
			}
			instancePool.dispose();
		}
		instancePool = null;
	}

	@Override
	public void _deallocateClass()  {
		if(isDeallocating)
			return;
		// Each owned vector is disposed and nulled before the superclass teardown; the flag is
		// cleared afterwards so the object can be deallocated again later.
		isDeallocating = true;

		if(target != null)
			target.dispose();
		target = null;

		if(vfx != null)
			vfx._deallocateClass();
		vfx = null;

		if(stopPoint != null)
			stopPoint.dispose();
		stopPoint = null;

		if(origin != null)
			origin.dispose();
		origin = null;

		if(farPoint != null)
			farPoint.dispose();
		farPoint = null;

		if(cornerA != null)
			cornerA.dispose();
		cornerA = null;

		if(cornerB != null)
			cornerB.dispose();
		cornerB = null;

		if(cornerC != null)
			cornerC.dispose();
		cornerC = null;

		super._deallocateClass();
		isDeallocating = false;
	}

	/**
	 * registerPool receives instancePool as it stands before both statics are reset to null.
	 */
	public static void _initStatic()  {
		BaseBullet.registerPool(instancePool, LaserBeam.class);
		sharedState = null;
		instancePool = null;
	}

	public static void prepareStatic()   {}

	/**
	 * The vectors that computeLaserEnd writes are allocated once here and reused every frame.
	 */
	public LaserBeam() {
		super(0x78, 1);
		// Derived once from type as the superclass constructor left it; only type 1 beams record
		// hits in onCollided.
		isPlayerBullet = type == 1;
		timerOne = new SpriteAnimation(this);
		timerOne.setFrames(AnimationIds.effectFrames1, 0x64);
		timerOne.setFrames(AnimationIds.effectFrames2, 0x19);
		timerTwo = new SpriteAnimation(this);
		timerTwo.setFrames(AnimationIds.effectFrames3, 0x64);
		timerTwo.setFrames(AnimationIds.effectFrames4, 0x19);
		timerThree = new SpriteAnimation(this);
		timerThree.setFrames(AnimationIds.effectFrames5, 0x64);
		timerThree.setFrames(AnimationIds.effectFrames6, 0x19);
		timerFour = new SpriteAnimation(this);
		timerFour.setFrames(AnimationIds.effectFrames7, 0x64);
		timerFour.setFrames(AnimationIds.effectFrames8, 0x19);
		stopPoint = new Vector22();
		origin = new Vector22();
		farPoint = new Vector22();
		cornerA = new Vector22();
		cornerB = new Vector22();
		cornerC = new Vector22();
		// Starts with a zero duration; updateBullet restarts it whenever the aim angle changes.
		flickerTimer = new CountdownTimer(0.0f);
		doesShockDamage = true;
	}

	@Override
	public void onDestroyed()   {
		// The beam is flagged for removal only when its HP is at or below zero; other destroy
		// notifications leave it alive.
		if(currentHP <= 0)
			setRemove(true);
	}

	@Override
	public void onDestroy() {
		// The gun link is cleared before the beam goes back to the pool, so the gun does not keep
		// a reference to a pooled object.
		clearTween();
		instancePool.release(this);
	}

	@Override
	public void onCollided(AnimatedGameObject other)  {
		// Counts only the first collision of a player beam. skipRemove is set right after
		// recording, so later collisions skip the record while the flag stays set.
		if(!skipRemove && isPlayerBullet)   {
			GameProgress.accuracy.recordHit(impactSoundId);
			skipRemove = true;
		}
	}

	@Override
	public void onCollisionExit(AnimatedGameObject other)   {}
	@Override
	public void onHit(AnimatedGameObject other)  {}
	@Override
	public void playImpactVFX()   {}
	@Override
	public void animationEvent(int trackIndex, float type, String event) {}

	@Override
	public void followPlatform()	{}

	@Override
	public void onExternalEvent(int eventId, GameEntity entity)   {
		// Event 12 snaps the beam end onto the given entity's collider through alignToCollider;
		// other ids are ignored.
		if(eventId == 12)
			alignToCollider(entity);
	}

	@Override
	public void animationStateComplete(int trackIndex)  {
		// Completion of track 1 ends the beam. It is flagged for removal, and target, position and
		// every collider point are parked at Float.MIN_VALUE, the smallest positive float, so the
		// collider collapses to a point next to the world origin.
		if(trackIndex == 1) {
			setRemove(true);
			target.x = Float.MIN_VALUE;
			target.y = Float.MIN_VALUE;
			position.x = Float.MIN_VALUE;
			position.y = Float.MIN_VALUE;
			collision.collider2.offset[0] = Float.MIN_VALUE;
			collision.collider2.offset[1] = Float.MIN_VALUE;
			collision.collider2.vertices[0].x = Float.MIN_VALUE;
			collision.collider2.vertices[0].y = Float.MIN_VALUE;
			collision.collider2.vertices[1].x = Float.MIN_VALUE;
			collision.collider2.vertices[1].y = Float.MIN_VALUE;
			collision.collider2.vertices[2].x = Float.MIN_VALUE;
			collision.collider2.vertices[2].y = Float.MIN_VALUE;
			collision.collider2.vertices[3].x = Float.MIN_VALUE;
			collision.collider2.vertices[3].y = Float.MIN_VALUE;
			// Bounds are recomputed from the parked vertices so left, right, top and bottom match
			// the collapsed collider.
			setBoundsFromPoints(collision.collider2.vertices);
			// Then the gun link is dropped, hasEnded is set and the effect is flagged for removal.
			clearTween();
			hasEnded = true;
			vfx.setRemove(true);
		}
	}

	public final void clearTween()   {
		if(tweenHandle != null) {
			if(tweenHandle.gunId == 5)
				((LaserGun)tweenHandle).beam = null;
			else if(tweenHandle.gunId == 6) {
				CastChecks.failIfNotNull(tweenHandle);
				throw null;
			}
		}
		tweenHandle = null;
	}

	/**
	 * Moves target 12 units past point along the beam; a null point is ignored. Axis beams change
	 * only the coordinate along the beam. Example: rotation 0 with point.x 800 gives target.x 812,
	 * and rotation 90 with point.y 0 gives target.y -12. A rotation matching neither axis nor a
	 * diagonal leaves target unchanged.
	 */
	public final void setEndpoint(Vector22 point)	{
		if(point == null)
			return;

		if(rotation == 0.0f || rotation == 180.0f)
			target.x = point.x + ((rotation == 0.0f) ? 1 : -1) * 12;
		else if(rotation == 90.0f || rotation == 270.0f)
			target.y = point.y + ((rotation == 270.0f) ? 1 : -1) * 12;
		else if(rotation == PlayerCharacter.diagonalNE() || rotation == PlayerCharacter.diagonalNW() || rotation == PlayerCharacter.diagonalSE() || rotation == PlayerCharacter.diagonalSW())  {
			// Diagonals step 12 along the unit direction, with sine negated to agree with the axis
			// cases, where 90 moves toward smaller y.
			float newX  = point.x + (GeometryUtils.cosDegrees(rotation) * 12);
			float newY = point.y + (-GeometryUtils.sinDegrees(rotation) * 12);
			target.set(newX, newY);
		}
	}

	/**
	 * Resets target to the point where the beam at this rotation leaves the bullet removal rect;
	 * target.set copies the point into target.
	 */
	public final void refreshEndpoint(float rotation)    {
		Vector22 edgePoint = computeLaserEnd(rotation);
		target.set(edgePoint);
	}

	/**
	 * Exact float comparison. It is true when advanceOrigin has pushed stopPoint by the same 12
	 * units that setEndpoint added to the edge point, so the endpoint was the screen edge and not
	 * an obstacle. Example: an edge at x 800 gives target.x 812, and stopPoint.x 800 + 12 equals
	 * it.
	 */
	public final boolean isAtTarget()    {
		return target.x == stopPoint.x && target.y == stopPoint.y;
	}

	public final void alignToCollider(GameEntity entity)  {
		if(entity == null || entity.gameObject == null)
			return;

		// Starts as a copy of target so the axis that is not adjusted keeps its value.
		Vector22 snapTarget = new Vector22(target);
		float minX, maxX, minY, maxY;

		// Grid and composite colliders are reduced to the box around the points where segment
		// position to target crosses them; other colliders use their own bounds. The first point
		// seen overwrites the starting extremes.
		if(entity.gameObject.collision instanceof HitGrid || entity.gameObject.collision instanceof CompositeCollider) {
			scratchStart.set(position);
			scratchEnd.set(target);

			ObjectList intersections = entity.gameObject.collision.getIntersections(scratchStart, scratchEnd);

			minX = Integer.MAX_VALUE;
			maxX = -Integer.MAX_VALUE;
			minY = Integer.MAX_VALUE;
			maxY = -Integer.MAX_VALUE;

			for(int i = 0; i < intersections.size(); i++) {
				Vector22 point = (Vector22)intersections.get(i);
				if(point.x < minX) minX = point.x;
				if(point.x > maxX) maxX = point.x;
				if(point.y < minY) minY = point.y;
				if(point.y > maxY) maxY = point.y;
			}
		}
		else {
			minX = entity.gameObject.collision.getMinX();
			maxX = entity.gameObject.collision.getMaxX();
			minY = entity.gameObject.collision.getMinY();
			maxY = entity.gameObject.collision.getMaxY();
		}

		// On each axis the beam uses, the box edge nearest the beam start is taken. If that edge
		// lies behind the start against the beam direction, the coordinate becomes the start plus
		// 100.
		if(rotation == 0.0f || rotation == 180.0f) {
			float[] values = new float[]{minX, maxX};
			snapTarget.x = GeometryUtils.nearestValue(values, position.x);
			if((snapTarget.x - position.x) * ((rotation == 0.0f) ? 1 : -1) < 0.0f)
				snapTarget.x = position.x + 100.0f;
		}
		else if(rotation == 90.0f || rotation == 270.0f) {
			float[] values = new float[]{minY, maxY};
			snapTarget.y = GeometryUtils.nearestValue(values, position.y);
			if((snapTarget.y - position.y) * ((rotation == 270.0f) ? 1 : -1) < 0.0f)
				snapTarget.y = position.y + 100.0f;
		}
		else {
			float[] values = new float[]{minX, maxX};
			snapTarget.x = GeometryUtils.nearestValue(values, position.x);
			// Diagonals treat angles up to 90 or from 270 as heading toward larger x, and angles
			// from 180 on as heading toward larger y.
			if((snapTarget.x - position.x) * ((rotation <= 90.0f || rotation >= 270.0f) ? 1 : -1) < 0.0f)
				snapTarget.x = position.x + 100.0f;

			values = new float[]{minY, maxY};
			snapTarget.y = GeometryUtils.nearestValue(values, position.y);
			if((snapTarget.y - position.y) * ((rotation >= 180.0f) ? 1 : -1) < 0.0f)
				snapTarget.y = position.y + 100.0f;
		}

		// setEndpoint adds the usual 12-unit push, the effect is pointed at target, and the
		// collider is rebuilt to the new length.
		setEndpoint(snapTarget);
		vfx.position = target;
		vfx.update();
		resolveCollision();
	}

	/**
	 * Does nothing while animation 1 is already current. Otherwise it removes the player's laser
	 * effect, sets animation 1 and switches the collider to the ignoreCollisions set;
	 * animationStateComplete finishes the teardown.
	 */
	public void playEndAnimation() {
		if(animation.currentAnimation != 1) {
			if(player.laserVfx != null)
				player.laserVfx.setRemove(true);
			animation.setAnimation(1, false, 1);
			collision.setAnimationName("ignoreCollisions");
		}
	}

	/**
	 * Nudges stopPoint 12 units along the beam with the same steps as setEndpoint, so isAtTarget
	 * can compare the two exactly.
	 */
	public final void advanceOrigin() {
		if(rotation == 0.0f || rotation == 180.0f)
			stopPoint.x += 12 * (rotation == 0.0f ? 1 : -1);
		else if(rotation == 90.0f || rotation == 270.0f)
			stopPoint.y += 12 * (rotation == 270.0f ? 1 : -1);
		else if(rotation == PlayerCharacter.diagonalNE() || rotation == PlayerCharacter.diagonalNW() || rotation == PlayerCharacter.diagonalSE() || rotation == PlayerCharacter.diagonalSW())  {
			float newX  = stopPoint.x + (GeometryUtils.cosDegrees(rotation) * 12);
			float newY = stopPoint.y + (-GeometryUtils.sinDegrees(rotation) * 12);
			stopPoint.set(newX, newY);
		}
	}

	/**
	 * Finds where a ray from position at this rotation leaves LevelManager.bulletRemoveRect,
	 * stores it in stopPoint and returns it. The angle is truncated to int before matching, and
	 * 0x5a is 90. Axis cases return stopPoint itself, so a caller holding the result sees later
	 * changes to it.
	 */
	public final Vector22 computeLaserEnd(float rotation)    {
		if((int)rotation == 0)  {
			stopPoint.set(LevelManager.bulletRemoveRect.right, this.position.y);
			return stopPoint;
		}
		else if((int)rotation == 180)   {
			stopPoint.set(LevelManager.bulletRemoveRect.left, this.position.y);
			return stopPoint;
		}
		else if((int)rotation == 0x5a)  {
			stopPoint.set(this.position.x, LevelManager.bulletRemoveRect.top);
			return stopPoint;
		}
		else if((int)rotation == 270)   {
			stopPoint.set(this.position.x, LevelManager.bulletRemoveRect.bottom);
			return stopPoint;
		}
		else if((int)rotation == PlayerCharacter.diagonalNE() || (int)rotation == PlayerCharacter.diagonalNW() || (int)rotation == PlayerCharacter.diagonalSW() || (int)rotation == PlayerCharacter.diagonalSE())    {
			origin.x = position.x;
			origin.y = position.y;
			farPoint.x = origin.x + (GeometryUtils.cosDegrees(rotation) * 2048);
			farPoint.y = origin.y + (-GeometryUtils.sinDegrees(rotation) * 2048);

			if(rotation == PlayerCharacter.diagonalNE())    {
				cornerA.set(LevelManager.bulletRemoveRect.getLeft(), LevelManager.bulletRemoveRect.getTop());
				cornerB.set(LevelManager.bulletRemoveRect.getRight(), LevelManager.bulletRemoveRect.getTop());
				cornerC.set(LevelManager.bulletRemoveRect.getRight(), LevelManager.bulletRemoveRect.getBottom());
			}
			else if(rotation == PlayerCharacter.diagonalNW())    {
				cornerA.set(LevelManager.bulletRemoveRect.getRight(), LevelManager.bulletRemoveRect.getTop());
				cornerB.set(LevelManager.bulletRemoveRect.getLeft(), LevelManager.bulletRemoveRect.getTop());
				cornerC.set(LevelManager.bulletRemoveRect.getLeft(), LevelManager.bulletRemoveRect.getBottom());
			}
			else if(rotation == PlayerCharacter.diagonalSE())    {
				cornerA.set(LevelManager.bulletRemoveRect.getRight(), LevelManager.bulletRemoveRect.getTop());
				cornerB.set(LevelManager.bulletRemoveRect.getRight(), LevelManager.bulletRemoveRect.getBottom());
				cornerC.set(LevelManager.bulletRemoveRect.getLeft(), LevelManager.bulletRemoveRect.getBottom());
			}
			else if(rotation == PlayerCharacter.diagonalSW())    {
				cornerA.set(LevelManager.bulletRemoveRect.getLeft(), LevelManager.bulletRemoveRect.getTop());
				cornerB.set(LevelManager.bulletRemoveRect.getLeft(), LevelManager.bulletRemoveRect.getBottom());
				cornerC.set(LevelManager.bulletRemoveRect.getRight(), LevelManager.bulletRemoveRect.getBottom());
			}

			// The second side is tried only when the first misses. If both miss, farPoint is
			// copied and a warning logged, so this branch never returns null.
			Vector22 lineIntersection = GeometryUtils.segmentIntersectionPoint(origin, farPoint, cornerA, cornerB);
			Vector22 secondIntersection = null;
			if(lineIntersection == null)
				secondIntersection = GeometryUtils.segmentIntersectionPoint(origin, farPoint, cornerB, cornerC);

			if(lineIntersection == null && secondIntersection == null) {
				DebugManager.logInternal("Laser: Could not find screen edge, failsafe used for rot: " + rotation, (short)2);
				secondIntersection = new Vector22(farPoint);
			}

			if(secondIntersection != null)
				lineIntersection = secondIntersection;
			stopPoint.set(lineIntersection);
			return lineIntersection;
		}
		else    {
			// Any other angle is logged and yields null, leaving stopPoint unchanged.
			DebugManager.logInternal("LASER ROTATION UNEXPECTED: " + rotation, (short)2);
			return null;
		}
	}

	@Override
	public void updateObjectBounds()   {
		// Bounds come from the four collider vertices that resolveCollision placed.
		setBoundsFromPoints(collision.collider2.vertices);
	}

	/**
	 * Width multiplier for the tinted draw in paintBullet. impactSoundId 6 gives 1.0 with
	 * isAdditiveAnim or 0.4 without, id 5 gives 1.5 or 0.6, and any other id returns -1.
	 */
	public final float getWidthScale()   {
		if(impactSoundId == 6)  {
			if(isAdditiveAnim)
				return 1.0f;
			return 0.4f;
		}
		else if(impactSoundId == 5)    {
			if(isAdditiveAnim)
				return 1.5f;
			return 0.6f;
		}
		return -1.0f;
	}

	/**
	 * Moves position to the beam start for the current aim. With bone aim, horizontal beams start
	 * at the body bone, 90 at the left hand, 270 at the right hand and diagonals at the gun bone.
	 * Otherwise the muzzle point is used, shifted sideways by offset, and vertical beams also add
	 * the player's vertical velocity. Other angles leave position unchanged.
	 */
	public final void updateOrigin()  {
		int convertedRotation = (int)rotation;

		if(player.usesBoneAim())    {
			if(convertedRotation == 0 || convertedRotation == 180) {
				position.x = player.bodyBone.getWorldX();
				position.y = player.bodyBone.getWorldY();
			}
			else if(convertedRotation == 0x5a)  {
				position.x = player.leftHandBone.getWorldX();
				position.y = player.leftHandBone.getWorldY();
			}
			else if(convertedRotation == 270)   {
				position.x = player.rightHandBone.getWorldX();
				position.y = player.rightHandBone.getWorldY();
			}
			else if(convertedRotation == PlayerCharacter.diagonalNE() || convertedRotation == PlayerCharacter.diagonalNW() || convertedRotation == PlayerCharacter.diagonalSE() || convertedRotation == PlayerCharacter.diagonalSW()) {
				Bone gunBone = player.getGunBone();
				position.x = gunBone.getWorldX();
				position.y = gunBone.getWorldY();
			}
		}
		else    {
			if(convertedRotation == 0 || convertedRotation == 180) {
				position.y = player.getMuzzlePoint().getWorldY() - offset;
				position.x = player.getMuzzlePoint().getWorldX();
			}
			else if(convertedRotation == 0x5a || convertedRotation == 270)  {
				position.x = player.getMuzzlePoint().getWorldX() - offset;
				position.y = player.getMuzzlePoint().getWorldY() + player.velocity.y;
			}
			else if(convertedRotation == PlayerCharacter.diagonalNE() || convertedRotation == PlayerCharacter.diagonalNW() || convertedRotation == PlayerCharacter.diagonalSE() || convertedRotation == PlayerCharacter.diagonalSW())	{
				position.x = player.getMuzzlePoint().getWorldX();
				position.y = player.getMuzzlePoint().getWorldY();
			}
		}

		DebugManager.logEmpty("posX: " + position);
	}

	/**
	 * Returns a new vector copied from the point closest to reference. Ties keep the earliest
	 * point, and an empty list returns the fresh vector untouched.
	 */
	public final Vector22 findNearestPoint(ObjectList points, Vector22 reference) {
		ObjectIterator it = points.iterator();
		Vector22 result = new Vector22();
		float bestDist = Float.MAX_VALUE;
		while(it.next()) {
			Vector22 point = (Vector22)it.current();
			float dist = GeometryUtils.distanceBetween(reference, point);
			if(dist < bestDist) {
				result.set(point);
				bestDist = dist;
			}
		}
		return result;
	}

	/**
	 * Picks the beam end from candidate, the nearest collider point or screen edge, and the
	 * nearest overlapping enemy. An enemy point replaces candidate only when it is strictly closer
	 * to the player, and a null enemy returns candidate unchanged.
	 */
	public Vector22 clampToTarget(AnimatedGameObject nearestEnemy, Vector22 candidate)  {
		if(nearestEnemy == null)
			return candidate;
		Vector22 adjusted = new Vector22();
		// Horizontal beams look for the enemy's x crossings on the beam centreline and take the
		// one nearest the start. Only adjusted.x is filled in, which is all setEndpoint reads for
		// these angles.
		if(rotation == 0.0f || rotation == 180.0f) {
			float[] query = nearestEnemy.collision.getXIntersectionsAtY(position.y);
			if(query != null)
				adjusted.x = GeometryUtils.nearestValue(query, position.x);
			else {
				float minDist = Float.MAX_VALUE;
				float maxDist = Float.MAX_VALUE;
				query = nearestEnemy.collision.getXIntersectionsAtY(collision.getMinY());
				if(query != null)
					minDist = GeometryUtils.nearestValue(query, position.x);
				query = nearestEnemy.collision.getXIntersectionsAtY(collision.getMaxY());
				if(query != null)
					maxDist = GeometryUtils.nearestValue(query, position.x);
				if(minDist == Float.MAX_VALUE && maxDist == Float.MAX_VALUE)
					adjusted.x = GeometryUtils.nearestValue(new float[]{nearestEnemy.collision.getMinX(), nearestEnemy.collision.getMaxX()}, position.x);
				else if(minDist == Float.MAX_VALUE || maxDist == Float.MAX_VALUE)
					adjusted.x = (minDist == Float.MAX_VALUE) ? maxDist : minDist;
				else if(rotation == 0.0f) {
					adjusted.x = (minDist > maxDist) ? minDist : maxDist;
				}
				else {
					adjusted.x = (minDist < maxDist) ? minDist : maxDist;
				}
			}
			// A point behind the start is replaced by one 100 units ahead. Example: start x 100,
			// player x 90, enemy crossing 300 and candidate 500 give 210 against 410, so 300 is
			// returned.
			if((adjusted.x - position.x) * ((rotation == 0.0f) ? 1 : -1) < 0.0f)
				adjusted.x = position.x + 100.0f * ((rotation == 0.0f) ? 1 : -1);
			if(!(Math.abs(adjusted.x - player.position.x) < Math.abs(candidate.x - player.position.x)))
				return candidate;
		}
		else if(rotation == 90.0f || rotation == 270.0f) {
			float[] query = nearestEnemy.collision.getYIntersectionsAtX(position.x);
			if(query != null)
				adjusted.y = GeometryUtils.nearestValue(query, position.y);
			else {
				float minDist = Float.MAX_VALUE;
				float maxDist = Float.MAX_VALUE;
				query = nearestEnemy.collision.getYIntersectionsAtX(collision.getMaxX());
				if(query != null)
					minDist = GeometryUtils.nearestValue(query, position.y);
				query = nearestEnemy.collision.getYIntersectionsAtX(collision.getMinX());
				if(query != null)
					maxDist = GeometryUtils.nearestValue(query, position.y);
				if(minDist == Float.MAX_VALUE && maxDist == Float.MAX_VALUE)
					adjusted.y = GeometryUtils.nearestValue(new float[]{nearestEnemy.collision.getMinY(), nearestEnemy.collision.getMaxY()}, position.y);
				else if(minDist == Float.MAX_VALUE || maxDist == Float.MAX_VALUE)
					adjusted.y = (minDist == Float.MAX_VALUE) ? maxDist : minDist;
				else if(rotation == 90.0f) {
					adjusted.y = (minDist < maxDist) ? minDist : maxDist;
				}
				else {
					adjusted.y = (minDist > maxDist) ? minDist : maxDist;
				}
			}
			if((adjusted.y - position.y) * ((rotation == 270.0f) ? 1 : -1) < 0.0f)
				adjusted.y = position.y + 100.0f * ((rotation == 270.0f) ? 1 : -1);
			if(!(Math.abs(adjusted.y - player.position.y) < Math.abs(candidate.y - player.position.y)))
				return candidate;
		}
		else
		{
			// Diagonals take the point, nearest the start, where segment position to target meets
			// the enemy collider, and compare straight-line distances to the player.
			if(rotation == PlayerCharacter.diagonalNE() || rotation == PlayerCharacter.diagonalSW() || rotation == PlayerCharacter.diagonalNW() || rotation == PlayerCharacter.diagonalSE()) {
				ObjectList points = nearestEnemy.collision.getIntersections(position, target);
				// With no intersection points there is no edge, and candidate comes back.
				if(points.size() > 0)
					adjusted = findNearestPoint(points, position);

				if(points.size() == 0 || !(GeometryUtils.distanceBetween(player.position, adjusted) < GeometryUtils.distanceBetween(player.position, candidate)))
					return candidate;
			}
			else {
				// Rotations outside the axis and diagonal cases keep candidate.
				return candidate;
			}
		}
		return adjusted;
	}

	/**
	 * Both checks answer true, so no rect test filters the beam out.
	 */
	@Override
	public boolean areObjectBoundsInsideRect(Rect rect)    {   return true;   }

	@Override
	public boolean shouldUpdateObject(Rect rect)   {   return true; }

	/**
	 * Left empty; updateBullet runs its own enemy and collider scan each frame.
	 */
	@Override
	public void checkCollisions()   {}

	/**
	 * Per-frame step. While the player lives, target is first set to the screen edge and the
	 * collider rebuilt at full length. Then enemies and colliders overlapping that collider are
	 * scanned, and the endpoint is shortened to the nearest hit before the collider is rebuilt
	 * again. Scanning before the edge rebuild would test against last frame's length.
	 */
	@Override
	public void updateBullet()  {
		animation.updatePosition();
		clearCollisions();
		frameCounter++;
		if(frameCounter > 1000)
			frameCounter = 0;
		// offset flips sign every third frame, so the muzzle origin alternates sides.
		if(frameCounter % 3 == 0)
			offset *= -1;
		updateOrigin();

		// A dead player stops the beam and starts the end animation; the scans are skipped.
		if(!player.isAlive() || player.isDead())   {
			stopped = true;
			playEndAnimation();
		}
		else    {
			rotation = player.getAimAngle();
			// A change in aim restarts flickerTimer. paintBullet draws nothing until advance
			// reports the timer done and it is stopped.
			if(oldRotation != rotation)
				flickerTimer.restart();
			if(flickerTimer.advance(1.0f))
				flickerTimer.stop();

			if(vfx != null)
				vfx.rotation = rotation + 90.0f;
			refreshEndpoint(rotation);
			resolveCollision();
			hasEnded = false;

			AnimatedGameObject nearestEnemy = null;
			float nearestDist = Float.MAX_VALUE;

			// Among enemies in the beam's grid cells that overlap the full-length collider and
			// have HP above zero, keeps the one nearest the player by squared distance. Each
			// enemy's collision list is cleared on the way.
			for(int i = 0; i < cellID.length; i++)	{
				ObjectIterator it;
				ObjectMap enemies = LevelManager.getInstance().spatialGrid.getCell(cellID[i]).getEnemies();
				it = enemies.keyIterator();
				while(it.next())	{
					AnimatedGameObject enemy = (AnimatedGameObject) enemies.get((Integer)it.current());
					enemy.clearCollisions();
					if(enemy.collision == null && DebugManager.topLevelDebug)
						DebugOverlay.addOnScreenMessage("enemy.collision was null for " + enemy, 1000);
					if(enemy.collision != null && enemy.collision.overlaps(collision) && enemy.currentHP > 0.0f)    {
						float distToEnemy = GeometryUtils.squaredDistanceBetween(player.position, enemy.position);
						if(nearestDist > distToEnemy) {
							nearestEnemy = enemy;
							nearestDist = distToEnemy;
						}
					}
				}
			}

			// The obstacle search starts from the screen edge. Each overlapping collider that does
			// not ignore bullets offers its crossing nearest the start, and the closest one
			// replaces the current point.
			Vector22 currentNearestPoint = computeLaserEnd(rotation);
			float shortestDist = Float.MAX_VALUE;
			for(int j = 0; j < cellID.length; j++) {
				ObjectIterator it;

				if(LevelManager.getInstance().spatialGrid.hasCell(cellID[j])) {
					ObjectMap colliders = LevelManager.getInstance().spatialGrid.getCell(cellID[j]).getColliders();
					it = colliders.keyIterator();
					while(it.next())	{
						Collider2 firstCollider = (Collider2)colliders.get((Integer)it.current());
						if(firstCollider.overlaps(collision) && !firstCollider.ignoresBullets) {
							float dist;
							Vector22 point = new Vector22();
							// For axis beams only the coordinate along the beam is set, which
							// matches what setEndpoint reads.
							if(rotation == 0.0f || rotation == 180.0f) {
								float x = GeometryUtils.nearestValue(firstCollider.getXIntersectionsAtY(position.y), position.x);
								point.x = x;
								dist = Math.abs(position.x - point.x);
							}
							else if(rotation == 90.0f || rotation == 270.0f) {
								float y = GeometryUtils.nearestValue(firstCollider.getYIntersectionsAtX(position.x), position.y);
								point.y = y;
								dist = Math.abs(position.y - y);
							}
							else    {
								// Diagonals take the nearest point where the collider meets the
								// beam quad. With no such points dist stays Float.MAX_VALUE, its
								// square overflows to infinity, and the collider is never chosen.
								ObjectIterator pointIterator = firstCollider.getIntersectionsWith(collision.collider2).iterator();
								Vector22 closestPoint = new Vector22();
								dist = Float.MAX_VALUE;
								while(pointIterator.next()) {
									Vector22 point2 = (Vector22)pointIterator.current();
									float pointDist = GeometryUtils.distanceBetween(position, point2);
									if(pointDist < dist)    {
										closestPoint.set(point2);
										dist = pointDist;
									}
								}
								point.set(closestPoint);
							}

							float distSquared = dist * dist;
							if(shortestDist > distSquared) {
								shortestDist = distSquared;
								currentNearestPoint = point;
							}
						}
					}
				}
			}

			// The enemy check can pull the end closer still; after that vfx.position is pointed at
			// the target object itself.
			setEndpoint(clampToTarget(nearestEnemy, currentNearestPoint));
			vfx.position = target;
		}

		// Runs on both paths, so the effect and collider follow the final target, or the last
		// target when the player died.
		vfx.update();
		resolveCollision();
	}

	/**
	 * Rebuilds the collider as a quad of half-width 30 around the segment from position to target,
	 * with vertices relative to offset = position. Example: rotation 0 has sine 0 and cosine 1,
	 * which gives (0,-30), (0,30), (dx,30) and (dx,-30) for dx = target.x - position.x, a 60-unit
	 * band.
	 */
	@Override
	public void resolveCollision() {
		collision.collider2.offset[0] = position.x;
		collision.collider2.offset[1] = position.y;
		collision.collider2.vertices[0].x = (GeometryUtils.sinDegrees(rotation) * -30.0f);
		collision.collider2.vertices[0].y = (-30.0f * GeometryUtils.cosDegrees(rotation));
		collision.collider2.vertices[1].x = (GeometryUtils.sinDegrees(rotation) * 30.0f);
		collision.collider2.vertices[1].y = (GeometryUtils.cosDegrees(rotation) * 30.0f);
		collision.collider2.vertices[2].x = ((target.x - position.x) + (GeometryUtils.sinDegrees(rotation) * 30.0f));
		collision.collider2.vertices[2].y = ((target.y - position.y) + (GeometryUtils.cosDegrees(rotation) * 30.0f));
		collision.collider2.vertices[3].x = ((target.x - position.x) - (GeometryUtils.sinDegrees(rotation) * 30.0f));
		collision.collider2.vertices[3].y = ((target.y - position.y) - (GeometryUtils.cosDegrees(rotation) * 30.0f));
		setBoundsFromPoints(collision.collider2.vertices);
	}

	public final void setBoundsFromPoints(Vector22[] points)  {
		// Each extreme is offset plus the min or max of the four vertices, written both to the
		// collider and to this object's left, right, top and bottom.
		collision.collider2.maxX = right = collision.collider2.offset[0] + GeometryUtils.maxOfValues(points[0].x, points[1].x, points[2].x, points[3].x);
		collision.collider2.minX = left = collision.collider2.offset[0] + GeometryUtils.minOfValues(points[0].x, points[1].x, points[2].x, points[3].x);
		collision.collider2.minY = top = collision.collider2.offset[1] + GeometryUtils.minOfValues(points[0].y, points[1].y, points[2].y, points[3].y);
		collision.collider2.maxY = bottom = collision.collider2.offset[1] + GeometryUtils.maxOfValues(points[0].y, points[1].y, points[2].y, points[3].y);
	}

	@Override
	public Vector22 getDrawPosition()   {
		// Drawing is anchored at the beam end while target exists, otherwise at the start.
		return target == null ? position : target;
	}

	@Override
	public void paintBullet(PolygonSpriteBatch spriteBatch, Vector22 cameraPoint) {
		// While flickerTimer runs nothing is drawn and onLaserStop is not called.
		if(flickerTimer.isRunning())
			return;

		// && binds tighter than ||, so a hurt player always advances stopPoint; otherwise it
		// advances only while the laser is active and the player is not dead.
		if(player.laserActive && !player.isDead() || player.isHurt()) {
			advanceOrigin();
			isAtEdge = isAtTarget();
		}

		// Drawing needs an enabled player whose aim angle still equals attachedId; otherwise
		// onLaserStop is called at the end.
		if(!player.isDisabled() && attachedId == player.getAimAngle()) {
			float length;
			if(rotation == 0.0f || rotation == 180.0f)
				length = Math.abs(position.x - target.x);
			else if(rotation == 90.0f || rotation == 270.0f)
				length = Math.abs(position.y - target.y);
			else
				length = GeometryUtils.distanceBetween(position, target);

			if(isAtEdge)
				length += 200.0f;

			SpriteFrame frameToBeDrawn = animation.frames[animation.currentAnimation][animation.trackIndex];
			// The tile count is the length divided by the frame width, rounded up, and the last
			// tile is clipped to the remainder. Example: length 250 and width 100 give 2 whole
			// tiles plus one 50 wide, 3 in all.
			int count = (int)(length / animation.getWidth());
			float modulo = length % animation.getWidth();

			if(modulo != 0.0f)
				count++;

			float rotationToDraw =  (float) GeometryUtils.negatedAngle(position.x, position.y, target.x, target.y);

			for(int i = 0; i < count; i++) {
				// Each tile starts one frame width further along the draw angle, with sine
				// subtracted for y and the frame centred vertically on the line.
				float drawX = position.x + (animation.getWidth()*i*(GeometryUtils.cosDegrees(rotationToDraw)));
				int subImageL = 0;
				int subImageT = 0;
				float drawY = position.y - (animation.getHeight()/2) - (animation.getWidth()*i*(GeometryUtils.sinDegrees(rotationToDraw)));
				float offSetX = 0;
				float offSetY = animation.getHeight()/2;
				int subImageWidth = (int)((modulo != 0.0f && i == count-1) ? modulo : frameToBeDrawn.image.getWidth());
				int subImageHeight = frameToBeDrawn.image.getHeight();

				float scaleFactor = 1.0f;
				float multiplier = getWidthScale();
				
				Bitmap.drawFrameTinted(spriteBatch,frameToBeDrawn, drawX, drawY, subImageL, subImageT, subImageWidth, subImageHeight, offSetX, offSetY, rotationToDraw, scaleFactor, multiplier, cameraPoint);
			}

			// The spine effect is created and drawn in front only while the beam is blocked; at
			// the edge its creation is turned off.
			if(vfx != null && !isAtEdge) {
				vfx.turnOnSpineVFXCreation();
				DrawOrderObject.addFront(1, vfx.animation.renderer);
			}
			else if(vfx != null) {
				vfx.turnOffSpineVFXCreation();
			}
			return;
		}
		player.onLaserStop();
	}
}
