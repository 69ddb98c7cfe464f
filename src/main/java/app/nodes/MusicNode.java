/*
 * Map entity that starts a music track when its activator, either the player or a level entity
 * named in the map data, stands inside its rectangular region. Construction reads the region,
 * track path, volume, loop count and trigger mode from map attributes. onCreatedAllObjects
 * resolves a named activator once every level object exists. update checks the trigger each frame
 * until playback starts. Switch and cinematic events can pause, resume, restart or stop music
 * through MusicManager. The static currentMusic holds the name of the last node that started.
 */
package app.nodes;

import app.core.ObjectMap;
import app.core.PlatformService;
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
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;

public class MusicNode extends GameEntity {
	public Rect bounds;
	public boolean started = false;
	public GameEntity activator;
	public static String currentMusic;
	public String filePath;
	public float nodeVolume;
	public int loopCount;
	public boolean activateByPlayer, playSuddenly;
	public boolean activatedBySwitch;
	public boolean deallocating = false;
	
	public static String getCurrentMusic() {
		return currentMusic;
	}
	
	public MusicNode(MapObjectData entityMapInfo) {
		super(entityMapInfo);
		ObjectMap attributes = entityMapInfo.attributes;
		init(attributes);
	}
	
	private void init(ObjectMap attributes) {
		updateBounds();
		// The Rect is built from the edges just computed by updateBounds, so it must come after
		// that call.
		bounds = new Rect(left, top, right-left, bottom-top);
		
		// path definition of audio
		String filePath = (String)attributes.getOrDefault("filePath", "");
		DebugManager.log("MUSIC NODE: FILE PATH: " + filePath);
		if(filePath.contains(",")) {
			String[] paths = GeometryUtils.splitByDelimiter(filePath, ",");
			for(int i=0; i<paths.length; i++) {
				DebugManager.log("MUSIC NODE: SOUND NAME: " + paths[i]);
			}
			// A comma-separated list yields one path chosen by
			// PlatformService.randomIntBelow(paths.length), so nodes built from the same data may
			// play different tracks.
			filePath = paths[PlatformService.randomIntBelow(paths.length)];
		}
		this.filePath = filePath;
		
		// Defaults are volume 1 and loop count -1. A non-numeric attribute throws
		// NumberFormatException.
		this.nodeVolume = Float.parseFloat((String)attributes.getOrDefault("volume", "1"));
		this.loopCount = Integer.parseInt((String)attributes.getOrDefault("loopCount", "-1"));
		
		String activateBy = (String)attributes.getOrDefault("activateBy", "");
		activator = null;
		activateByPlayer = false;
		// Any activateBy value other than "player" or empty is treated as an entity name and
		// resolved later in onCreatedAllObjects.
		if(activateBy.equals("player"))
			activateByPlayer = true;
		else if(!activateBy.equals(""))
			activatedBySwitch = true;
		
		if(attributes.containsKey("playSuddenly") || filePath.contains("bossFight"))
			playSuddenly = true;
	}
	
	public static void stopAllMusic() {
		MusicManager.requestDefaultFade();
	}

	@Override
	public boolean shouldUpdateObject(Rect cellBounds) {
		// Strict overlap test where edges that only touch do not count. A node with right 10 is
		// outside a cell whose left is 10.
		return left < cellBounds.right && right > cellBounds.left && 
				top < cellBounds.bottom && bottom > cellBounds.top;
	}

	@Override
	public boolean shouldAddGameObjectToCell() {
		return false;
	}
	public final boolean isActivated() {
		// The player overrides any stored activator. With no activator the node never triggers by
		// itself.
		GameEntity activatorObj = activator;
		if(activateByPlayer)
			activatorObj = GameplayView.gameWorld.getPlayer();
		
		if(activatorObj == null)
			return false;
		else
			return bounds.contains(activatorObj.position);
	}
	
