/*
 * Moves a map-placed platform that spins, swings, turns toward its path direction or follows the
 * camera, carries the riders found on its collision body, and plays a sound tied to switches or
 * screen visibility. Each update saves the position in savedX/savedY, applies camera following,
 * picks a rotation mode through updateMovement, advances along the path, then moves riders and the
 * body by the difference from the saved position. A parent's motion arrives through
 * updateFromParent, and switch events retune speed, angles, start position, path direction and
 * sound at run time. The handle of a started sound arrives through onProgress, and soundPending
 * lets a looping sound that was stopped restart later.
 */
package app.entities;

import app.menu.GameplayView;

import app.core.ObjectIterator;
import app.core.PlatformService;
import app.core.SoundPlayer;

import camera.CameraFollower;

import app.config.ValueListener;

import collision.Collider;
import collision.Collider2;

import cinematic.CinematicSequence;

import app.gameobjects.PlayerCharacter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.debug.DebugManager;
import app.debug.GameLog;
import camera.CameraController;

/**
 * Implements CameraFollower so CameraController can call followCamera once registered in the
 * constructor, and ValueListener so onProgress can receive the handle of a started sound.
 */
public class SpinningEntity extends MovingPlatform implements CameraFollower, ValueListener {
	/**
	 * Per-second displacement from applyVelocity; moveBy scales it by deltaTime.
	 */
	public float movementX;
	public float movementY;

	/** Position restored when the entity is reset. */
	public Vector22 startPosition;

	/**
	 * Created by setSwingMode and required by the spin and swing updates, which hold rotation
	 * while it runs and rotation is within one step of a multiple of wrapAngle.
	 */
	public CountdownTimer swingTimer;
	/**
	 * Zero selects updateSwingInstant; any other value selects updateSwingTimed and is also the
	 * swing timer's duration.
	 */
	public int swingMode;
	public int soundId;
	/**
	 * -1 until onProgress reports a handle, so the handle checks skip until a sound has started.
	 */
	public long soundHandle;
	public int pathDirection;

	/**
	 * 1 swings, 2 swings toward maxAngle, 4 faces the path velocity when a path exists, anything
	 * else spins; see updateMovement.
	 */
	public int movementType;
	public int maxAngle;
	public boolean hasMaxAngle;
	/**
	 * Result of the last paint-rect check, so enter and exit handlers fire only on a change.
	 */
	public boolean insideScreen;

	public boolean followCamera;
	public boolean followCameraX;
	public boolean followCameraY;
	public float cameraBaseWidth; // original camera width
	/**
	 * Camera-to-entity offset captured together with the base size; camera following scales it by
	 * current size over base size.
	 */
	public float cameraOffsetX;
	/**
	 * Zero means not captured yet; captureCameraReference fills it on the first follow.
	 */
	public float cameraBaseHeight;
	public float cameraOffsetY;

	/**
	 * initSound picks one of the paired play or stop type values below, which differ within each
	 * pair.
	 */
	public int soundPlayType;
	public int soundStopType;
	public int playOnEnterType = 1;
	public int playOnSwitchType = 2;
	public int stopOnExitType = 1;
	public int stopOnSwitchType = 2;

	/** Number of times the sound will play from start to finish before stopping. If -1, the sound loops. */
	public int soundLoopCount;
	public float soundVolume;
	public float soundPitch;
	/**
	 * Updates counted since the last volume refresh in updateSoundState.
	 */
	public int soundFrameCounter;

	/**
	 * Set once a cinematic timeline shifts the texture coordinates; enables the high precision shader when painting.
	 */
	public boolean inCinematic;
	public boolean frozen;
	public boolean lockRotation;
	public boolean lockX2;
	public boolean lockY2;
	/**
	 * Whole-degree swing limits; a swing reverses or stops when rotation comes within one step of
	 * sweepStart.
	 */
	public int sweepStart;
	public int sweepEnd;
	/**
	 * Rotation before the current step; placeChildRelative turns riders by rotation minus this.
	 */
	public float previousRotation;
	/**
	 * Period of the swing-timer pause points; with zero, the float remainder is NaN, the
	 * comparison fails and rotation never pauses.
	 */
	public float wrapAngle;

	/** Angular velocity */
	public float angularVelocity;
	/**
	 * Restored by resetEntity.
	 */
	public float startRotation;
	/**
	 * Set by setMovementSpeed; setSpeedFactor scales it into currentSpeed, the target
	 * moveAlongPath eases movementSpeed toward.
	 */
	public float baseSpeed;
	public float currentSpeed;
	public CountdownTimer soundDelayTimer;
	/**
	 * Position at the start of the step; updateBodyTransform and placeChildRelative move things by
	 * the difference to it.
	 */
	public float savedX;
	public float savedY;
	/**
	 * Guards _deallocateClass against running again while it is already running.
	 */
	public boolean deallocating3 = false;
	/**
	 * Set when a playing sound is stopped by sleep or by zero volume, so updateSoundState can
	 * restart a looping one.
	 */
	public boolean soundPending;
	/**
	 * When present, its extent overrides the bounds and its tempResults are treated as riders.
	 */
	public Collider2 body;

