/*
 * Map entity that plays a sound once when its activator, either the player or a named level
 * entity, enters its rectangular region, and then keeps the sound's volume in step. Construction
 * hashes the chosen path into soundId and loads the sound. The id of the playing instance arrives
 * later through onProgress, and until then updateLoop does nothing. Each update checks the
 * trigger, then runs updateLoop, which refreshes volume now and then, stops silent sounds and
 * restarts looping ones once volume returns. Switch, cinematic and sleep events stop or start the
 * sound directly.
 */
package app.nodes;

import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SoundPlayer;
import app.config.ValueListener;
import app.debug.DebugManager;
import app.menu.GameplayView;

import cinematic.Cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;

public class SoundNode extends GameEntity implements ValueListener {
	public Rect bounds;
	public String filePath;
	public int soundId;
	/**
	 * -1 means no instance id has been received yet; onProgress replaces it.
	 */
	public long soundInstanceId = -1;
	public boolean hasPlayed, activateByPlayer, activateBySwitch;
	public float nodeVolume;
	public int loopCount;
	public float pitch;
	/**
	 * Set when a sound is stopped for zero volume or for sleep. updateLoop replays it only for
	 * looping nodes.
	 */
	public boolean pendingPlay;
	public GameEntity activator;
	public boolean deallocating = false;

	public SoundNode(MapObjectData entityMapInfo) {
		super(entityMapInfo);
		ObjectMap attributes = entityMapInfo.attributes;
		init(attributes);
	}

	private void updateLoop() {
		if (soundInstanceId != -1) {
			loopTimer++;
			// loopTimer reaches 31 on the 31st update after a reset, so the volume is pushed to
			// the player every 31 updates.
			if (loopTimer > 30) {
				updateVolume();
				loopTimer = 0;
			}
			// Replay waits until the inherited volume times nodeVolume is above zero, so a sound
			// silenced by updateVolume resumes once volume comes back.
			if (pendingPlay && loopCount == -1)
				if (volume * nodeVolume > 0) {
					playSound();
					pendingPlay = false;
				}
		}
	}

	private boolean isActivated() {
		GameEntity activatorObj = activator;
		if (activateByPlayer)
			activatorObj = GameplayView.gameWorld.getPlayer();

		if (activatorObj == null)
			return false;
		else
			return bounds.contains(activatorObj.position);
	}

	public int loopTimer;

	/**
	 * Starts the sound only when the stored instance is not playing, so repeated triggers during
	 * playback start nothing new. loopCount -1 requests looping.
	 */
	private void playSound() {
		SoundPlayer player = GameEvents.getSound(soundId);
		if (!player.isPlaying(soundInstanceId)) {
			String path = "ONCE DECOPOLY SOUND from " + this + ", path: ";
			GameEvents.playSoundAtVolume(soundId, volume * nodeVolume, loopCount == -1, path, this);
		}
	}

	/**
	 * The node passes itself to playSoundAtVolume. Whatever instance id arrives here is the one
	 * that later stop and volume calls target.
	 */
	@Override
	public void onProgress(final int sound, final long instance, final float progress) {
		this.soundInstanceId = instance;
	}

	private void init(ObjectMap attributes) {
		updateBounds();
		bounds = new Rect(left, top, right - left, bottom - top);

		// path definition of audio
		String filePath = (String) attributes.getOrDefault("filePath", "");
		if (filePath.contains(",")) {
			String[] paths = GeometryUtils.splitByDelimiter(filePath, ",");
			// One path is chosen through PlatformService.randomIntBelow from a comma-separated
			// list.
			filePath = paths[PlatformService.randomIntBelow(paths.length)];
		}
		this.filePath = filePath;
		// soundId is the hash of the chosen path, so nodes that share a path share one soundId.
		this.soundId = PlatformService.hashString(filePath);
		GameEvents.loadSound(soundId, this.filePath);

		this.nodeVolume = Float.parseFloat((String) attributes.getOrDefault("volume", "1"));
		this.loopCount = Integer.parseInt((String) attributes.getOrDefault("loopCount", "-1"));
		this.pitch = Float.parseFloat((String) attributes.getOrDefault("pitch", "0"));

		String activateBy = (String) attributes.getOrDefault("activateBy", "");
		activator = null;
		activateByPlayer = false;
		if (activateBy.equals("player"))
			activateByPlayer = true;
		else if (!activateBy.equals(""))
			activateBySwitch = true;
	}

	private void updateBounds() {
		this.left = (position.x + (entityMapInfo.bounds[0] * getScaleX()));
		this.right = (position.x + (entityMapInfo.bounds[2] * getScaleX()));
		this.top = (position.y + (entityMapInfo.bounds[1] * getScaleY()));
		this.bottom = (position.y + (entityMapInfo.bounds[3] * getScaleY()));
	}