	public void startPlayback() {
		// Does nothing while the current screen is the intro screen, and leaves started false so a
		// later update can retry.
		if(isSameScene())
			return;
		
		playAudio();
		started = true;
		
		currentMusic = name;
	}
	
	public final boolean isSameScene() {
		if(GameplayView.currentScreen != null && GameplayView.introScreen != null && GameplayView.currentScreen.screenId == GameplayView.introScreen.screenId)
			return true;
		
		return false;
	}
	/**
	 * With playSuddenly the track goes to queueMusic. Otherwise a finished track gets
	 * queueTrackChange and a track still playing gets playMusicNow. Cinematic events call this
	 * method directly, skipping both the started flag and the intro-screen check.
	 */
	public void playAudio() {
		if(playSuddenly)
			MusicManager.queueMusic(1.0f * nodeVolume, filePath, loopCount);
		else {
			if(MusicManager.hasFinished()) {
				MusicManager.queueTrackChange(1.0f * nodeVolume, filePath, loopCount);
			}
			else {
				MusicManager.playMusicNow(1.0f * nodeVolume, filePath, loopCount);
			}
		}
	}

	public final void updateBounds() {
		// Edges are the position plus the map bounds times the scale: x 100, bounds[0] -20 and
		// scale 2 give left 60.
		this.left = (position.x + (entityMapInfo.bounds[0] * getScaleX()));
		this.right = (position.x + (entityMapInfo.bounds[2] * getScaleX()));
		this.top = (position.y + (entityMapInfo.bounds[1] * getScaleY()));
		this.bottom = (position.y + (entityMapInfo.bounds[3] * getScaleY()));
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public void update() {
		bounds.recalculate();
		// Once started, the region is not checked again until a playMusic switch with a value
		// other than 1 resets started.
		if(!started) {
			if(isActivated())
				startPlayback();
		}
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
			if (started) {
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
		// The flag stops re-entry if deallocation loops back to this node.
		if(deallocating)
			return;
		deallocating = true;
		
		if(this.bounds != null)
			bounds.dispose();
		this.bounds = null;
		// The activator belongs to the level, so only the reference is cleared.
		this.activator = null;
		
		
		super._deallocateClass();
		// The flag is cleared only after super returns, so it guards only against re-entry during
		// this call.
		deallocating = false;
	}
	
	@Override
	public void resetEntity() {
		
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		// Runs after all objects exist, so the named activator can be found in
		// LevelManager.namedEntities.
		if(activatedBySwitch)
			activator = (GameEntity) LevelManager.namedEntities.get((String)entityMapInfo.attributes.get("activateBy"));
	}
	
	@Override
	public void onSwitchEvent(Switch_v2 switchInstance, String operation, float value) {
		if(operation.equals("pause")) {
			if(value == 1)
				MusicManager.requestPause();
		}
		else if(operation.equals("resume")) {
			if(value == 1)
				MusicManager.resumeWithFadeIn();
		}
		
		// Checked separately from pause and resume. Value 1 starts playback if it has not started.
		// Any other value fades out with the default fade and clears started so the region can
		// trigger again.
		if(operation.equals("playMusic")) {
			if(value == 1) {
				if(!started)
					startPlayback();
			}
			else {
				MusicNode.stopAllMusic();
				started = false;
			}
		}
	}
	
	@Override
	public void onCinematicEvent(String event, String[] eventData, Cinematic cinematic) {
		super.onCinematicEvent(event, eventData, cinematic);
		if(event.equals("playMusic"))
			playAudio();
		else if(event.equals("stopMusic"))
			MusicManager.stopPlayback();
		else if(event.equals("pause")) {
			MusicManager.requestPause();
		}
		else if(event.equals("resume"))
			MusicManager.resumeWithFadeIn();
	}
	
	@Override
	public boolean areObjectBoundsInsideRect(Rect boundsRect) {
		return shouldUpdateObject(boundsRect);
	}
	
}