	/**
	 * Attributes are read as strings, so a missing key falls back to the default text and a
	 * malformed number throws from the parse call.
	 */
	public SpinningEntity(MapObjectData data) {
		super(data);
		ID = 9991;
		startPosition = new Vector22();
		// -1 marks no sound instance until onProgress supplies one.
		soundHandle = -1;
		insideScreen = false;

		initSound(data);

		followCamera = Boolean.parseBoolean((String) data.attributes.getOrDefault("followCamera", "false"));
		if (followCamera) {
			followCameraX = Boolean.parseBoolean((String) data.attributes.getOrDefault("followCameraX", "true"));
			followCameraY = Boolean.parseBoolean((String) data.attributes.getOrDefault("followCameraY", "true"));
			// Registration happens only here, so an entity whose followCamera is switched on later
			// is not added as a follower.
			CameraController.addFollower(this);
		}

		boolean hide = Boolean.parseBoolean((String) data.attributes.getOrDefault("hide", "false"));
		setVisible(!hide);
	}

	/**
	 * Without a soundPath nothing is loaded and soundId stays 0; otherwise the hashed path is the
	 * key for every later GameEvents sound call.
	 */
	public final void initSound(MapObjectData data) {
		String soundPath = (String) data.attributes.get("soundPath");
		if (soundPath == null) {
			return;
		}

		soundId = PlatformService.hashString(soundPath);
		GameEvents.loadSound(soundId, soundPath);

		String triggerType = (String) data.attributes.getOrDefault("soundPlayType", "switch");
		// Any text other than enterScreen means switch; likewise below, any text other than
		// exitScreen means switch.
		soundPlayType = triggerType.equals("enterScreen") ? playOnEnterType : playOnSwitchType;

		String stopType = (String) data.attributes.getOrDefault("soundStopType", "switch");
		soundStopType = stopType.equals("exitScreen") ? stopOnExitType : stopOnSwitchType;

		soundLoopCount = Integer.parseInt((String) data.attributes.getOrDefault("soundLoopCount", "1"));
		soundVolume = Float.parseFloat((String) data.attributes.getOrDefault("soundVolume", "1"));
		soundPitch = Float.parseFloat((String) data.attributes.getOrDefault("soundPitch", "0"));

		float soundDelay = Float.parseFloat((String) data.attributes.getOrDefault("soundPlayDelayTime", "0"));
		// A zero delay leaves soundDelayTimer null so triggerSound plays at once; otherwise
		// triggerSound restarts the timer and updateSoundState plays when it finishes.
		if (soundDelay != 0) {
			soundDelayTimer = new CountdownTimer(soundDelay);
		}
	}

	@Override
	public void printDecoPolySounds() {
		// Logs only a sound instance that is still playing.
		if (soundHandle != -1) {
			SoundPlayer player = GameEvents.getSound(soundId);
			if (player != null && player.isPlaying(soundHandle)) {
				String path = player.path;
				DebugManager.logInternal("LOOP DECOPOLY SOUND from " + this + ", path: " + path, (short) 32);
			}
		}
	}

	@Override
	public void stopSoundsOnSleep() {
		super.stopSoundsOnSleep();
		// Marks the sound pending; updateSoundState restarts it only if it loops and is audible.
		if (GameEvents.isSoundPlaying(soundId, soundHandle)) {
			stopDecoPolySound();
			soundPending = true;
		}
	}

	private void stopDecoPolySound() {
		GameEvents.stopSoundInstance(soundId, soundHandle);
	}

	/**
	 * Pushes volume times soundVolume to the playing instance; a product of zero or less stops it
	 * and marks it pending. Example: volume 0.5 with soundVolume 0.8 gives 0.4.
	 */
	private void updateSoundVolume() {
		SoundPlayer player = GameEvents.getSound(soundId);
		if (player.isPlaying(soundHandle)) {
			player.updateVolume(soundHandle, volume * soundVolume);
			if ((volume * soundVolume) <= 0) {
				stopDecoPolySound();
				soundPending = true;
			}
		}
	}

	/**
	 * Multiplies the path velocity by movementSpeed; moveBy then applies deltaTime. Example:
	 * velocity (1, 0), speed 200 and deltaTime 0.016 move 3.2 units along x.
	 */
	private void applyVelocity() {
		float speed = movementSpeed;
		movementX = velocity.x * speed;
		movementY = speed * velocity.y;
		moveBy(movementX, movementY);
	}