	private void stopSound() {
		GameEvents.stopSoundInstance(soundId, soundInstanceId);
	}

	private void updateVolume() {
		SoundPlayer player = GameEvents.getSound(soundId);
		if (player.isPlaying(soundInstanceId)) {
			player.updateVolume(soundInstanceId, volume * nodeVolume);
			// A volume of zero or less stops the instance and marks it pending, instead of keeping
			// a silent sound running.
			if (volume * nodeVolume <= 0) {
				stopSound();
				pendingPlay = true;
			}
		}
	}

	@Override
	public void updateFromParent(float parentX, float parentY, float parentScaleX, float parentScaleY, float parentRotation) {
		super.updateFromParent(parentX, parentY, parentScaleX, parentScaleY, parentRotation);
		float oldX = bounds.getX();
		float oldY = bounds.getY();
		float w = bounds.getWidth();
		float h = bounds.getHeight();
		// Rect shift by the parent offset added to their current position on each call, so the
		// offsets accumulate.
		bounds.set(oldX + parentX, oldY + parentY, w, h);
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect boundsRect) {
		// Strict overlap against the edges that updateObjectBounds copies from bounds. Edges that
		// only touch do not count.
		return left < boundsRect.right && right > boundsRect.left && top < boundsRect.bottom && bottom > boundsRect.top;
	}

	@Override
	public boolean shouldAddGameObjectToCell() {
		return false;
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public void update() {
		bounds.recalculate();
		// Nothing in this class clears hasPlayed, so entering the region again does not replay.
		// Switches and cinematics can still play the sound.
		if (!hasPlayed) {
			if (isActivated()) {
				playSound();
				hasPlayed = true;
			}
		}
		updateLoop();
	}

	@Override
	public void updateObjectBounds() {
		left = bounds.left;
		right = bounds.right;
		top = bounds.top;
		bottom = bounds.bottom;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String name) {
	}

	@Override
	public void animationStateComplete(int trackIndex) {
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPosition) {
		if (DebugManager.topLevelDebug && DebugManager.collisionsAndPaths) {
			int r, g, b;
			if (hasPlayed) {
				r = 72;
				g = 61;
				b = 139;
			} else {
				r = 128;
				g = 128;
				b = 128;
			}
			Bitmap.drawPixelRect(spriteBatch, bounds.getLeft() - cameraDrawPosition.x, bounds.getTop() - cameraDrawPosition.y, bounds.getWidth(), bounds.getHeight(), r, g, b, 100);
			Bitmap.drawTextScaledColored(spriteBatch, "path:  " + this.filePath, bounds.getLeft() - cameraDrawPosition.x, bounds.getTop() - cameraDrawPosition.y, 255,255,255,100, 0.5f);
		}
	}

	@Override
	public void _deallocateClass() {
		if (deallocating)
			return;
		deallocating = true;

		if (this.bounds != null)
			bounds.dispose();
		this.bounds = null;
		this.activator = null;

		super._deallocateClass();
		deallocating = false;
	}

	@Override
	public void resetEntity() {
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		if (activateBySwitch)
			activator = (GameEntity) LevelManager.namedEntities.get((String) entityMapInfo.attributes.get("activateBy"));
	}

	@Override
	public void onSwitchEvent(Switch_v2 switchInstance, String operation, float value) {
		if (operation.equalsIgnoreCase("playSound")) {
			// Value 0 stops the sound and clears pendingPlay, so updateLoop will not restart it.
			// Any other value plays the sound unless it is already playing.
			if (value == 0) {
				stopSound();
				pendingPlay = false;
			} else {
				playSound();
			}
		}
	}

	@Override
	public void printDecoPolySounds() {
		// Logs the path of the stored instance only if it is still playing.
		if (soundInstanceId != -1) {
			SoundPlayer player = GameEvents.getSound(soundId);
			if (player != null && player.isPlaying(soundInstanceId))
				DebugManager.logInternal("LOOP DECOPOLY SOUND from " + this + ", path: " + player.path, (short) 32);
		}
	}

	@Override
	public void stopSoundsOnSleep() {
		super.stopSoundsOnSleep();
		// Only a playing sound is stopped and marked pending, so updateLoop can restart a looping
		// one later.
		if (GameEvents.isSoundPlaying(soundId, soundInstanceId)) {
			stopSound();
			this.pendingPlay = true;
		}
	}

	@Override
	public void onCinematicEvent(String event, String[] eventData, Cinematic cinematic) {
		super.onCinematicEvent(event, eventData, cinematic);
		if (event.equals("playSound")) {
			playSound();
		} else if (event.equals("stopSound")) {
			stopSound();
			// Clearing pendingPlay keeps updateLoop from restarting the stopped sound.
			pendingPlay = false;
		}
	}

}