	/**
	 * Bounds are recomputed after every move so collision and culling see the new position.
	 */
	public void moveBy(float dx, float dy) {
		position.x += dx * deltaTime;
		position.y += dy * deltaTime;
		updateBounds();
	}

	private void moveAlongPath() {
		// Eases movementSpeed toward currentSpeed each call, so speed switches ramp in rather than
		// jump.
		movementSpeed = GeometryUtils.lerp(movementSpeed, currentSpeed, com.taltavik.newgameproject.GameConfigManager.speedScale);
		float speed = movementSpeed;

		// Without a path the velocity is left unchanged and applyVelocity still moves by it.
		if (pathWay != null) {
			velocity = pathWay.advance(position, velocity, speed, pathDirection);
		}

		applyVelocity();
	}

	// Checks whether the extent of the path overlaps the rect
	private boolean isPathInMap(Rect rect) {
		// Axis overlap of the path extent and the rect, with top as the smaller y; strict
		// comparisons count a path that only touches an edge as outside.
		return (pathWay.minX < rect.getLeft() + rect.getWidth() && pathWay.maxX > rect.getLeft()) && (pathWay.minY < rect.getBottom() && pathWay.maxY > rect.getTop());
	}

	/**
	 * Does not start a second instance while the current handle plays; a soundLoopCount of -1
	 * requests looping, any other count a single play.
	 */
	private void playDecoPolySound() {
		SoundPlayer player = GameEvents.getSound(soundId);
		if (player != null && !player.isPlaying(soundHandle)) {
			String soundText = "ONCE DECOPOLY SOUND from " + this + ", path: ";
			GameEvents.playSoundAtVolume(soundId, volume * soundVolume, soundLoopCount == -1, soundText, this);
		}
	}

	@Override
	public void drawBoundsWithParallax(PolygonSpriteBatch batch, Vector22 offset) {
		// Parallax shift is the distance from the update rect origin to the entity times
		// moveSpeed, zero on a locked axis; edges are drawn only with the debug grid on.
		float parallaxX = (LevelManager.updateRect.getX() - position.x) * (lockX ? 0 : moveSpeed);
		float parallaxY = (LevelManager.updateRect.getY() - position.y) * (lockY ? 0 : moveSpeed);
		if (DebugManager.showGrid) {
			Bitmap.drawLine(batch, left + parallaxX - offset.x, top + parallaxY - offset.y, left + parallaxX - offset.x, bottom + parallaxY - offset.y, 3, 255, 255, 0, 255);
			Bitmap.drawLine(batch, right + parallaxX - offset.x, top + parallaxY - offset.y, right + parallaxX - offset.x, bottom + parallaxY - offset.y, 3, 255, 150, 0, 255);
			Bitmap.drawLine(batch, right + parallaxX - offset.x, top + parallaxY - offset.y, left + parallaxX - offset.x, top + parallaxY - offset.y, 3, 64, 224, 208, 255);
			Bitmap.drawLine(batch, right + parallaxX - offset.x, bottom + parallaxY - offset.y, left + parallaxX - offset.x, bottom + parallaxY - offset.y, 3, 0, 0, 255, 255);
		}
	}

	@Override
	public float getLeftWithParallax() {
		// Example: update rect x 1000, position x 800 and moveSpeed 0.5 shift the left edge by
		// 100.
		return left + (moveSpeed * (LevelManager.updateRect.getX() - position.x)) * (lockX ? 0 : 1);
	}

	@Override
	public float getRightWithParallax() {
		return right + (moveSpeed * (LevelManager.updateRect.getX() - position.x)) * (lockX ? 0 : 1);
	}

	@Override
	public float getTopWithParallax() {
		return top + (moveSpeed * (LevelManager.updateRect.getY() - position.y)) * (lockY ? 0 : 1);
	}

	@Override
	public float getBottomWithParallax() {
		return bottom + (moveSpeed * (LevelManager.updateRect.getY() - position.y)) * (lockY ? 0 : 1);
	}

	/**
	 * Eases rotation 5 percent toward the velocity's angle per call; purely vertical motion
	 * targets 90 when vy is zero or negative and -90 otherwise.
	 */
	private void rotateTowardVelocity() {
		float targetAngle;
		if (velocity.x == 0) {
			targetAngle = (velocity.y <= 0) ? 90F : -90F;
		} else {
			targetAngle = GeometryUtils.atanDegrees(Math.abs(velocity.y / velocity.x));

			// Same-sign components give a negative target, so (2, 2) and (2, -2) aim on opposite
			// sides of zero.
			if (velocity.x * velocity.y > 0) {
				targetAngle = -targetAngle;
			}

			// A gap over 180 degrees lowers the target by a full turn so the ease takes the
			// shorter way; the target is only ever lowered.
			if (Math.abs(rotation - targetAngle) > 180) {
				targetAngle -= 360;
			}
		}

		rotation = GeometryUtils.lerp(rotation, targetAngle, 0.05F);
	}

	/**
	 * Captures each axis once; a camera reporting zero size keeps the capture pending.
	 */
	private void captureCameraReference() {
		if (cameraBaseHeight == 0) {
			cameraBaseHeight = CameraController.getHeight();
			cameraOffsetY = CameraController.getPositionY() - position.y;
		}

		if (cameraBaseWidth == 0) {
			cameraBaseWidth = CameraController.getWidth();
			cameraOffsetX = CameraController.getPositionX() - position.x;
		}
	}

	/**
	 * Only the target changes; moveAlongPath ramps movementSpeed toward it.
	 */
	public void setSpeedFactor(float factor) {
		currentSpeed = baseSpeed * factor;
	}

	/**
	 * Updates the bounds
	 */
	public final void updateBounds() {
		// Logs a missing position or bounds array before the edges are computed.
		if (position == null || bounds == null) {
			DebugManager.logInternal("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
		}

		if (bounds == null) {
			// Without a bounds array the entity gets a 200-unit square centred on its position.
			left = position.x - 100;
			right = position.x + 100;
			top = position.y - 100;
			bottom = position.y + 100;
		} else {
			// The bounds array holds left, top, right and bottom offsets from the position, in
			// that order.
			left = position.x + bounds[0];
			right = position.x + bounds[2];
			top = position.y + bounds[1];
			bottom = position.y + bounds[3];
		}

		// A body's extent wins over both cases, so the edges follow the rotated collider.
		if (body != null) {
			left = body.minX;
			right = body.maxX;
			top = body.minY;
			bottom = body.maxY;
		}
	}

	@Override
	public boolean isCollisionWith(Collider collider) {
		// Needs a body from attachBody.
		return body.overlaps(collider);
	}

	/**
	 * Repositions the entity relative to the camera
	 */
	@Override
	public void followCamera() {
		if (followCamera) {
			// Offsets scale with camera size: base width 1000, offset 200 and current width 1500
			// put the entity at camera x minus 300.
			float sx = CameraController.getWidth() / cameraBaseWidth;
			float xOffset = cameraOffsetX * sx;
			if (position == null) {
				position = new Vector22();
			}
			if (followCameraX) {
				position.x = CameraController.getPositionX() - xOffset;
			}

			float sy = CameraController.getHeight() / cameraBaseHeight;
			float yOffset = cameraOffsetY * sy;
			if (followCameraY) {
				position.y = CameraController.getPositionY() - yOffset;
			}
			updateBounds();
		}
	}

	@Override
	public void updateBeforeCinematicTimeLineUpdate() {
		// Snapshot taken before the timeline moves the entity, so the after-step can move riders
		// and body by the timeline's change.
		savedX = position.x;
		savedY = position.y;
		previousRotation = rotation;
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		// Path motion, riders and body run in the same order as in update.
		moveAlongPath();
		placeAllChildrenRelative();
		updateBodyTransform();

		if (moveWithPlayer) {
			if (currentEntityTimeLineManager != null) {
				if (!currentEntityTimeLineManager.hasUvAnimation) {
					return;
				}
				// Only timelines with UV animation at a nonzero time shift the texture v
				// coordinates, by the camera's vertical move divided by 512; vertices hold five
				// floats each with v at offset 4, and times -1 and 1800 set the flag without
				// shifting.
				if (currentEntityTimeLineManager.currentTime != 0) {
					inCinematic = true;
					LevelManager lm = LevelManager.getInstance();

					float speedY1 = lm.cameraPosition.y - lm.lastCameraPosition.y;
					float scaledSpeedY = speedY1 / 512f;

					for (int i = 0; i < faces.length; i++) {

						for (int j = 0; j < faces[i].vertices.length; j += 5) {

							float y = faces[i].vertices[j + 4];
							if (currentEntityTimeLineManager.currentTime != -1 && currentEntityTimeLineManager.currentTime != 1800) {
								y += scaledSpeedY;
							}
							faces[i].vertices[j + 4] = y;
						}
					}
				}
			}
		}
	}

	public void setMovementType(int movementType) {
		this.movementType = movementType;
	}

	@Override
	public void paint(PolygonSpriteBatch pbForeground, Vector22 offset) {
		fadeAmount = GeometryUtils.cosDegrees(rotation);
		blendAmount = GeometryUtils.sinDegrees(rotation);
		// Once a cinematic has shifted texture coordinates, painting switches to the high
		// precision shader.
		if (inCinematic) GameGDX.instance.useHighpShader();
		super.paint(pbForeground, offset);

		// Bounds and the path are drawn after the sprite so they overlay it.
		drawBounds(pbForeground, offset);

		if (pathWay != null) {
			pathWay.drawPath(pbForeground, offset);
		}
	}

	/**
	 * Sets the sweep for the object in terms of rotation...
	 */
	public void setSweep(float sweepEnd, float sweepStart, float angularVelocity) {
		// Angles are truncated to whole degrees because updateSwingInstant compares a truncated
		// rotation for equality; note the end angle comes first.
		this.sweepEnd = (int) sweepEnd;
		this.sweepStart = (int) sweepStart;
		this.angularVelocity = angularVelocity;
	}

	@Override
	public void updateFromParent(float dx, float dy, float dAngle, float cosAngle, float sinAngle) {
		// A frozen entity ignores its parent entirely.
		if (frozen) {
			return;
		}

		dx = lockX2 ? 0 : dx;
		dy = lockY2 ? 0 : dy;

		float xPos;
		float yPos;

		// The net displacement below is measured from oldX and oldY, so they are saved before the
		// position changes.
		saveOldParameters();

		position.x += dx;
		position.y += dy;
		// Rotates the shifted position about the parent using the supplied cosine and sine.
		xPos = GeometryUtils.affineX(parent.position.x, parent.position.y, position.x, position.y, cosAngle, sinAngle);
		yPos = GeometryUtils.affineY(parent.position.x, parent.position.y, position.x, position.y, cosAngle, sinAngle);
		position.x = xPos;
		position.y = yPos;

		// xPos and yPos now hold the net change, applied to the edges, original edges, body and
		// riders.
		xPos = position.x - oldX;
		yPos = position.y - oldY;

		left += xPos;
		right += xPos;
		top += yPos;
		bottom += yPos;
		originalLeft += xPos;
		originalRight += xPos;
		originalTop += yPos;
		originalBottom += yPos;

		if (body != null) {
			body.translate(xPos, yPos);
		}

		// With lockRotation the entity still orbits the parent but keeps its own rotation.
		if (lockRotation) {
			dAngle = 0;
		}

		rotation += dAngle;

		if (body != null) {
			body.rotateAround(position, rotation);
		}

		// Riders get the same shift and the possibly zeroed angle change.
		placeAllChildren(xPos, yPos, dAngle);

		updateChildren();

		// Grid cells refresh only when a level manager and game object exist.
		if (LevelManager.getInstance() != null && gameObject != null) {
			LevelManager.getInstance().spatialGrid.updateEntityCells(this);
		}
	}

	/**
	 * Sets the movement speed; entities named as cameras are also registered with the gameplay view.
	 *
	 * @param speed
	 */
	public void setMovementSpeed(float speed) {
		// A name containing camera in any case registers this entity as the camera target and adds
		// the camera speed offset; baseSpeed and currentSpeed are both reset, dropping any earlier
		// setSpeedFactor scaling.
		movementSpeed = speed;
		if (name.toLowerCase().contains("camera")) {
			GameplayView.getInstance().setCameraTarget(this);
			movementSpeed += ((GameConstants.CameraConfig) null).speedOffset;
		}
		baseSpeed = currentSpeed = movementSpeed;
	}

	@Override
	public boolean shouldUpdateObject(Rect rect) {
		// Stays active if the parent (unless its ID is -1) or the timeline's target needs
		// updating, if the path extent overlaps the rect, or if the superclass says so.
		GameEntity parent = this.parent;
		boolean parentUpdates;
		if (parent.ID != -1) {
			parentUpdates = parent.shouldUpdateObject(rect);
		} else {
			parentUpdates = false;
		}
		if (parentUpdates) {
			return true;
		}
		boolean pathInMap = pathWay != null ? isPathInMap(rect) : false;

		CinematicSequence timeLine = this.currentEntityTimeLineManager;
		boolean timeLineUpdates;
		if (timeLine != null) {
			timeLineUpdates = timeLine.target.shouldUpdateObject(rect);
		} else {
			timeLineUpdates = false;
		}
		if (timeLineUpdates) {
			return true;
		}
		return pathInMap || super.shouldUpdateObject(rect);
	}

	@Override
	public void updateObjectBounds() {
		updateBounds();
	}

	public final void updateMovement() {
		// Saved before any mode changes rotation, so riders turn by this update's change only.
		previousRotation = rotation;

		if (movementType == 1) {
			updateSwing();
		} else if (movementType == 2) {
			updateMaxAngleSwing();
		} else if (movementType == 4 && pathWay != null) {
			rotateTowardVelocity();
		} else {
			updateSpin();
		}
	}

	public final void updateSpin() {
		float currentRotation = GeometryUtils.normalizeAngle(rotation);

		// Example: wrapAngle 90, angularVelocity 2 and normalized rotation 181 give remainder 1,
		// below 2, so rotation holds while the timer runs until advance returns true.
		if (!swingTimer.isRunning() || !(currentRotation % wrapAngle < Math.abs(angularVelocity)) || swingTimer.advance(deltaTime)) {
			rotation += angularVelocity;
		}
	}

	public final void updateSwing() {
		if (swingMode != 0) {
			updateSwingTimed();
		} else {
			updateSwingInstant();
		}
	}

	public final void updateSwingTimed() {
		float currentRotation = GeometryUtils.normalizeAngle(rotation);

		if (!swingTimer.isRunning() || !(currentRotation % wrapAngle < Math.abs(angularVelocity)) || swingTimer.advance(deltaTime)) {
			rotation += angularVelocity;
			currentRotation = GeometryUtils.normalizeAngle(rotation);

			// Example: sweepStart 60, sweepEnd 0, velocity 2; at 59 the gap is below 2, so the
			// target becomes 0, the end becomes 59 and velocity turns to -2.
			if (GeometryUtils.shortestAngleDiff(currentRotation, sweepStart) < Math.abs(angularVelocity)) {
				sweepStart = sweepEnd;
				sweepEnd = (int) currentRotation;
				angularVelocity = -angularVelocity;
			}
		}
	}

	public final void updateSwingInstant() {
		rotation += angularVelocity;
		int currentRotation = (int) GeometryUtils.normalizeAngle(rotation);

		// Reversal needs the truncated rotation to equal sweepStart exactly; a 7-degree step from
		// 0 toward 60 lands on 56 then 63 and does not reverse.
		if (currentRotation == sweepStart) {
			sweepStart = sweepEnd;
			sweepEnd = currentRotation;
			angularVelocity = -angularVelocity;
		}
	}

	public final void updateMaxAngleSwing() {
		float currentRotation = GeometryUtils.normalizeAngle(rotation);
		if (!swingTimer.isRunning() || !(currentRotation % wrapAngle < Math.abs(angularVelocity)) || swingTimer.advance(deltaTime)) {
			rotation += angularVelocity;
			currentRotation = GeometryUtils.normalizeAngle(rotation);

			if (hasMaxAngle) {
				// Moving down at or below maxAngle, or up above it, snaps rotation to maxAngle and
				// stops it; this compares raw rotation, while the sweep check below uses the
				// normalized one.
				if ((rotation <= maxAngle && angularVelocity < 0) || (rotation > maxAngle && angularVelocity > 0)) {
					rotation = maxAngle;
					angularVelocity = 0;
				}
			}

			if (GeometryUtils.shortestAngleDiff(currentRotation, sweepStart) < Math.abs(angularVelocity)) {
				angularVelocity = 0;
			}
		}
	}

	public void setSwingMode(int swingMode) {
		this.swingMode = swingMode;
		// The timer's duration equals the mode value and it starts at once.
		swingTimer = new CountdownTimer(swingMode);
		swingTimer.restart();
	}

	public void setSavedPosition(float x, float y) {
		savedX = x;
		savedY = y;
	}

	public void setPathDirection(int pathDirection) {
		// Passed to pathWay.advance on every path step.
		this.pathDirection = pathDirection;
	}

	@Override
	public void update() {
		// Taken before anything moves; camera following and path motion then change the position,
		// and riders and body move by the total difference afterwards.
		savedX = position.x;
		savedY = position.y;
		super.update();

		// Camera following pauses while the camera is locked.
		if (followCamera && !CameraController.isLocked()) {
			captureCameraReference();
			if (followCameraX) {
				float sx = CameraController.getWidth() / cameraBaseWidth;
				float xOffset = cameraOffsetX * sx;
				position.x = CameraController.getPositionX() - xOffset;
			}
			if (followCameraY) {
				float sy = CameraController.getHeight() / cameraBaseHeight;
				float yOffset = cameraOffsetY * sy;
				position.y = CameraController.getPositionY() - yOffset;
			}
		}

		updateMovement();
		moveAlongPath();

		placeAllChildrenRelative();

		updateBodyTransform();

		updateSoundState();

		updateInsideScreen();

		// A Spine bone parent overrides the position after riders and body have already been moved
		// this update.
		if (parentBone != null) {
			position.x = parentBone.getWorldX();
			position.y = parentBone.getWorldY();
		}
	}

	@Override
	public void _deallocateClass() {
		// Returns at once if a call is already in progress.
		if (deallocating3)
			return;
		deallocating3 = true;

		if (body != null) {
			body.dispose();
		}
		body = null;

		if (startPosition != null) {
			startPosition.dispose();
		}
		startPosition = null;

		if (swingTimer != null) {
			swingTimer.clearFlag();
		}
		swingTimer = null;

		if (soundDelayTimer != null) {
			soundDelayTimer.clearFlag();
		}
		soundDelayTimer = null;

		super._deallocateClass();

		// Clearing the guard at the end lets a later deallocation run again.
		deallocating3 = false;
	}

	public final void onEnterScreen() {
		// Called by updateInsideScreen when the bounds enter the paint rect.
		if (soundPlayType == playOnEnterType) {
			triggerSound();
		}
	}

	public final void onExitScreen() {
		if (soundStopType == stopOnExitType) {
			stopDecoPolySound();
		}
	}

	@Override
	public void onPathEndReached() {
		super.onPathEndReached();
	}

	@Override
	public void resetEntity() {
		// Saves old parameters, then restores start rotation and position, moves the body there,
		// restarts the path from this entity and repositions children.
		saveOldParameters();

		rotation = startRotation;
		position.x = startPosition.x;
		position.y = startPosition.y;

		if (body != null) {
			body.setOffset(position.x, position.y);
		}

		if (pathWay != null) {
			pathWay.initialize(this, -1);
		}

		updateChildren();
	}

	@Override
	public void onProgress(int id, long value, float extra) {
		// Any report is taken as the new sound handle; id and extra are ignored.
		soundHandle = value;
	}

	public final void updateSoundState() {
		// A finished delay plays once and stops the timer so it does not fire again.
		if (soundDelayTimer != null && soundDelayTimer.advance(deltaTime)) {
			soundDelayTimer.stop();
			playDecoPolySound();
		}

		if (soundHandle != -1) {
			// refresh the volume every 30 updates
			if (++soundFrameCounter > 30) {
				updateSoundVolume();
				soundFrameCounter = 0;
			}

			// Only looping sounds with audible volume restart; one-shot sounds stay stopped.
			if (soundPending && soundLoopCount == -1 && (volume * soundVolume) > 0) {
				triggerSound();
				soundPending = false;
			}
		}
	}

	public final void updateInsideScreen() {
		// Each branch fires its handler only on a change of the inside flag.
		if (insideScreen) {
			if (!areObjectBoundsInsideRect(LevelManager.paintRect)) {
				onExitScreen();
				insideScreen = false;
			}
		} else {
			if (areObjectBoundsInsideRect(LevelManager.paintRect)) {
				onEnterScreen();
				insideScreen = true;
			}
		}
	}

	public void updateBodyTransform() {
		if (body != null) {
			// Translates by the change since savedX/savedY and rotates about the position, so it
			// must run once per step after the position settles.
			body.translate(position.x - savedX, position.y - savedY);
			body.rotateAround(position, rotation);
		}
	}

	public final void placeAroundPivot(PlayerCharacter child, float dx, float dy, float angle) {
		float childX = child.position.x + dx;
		// Rotates the rider's point shifted by half its collision height about this entity's
		// position, then shifts back, so the rider keeps its spot on a turning platform.
		float childY = child.position.y + dy + child.collision.getHeight() / 2;
		float x = GeometryUtils.rotatedX(position.x, position.y, childX, childY, angle);
		float y = GeometryUtils.rotatedY(position.x, position.y, childX, childY, angle) - child.collision.getHeight() / 2;
		child.setPosition(x, y);
	}

	public final void placeAllChildren(float dx, float dy, float dAngle) {
		// Riders are the body's tempResults, each cast to PlayerCharacter.
		if (body != null && body.tempResults.size() > 0) {
			ObjectIterator iterator = body.tempResults.iterator();
			while (iterator.next()) {
				placeAroundPivot((PlayerCharacter) iterator.current(), dx, dy, dAngle);
			}
		}
	}

	public final void placeChildRelative(PlayerCharacter child) {
		// Leaves the rider where it is when the platform's y grew by more than the rider's
		// maxVelocityY this step.
		if (position.y - savedY > child.maxVelocityY) {
			return;
		}
		float childX = child.position.x + (position.x - savedX);
		float childY = child.position.y + (position.y - savedY) + child.collision.getHeight() / 2;
		float x = GeometryUtils.rotatedX(position.x, position.y, childX, childY, rotation - previousRotation);
		float y = GeometryUtils.rotatedY(position.x, position.y, childX, childY, rotation - previousRotation) - child.collision.getHeight() / 2;
		child.setPosition(x, y);
	}

	public final void placeAllChildrenRelative() {
		if (body != null && body.tempResults.size() > 0) {
			ObjectIterator iterator = body.tempResults.iterator();
			while (iterator.next()) {
				placeChildRelative((PlayerCharacter) iterator.current());
			}
		}
	}

	/**
	 * Applies a string switch property
	 */
	@Override
	public void onSwitchEvent(Switch_v2 switchObj, String triggerProperty, String value) {
		if (triggerProperty.equals("followCamera")) {
			// Any value other than true turns camera following off.
			followCamera = value.equals("true") ? true : false;
		} else {
			super.onSwitchEvent(switchObj, triggerProperty, value);
		}
	}

	/**
	 * Applies a numeric switch property
	 */
	@Override
	public void onSwitchEvent(Switch_v2 switchObj, String TriggerProperty, float value) {

		// Properties are checked independently; for several, -999 means leave unchanged.
		boolean saveState = true;
		if (TriggerProperty.equalsIgnoreCase("speed")) {
			currentSpeed = value;
		}
		if (TriggerProperty.equalsIgnoreCase("angularVelocity")) {
			angularVelocity = value;
		}
		if (TriggerProperty.equalsIgnoreCase("sweepAngle")) {
			sweepStart = (int) value;
		}
		if (TriggerProperty.equalsIgnoreCase("maxAngle")) {
			if (value != -999) {
				hasMaxAngle = true;
				maxAngle = (int) value;
				sweepStart = maxAngle;
			}
		}
		if (TriggerProperty.equalsIgnoreCase("reverseDirection") || TriggerProperty.equalsIgnoreCase("changeDirection")) {
			if (velocity != null && pathWay != null) {
				velocity = pathWay.reverseDirection();
			}
		}
		if (TriggerProperty.equalsIgnoreCase("direction")) {
			if (velocity != null && pathWay != null) {
				// Values other than 1 or -1 are logged but still passed on.
				if (Math.abs((int) value) != 1) {
					GameLog.logAtLevel(switchObj.name + " is setting direction of " + name + " as " + (int) value + ". Can either be 1 or -1", 1);
				}
				pathWay.setDirection((int) value);
			}
		}
		if (TriggerProperty.equalsIgnoreCase("ignoreEnemy")) {
			if (value != -999) {
				// Any value other than -999 turns the flag on; nothing here turns it off, and a
				// body is required.
				this.body.ignoresEnemy = true;
			}
		}
		if (TriggerProperty.equalsIgnoreCase("posX")) {
			if (value != -999) {
				// When the same switch also sets posY, posX skips the bookkeeping so the posY
				// branch does it once.
				for (int i = 0; i < switchObj.getActors().length; i++) {
					if (switchObj.getActors()[i].getAttribute().equals("posY")) {
						saveState = false;
					}
				}
				if (saveState) {
					saveOldParameters();
				}
				// Only startPosition is written here.
				startPosition.x = value;

				if (saveState) {
					updateChildren();
					if (pathWay != null) {
						pathWay.initialize(this, -1);
					}
					if (body != null) {
						updateBodyTransform();
					}
				}
			}
		}
		if (TriggerProperty.equalsIgnoreCase("posY")) {
			if (value != -999) {
				saveOldParameters();
				// The incoming y is negated before it is stored.
				startPosition.y = -value;

				updateChildren();
				if (pathWay != null) {
					pathWay.initialize(this, -1);
				}
				if (body != null) {
					updateBodyTransform();
				}
			}
		}

		if (TriggerProperty.equalsIgnoreCase("playSound")) {
			// Zero stops the sound and clears pending so it does not restart; any other value
			// triggers it, with the delay if configured.
			if (value == 0) {
				stopDecoPolySound();
				soundPending = false;
			} else {
				triggerSound();
			}
		}

		if (TriggerProperty.equalsIgnoreCase("changePos")) {
			if (pathWay != null) {
				if (value != -999) {
					saveOldParameters();
					pathWay.restoreSavedSegment();

					updateChildren();
					if (body != null) {
						updateBodyTransform();
					}
				}
			}
		}
	}

	public final void triggerSound() {
		// With a delay, each trigger restarts the countdown, so repeated triggers push the sound
		// later.
		if (soundDelayTimer != null) {
			soundDelayTimer.restart();
		} else {
			playDecoPolySound();
		}
	}

	/**
	 * Links the collider back to this entity, flags it as a platform and reads moveEnemy,
	 * defaulting to true; must run before isCollisionWith or the ignoreEnemy switch.
	 */
	public void attachBody(Collider2 body) {
		this.body = body;

		body.attachedBody = this;
		body.isAttached = true;
		body.collisionFlags |= Collider2.FLAG_PLATFORM;

		body.movesEnemy = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
	}
}
