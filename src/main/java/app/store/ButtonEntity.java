/*
 * Defines an abstract on-screen button whose look, lock state, sound and actions come from map
 * object properties. The constructor reads the raw properties. onCreatedAllObjects then looks up
 * the named texts, lock images and attached entity in LevelManager.namedEntities and parses the
 * cinematic action lists, so those fields stay null until it runs. Each updateContent re-evaluates
 * the hide and lock conditions, lets the subclass sync its position, then moves the collider.
 * Subclasses receive presses through onPressed/onReleased and run actions through runActions,
 * which first diverts to a purchase prompt when the checkLock item is missing from the shop. The
 * PlaybackControl methods are mapped onto button data such as scale, collider size and screen
 * position.
 */
package app.store;

import app.action.ViewAction;
import cinematic.Cinematic;
import collision.Collider2;
import app.core.ObjectMap;
import app.entities.ContainerEntity;
import app.entities.TextEntity;
import app.mission.GUIEntity;
import app.mission.PlaybackControl;
import app.mission.StoreUtils;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public abstract class ButtonEntity extends GUIEntity implements PlaybackControl {
	/**
	 * Only type 1 loads normal and pressed bitmaps in readProperties and draws currentBitmap in
	 * paintContent.
	 */
	public int type;

	/**
	 * Passed as the alpha channel of the tint in paintContent; 255 is fully opaque.
	 */
	public int alpha = 255;
	public Bitmap pressedBitmap;
	public Bitmap normalBitmap;
	public Bitmap currentBitmap;

	/**
	 * Scaled to scale * attachedScale by setTime; attachedScale is captured from it by
	 * setLooping(true).
	 */
	public GameEntity attachedEntity;
	public float attachedScale;

	/**
	 * Multiplies the entity's own scale when drawing; setTime changes it and setLooping resets it
	 * to 1.
	 */
	public float scale = 1f;
	public boolean keepScale;

	public Collider2 collider;
	public TextEntity onText;
	public TextEntity offText;

	public int accessLevel;
	/**
	 * Starts at -999; runActions sets it to 100 when it opens the purchase prompt, and LevelButton
	 * fills it from the label.
	 */
	public int countdown = -999;
	public String dataName;

	/**
	 * Read once from the "blackLayer" property (anything but a case-insensitive "true" is false)
	 * and reported by isPlaying.
	 */
	public final boolean hasBlackLayer;
	public ObjectMap properties;

	public ViewAction[] cinematicEvents, cinematicEndEvents;
	public String priorityCinematicEnd;

	public String unavailableText = "Not Available";

	/**
	 * Guards _deallocateClass against re-entry while it is tearing down children.
	 */
	public boolean deallocated = false;

	/**
	 * Pipe-separated "hideCondition" entries; the button is hidden while any one of them holds.
	 */
	public String[] hideConditions;
	/**
	 * Pipe-separated "showLockCondition" entries, evaluated on every update and once in
	 * onCreatedAllObjects.
	 */
	public String[] showLockConditions;
	public String lockReason;
	public String lockTitle;
	public String noClickMessage;
	public ContainerEntity lockImage;
	public ContainerEntity noClickLock;
	public boolean locked;
	public boolean noClickLocked;
	public boolean pressed;
	/**
	 * Shop item key from "checkLock"; while ShopManager does not list it, the lock image shows and
	 * runActions opens a purchase prompt instead of acting.
	 */
	public String checkLockKey;
	/**
	 * Sound id taken from "soundToPlay" (default 157), replaced by 156 when "isBackKey" is
	 * present.
	 */
	public int soundId;

	public ButtonEntity(MapObjectData entityMapInfo, int type, int id) {
		super(entityMapInfo);
		ID = id;
		// type is assigned before readProperties because the bitmap loading there depends on it.
		this.type = type;
		readProperties(entityMapInfo);
		hasBlackLayer = Boolean
				.parseBoolean((String) entityMapInfo.properties.getOrDefault("blackLayer", "false"));
		if (entityMapInfo.properties.containsKey("checkLock")) {
			checkLockKey = (String) entityMapInfo.properties.getOrDefault("checkLock", null);
		}

		// Integer.parseInt throws NumberFormatException for a non-numeric "soundToPlay"; this
		// constructor does not catch it, while reloadState does.
		soundId = Integer.parseInt((String) entityMapInfo.properties.getOrDefault("soundToPlay", "157"));
		if (entityMapInfo.properties.containsKey("isBackKey")) {
			soundId = 156;
		}
		callDelayedUpdateEvery(90);

	}

	/**
	 * The copy reuses original.entityMapInfo, so its properties map is the same object as the
	 * original's, and the "parent" entry written by attachCollider lands in that shared map.
	 */
	public ButtonEntity(ButtonEntity original, String newName) {
		this(original.entityMapInfo, original.type, original.ID);
		name = newName;

		// The new collider is named after the new name.
		if (original.collider != null)
			attachCollider(newName, original);
	}

	@Override
	public void paintContent(PolygonSpriteBatch pbatch, Vector22 cameraPos) {
		// Only type 1 buttons draw a bitmap here; other types rely on subclass drawing.
		if (!(type == 1))
			return;
		if (currentBitmap == null) {
			return;
		}
		// Centres the bitmap on position with its rotation and scale origin at the bitmap centre,
		// e.g. position.x 200, camera x 50 and width 80 give a left edge at 110.
		Bitmap.drawBitmapTinted(pbatch, currentBitmap,
				position.x - cameraPos.x - currentBitmap.getWidth() / 2,
				position.y - cameraPos.y - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2,
				currentBitmap.getHeight() / 2, rotation, getScaleX() * scale, getScaleY() * scale, 255,
				255, 255, alpha);
	}

	@Override
	public void updateContent() {
		int i;
		// hide is recomputed from scratch each update: it stops at the first true condition, and
		// ends false when none holds, overriding any hide set elsewhere.
		if (hideConditions != null) {
			for (i = 0; i < hideConditions.length; i++) {
				hide = StoreUtils.checkCondition(this, hideConditions[i]);
				if (hide) {
					break;
				}
			}
		}
		if (showLockConditions != null) {
			// locked is overwritten by each condition in turn and the loop does not stop early, so
			// locked and the lock image follow the last condition.
			for (i = 0; i < showLockConditions.length; i++) {
				locked = StoreUtils.checkCondition(this, showLockConditions[i]);
				if (lockImage != null) {
					lockImage.setVisible(locked);
				}
			}
		} else if (lockImage != null) {
			// Without show-lock conditions, the lock image is hidden unless a checkLock key is set
			// and its item is not in the shop.
			lockImage.hide = true;
			if (checkLockKey != null) {
				if (ShopManager.isItemInShop(checkLockKey))
					lockImage.hide = true;
				else
					lockImage.hide = false;
			}
		}
		// The subclass position sync runs first, and syncCollider then moves the collider by
		// position minus oldX/oldY and rotates it about position.
		syncPosition();

		syncCollider();
	}

	public abstract void syncPosition();

	public abstract void onPressed(int pointerID, int x, int y);

	public abstract void onHeld(int pointerID, int x, int y);

	public abstract void onReleased(int pointerID, int x, int y);

	public abstract void onReset();

	public boolean containsPoint(float x, float y) {

		// Needs a non-null collider; a hidden button never reports a hit.
		return collider.containsPoint(x, y) && !hide;
	}

	/**
	 * The new collider is named after the button.
	 */
	public void attachCollider(String newName, ButtonEntity source) {
		// Clones the source collider under newName + "_Collider", tags it with belongsTo and
		// re-parents this button to the clone's parent. It registers the collider and the button
		// in the LevelManager lists, copies the source position, then offsets the collider to that
		// position and rebuilds its bounds.
		Collider2 newCollider = new Collider2(source.collider, newName + "_Collider");

		newCollider.properties.put("belongsTo", newName);

		properties.put("parent", newCollider.parentName);
		setParentName(properties);

		LevelManager.getInstance().collisionPolys.add(newCollider);
		LevelManager.getInstance().allEntities.addItem(this);
		LevelManager.getInstance().activeEntities.addItem(this);
		position.x = source.position.x;
		position.y = source.position.y;

		// Called after the position copy and before initCollider and the first syncCollider.
		this.saveOldParameters();
		initCollider(newCollider);
		newCollider.setOffset(position.x, position.y);
		newCollider.recalculateBounds();

		syncCollider();
	}

	public void runActions(ViewAction[] actionList) {
		// When the checkLock item is not in the shop, no action runs: countdown becomes 100,
		// dataName takes the label, and a cash purchase is offered for that item.
		if (checkLockKey != null) {
			if (ShopManager.isItemInShop(checkLockKey) == false) {
				countdown = 100;
				dataName = label;
				InsufficientCredits.confirmPurchaseCash(checkLockKey, name);
				return;
			}
		}
		if (actionList == null)
			return;
		// Actions run in array order, each receiving the current LevelManager and this button as
		// callee.
		for (int i = 0; i < actionList.length; i++) {
			actionList[i].execute(LevelManager.getInstance(), this);
		}
	}

	@Override
	public void onCinematicEvent(String eventName, String[] events, Cinematic cinematic) {

		// Any event name containing "triggerGUIEvent" sends GUI event 8000 whatever triggered the
		// cinematic; otherwise the cinematic events run only when this button is its trigger.
		if (eventName.contains("triggerGUIEvent")) {
			LevelManager.getInstance().sendGuiEvent(8000);
		} else if (name.equals(cinematic.triggerName)) {
			runActions(cinematicEvents);
		} else {
			super.onCinematicEvent(eventName, events, cinematic);
		}
	}

	@Override
	public void onCinematicFinishEvent(Cinematic cinematic) {
		// Only the button named as the cinematic's trigger handles the finish.
		if (!name.equals(cinematic.triggerName))
			return;
		if (cinematic.triggerName != null) {
			// With no priorityCinematicEnd, the end actions run whenever this button triggered the
			// cinematic; with one set, they run only when the finishing cinematic's name equals
			// it.
			if (((priorityCinematicEnd == null) && (cinematic.triggerName != null)
					&& (cinematic.triggerName.equals(name)))) {

				runActions(cinematicEndEvents);

			} else if ((priorityCinematicEnd != null) && (priorityCinematicEnd.equals(cinematic.name))) {

				runActions(cinematicEndEvents);

			}

		} else {
			super.onCinematicFinishEvent(cinematic);
		}

		// Clearing triggerName makes a repeated finish event return at the first check, so the end
		// actions run at most once per trigger.
		cinematic.triggerName = null;
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		syncCollider();
	}

	@Override
	public void updateFromParent(float parentX, float parentY, float parentRotation, float parentScaleX,
			float parentScaleY) {
		super.updateFromParent(parentX, parentY, parentRotation, parentScaleX, parentScaleY);
		// Keeps the collider aligned after a parent moves or rotates this button.
		syncCollider();
	}

	public ViewAction[] parseActions(String actionString) {
		return GeometryUtils.parseItemList(actionString, this);
	}

	public void onUpdateHook() {
	}

	public void readProperties(MapObjectData entityMapInfo) {
		// Stores entityMapInfo.properties as this button's properties map while reading from it,
		// so later property lookups use that same map.
		String hideCondition = (String) (properties = entityMapInfo.properties).get("hideCondition");
		if (hideCondition != null) {
			hideConditions = GeometryUtils.splitByRegex(hideCondition, "\\|");
		}
		String showLockCondition = (String) properties.get("showLockCondition");
		if (showLockCondition != null) {
			showLockConditions = GeometryUtils.splitByRegex(showLockCondition, "\\|");
		}
		if (properties.containsKey("reasonForLock")) {
			lockReason = (String) properties.get("reasonForLock");
			lockTitle = (String) properties.get("titleForLock");
		}
		// label defaults to "" when "data" is absent, so it is never null after this line.
		label = (String) entityMapInfo.properties.getOrDefault("data", "");
		if (type == 1) {
			// Type 1 requires at least two bitmaps in the map data: index 0 is normal and index 1
			// is pressed.
			Bitmap[] bitmaps = entityMapInfo.bitmaps;
			normalBitmap = bitmaps[0];
			pressedBitmap = bitmaps[1];
			GameEntity.downScaleTexture(normalBitmap);
			GameEntity.downScaleTexture(pressedBitmap);
		}
	}

	@Override
	public void _deallocateClass() {
		if (deallocated)
			return;
		// Each owned bitmap, text, collider, lock container and attached entity is released if
		// present and then nulled before the superclass teardown.
		deallocated = true;
		if (pressedBitmap != null)
			pressedBitmap.dispose();
		pressedBitmap = null;
		if (normalBitmap != null) {

			normalBitmap.dispose();
		}
		normalBitmap = null;
		if (currentBitmap != null) {

			currentBitmap.dispose();
		}
		currentBitmap = null;
		if (onText != null)
			onText._deallocateClass();
		onText = null;
		if (offText != null)
			offText._deallocateClass();
		offText = null;
		if (collider != null)
			collider.dispose();
		collider = null;
		properties = null;

		cinematicEvents = null;
		cinematicEndEvents = null;
		if (noClickLock != null)
			noClickLock._deallocateClass();
		noClickLock = null;
		if (lockImage != null)
			lockImage._deallocateClass();
		lockImage = null;
		if (attachedEntity != null)
			attachedEntity._deallocateClass();
		attachedEntity = null;
		super._deallocateClass();
		deallocated = false;
	}

	@Override
	public float getSpeed() {
		// Reports the collider height and needs a non-null collider; getTime does the same with
		// its width.
		return collider.getHeight();
	}

	public void syncCollider() {
		if (collider != null) {
			collider.translateIn(position.x - oldX, position.y - oldY, LevelManager.getInstance());
			collider.rotateAround(position, rotation);
		}
	}

	@Override
	public float getTime() {
		return collider.getWidth();
	}

	@Override
	public void animationEvent(int trackIndex, float loopCount, String event) {
	}

	@Override
	public void animationStateComplete(int trackIndex) {
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect bounds) {
		// The bounds argument is not used; the test is an overlap of the collider box with the
		// screen after subtracting paintOffset, e.g. minX 900 minus offset 100 is 800, inside a
		// 1280-wide screen.
		if (collider == null)
			return false;
		if (LevelManager.paintOffset == null)
			return false;
		return collider.minX - LevelManager.paintOffset.x < GameManager.screenWidth
				&& collider.maxX - LevelManager.paintOffset.x > 0
				&& collider.minY - LevelManager.paintOffset.y < GameManager.screenHeight
				&& collider.maxY - LevelManager.paintOffset.y > 0;
	}

	@Override
	public void restart() {
		// Simulates a press with pointer 1 at the button's own position; release does the same for
		// onReleased.
		this.onPressed(1, (int) position.x, (int) position.y);
	}

	@Override
	public void setTime(float time) {
		// Example: with time 1.2 and attachedScale 0.5, the attached entity is scaled to 0.6.
		this.scale = time;
		if (this.attachedEntity != null)
			attachedEntity.setScale(this.scale * this.attachedScale);
	}

	@Override
	public void setLooping(boolean loop) {
		// Turning looping on records the attached entity's current x scale as its base; turning it
		// off restores that base. Either way the button's own scale returns to 1.
		keepScale = loop;
		if (loop) {
			this.scale = 1f;
			if (this.attachedEntity != null)
				this.attachedScale = attachedEntity.getScaleX();
		} else {
			this.scale = 1f;
			if (this.attachedEntity != null)
				this.attachedEntity.setScale(this.attachedScale);
		}
	}

	@Override
	public float getDuration() {
		return this.position.z;
	}

	@Override
	public void onPressedEventForTutorial(int pointerID, int x, int y) {
		onPressed(pointerID, x, y);
	}

	@Override
	public void onReleasedEventForTutorial(int pointerID, int x, int y) {
		onReleased(pointerID, x, y);
	}

	@Override
	public void paintForTutorialGUI(PolygonSpriteBatch pbatch, Vector22 cameraPos) {
		paintContent(pbatch, cameraPos);
		super.paintForTutorialGUI(pbatch, cameraPos);
	}

	@Override
	public void paintOnGUI(PolygonSpriteBatch pbatch) {
		super.paintOnGUI(pbatch);
	}

	@Override
	public void release() {
		this.onReleased(1, (int) this.position.x, (int) this.position.y);
	}

	@Override
	public float getProgress() {
		// Gives the y position in screen space: relative to paintOffset for GUI entities and to
		// the camera otherwise; getVolume does the same for x.
		if (isGUIEntity)
			return this.position.y - LevelManager.paintOffset.y;
		else
			return this.position.y - LevelManager.getInstance().cameraPosition.y;
	}

	@Override
	public float getVolume() {
		if (isGUIEntity)
			return this.position.x - LevelManager.paintOffset.x;
		else
			return this.position.x - LevelManager.getInstance().cameraPosition.x;
	}

	@Override
	public boolean isComplete() {
		return hide;
	}

	@Override
	public boolean isPlaying() {
		return hasBlackLayer;
	}

	@Override
	public boolean isPaused() {
		return isGUIEntity;
	}

	@Override
	public float getTutorialWidthOffset() {
		// Offsets are 30% of the current bitmap, e.g. width 200 gives 60, and are 0 when no bitmap
		// is set.
		if (this.currentBitmap != null)
			return this.currentBitmap.getWidth() * 0.3f;
		return 0;
	}

	@Override
	public float getTutorialHeightOffset() {
		if (this.currentBitmap != null)
			return this.currentBitmap.getHeight() * 0.3f;
		return 0;
	}

	public void setTextVisibility(boolean isOn) {
		// Shows exactly one of the two texts: onText when isOn is true, offText otherwise.
		if (onText != null)
			onText.setHiddenWithParent(!isOn);
		if (offText != null)
			offText.setHiddenWithParent(isOn);
	}

	@Override
	public boolean shouldUpdateObject(Rect camera) {
		// Buttons without a collider, or during a cinematic, always update; otherwise the
		// on-screen test needs a non-null paintOffset.
		if (collider == null || isCinematicPlaying)
			return true;
		return collider.minX - LevelManager.paintOffset.x < GameManager.screenWidth
				&& collider.maxX - LevelManager.paintOffset.x > 0
				&& collider.minY - LevelManager.paintOffset.y < GameManager.screenHeight
				&& collider.maxY - LevelManager.paintOffset.y > 0;
	}

	public void initCollider(Collider2 c2d) {
		collider = c2d;
		// The "parent" named in the collider properties must already be in namedEntities, since
		// the lookup result is cast and used directly.
		String parentName = (String) c2d.properties.get("parent");
		if (parentName != null) {
			parentNameFromMap = parentName;
			((GameEntity) LevelManager.namedEntities.get(parentName)).addChild(this);
		}

		// Both the boolean fields and the bitmask flags are set so the button collider ignores
		// enemy bullets, enemies, bullets and the player.
		collider.ignoresEnemyBullets = true;
		collider.ignoresEnemy = true;
		collider.ignoresBullets = true;
		collider.ignoresPlayer = true;

		collider.collisionFlags = collider.collisionFlags | Collider2.FLAG_IGNORE_ENEMY_BULLETS;
		collider.collisionFlags = collider.collisionFlags | Collider2.FLAG_IGNORE_ENEMY;
		collider.collisionFlags = collider.collisionFlags | Collider2.FLAG_IGNORE_BULLETS;
		collider.collisionFlags = collider.collisionFlags | Collider2.FLAG_IGNORE_PLAYER;
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		// The texts start hidden here, then setTextVisibility reveals one of them: onText when
		// currentBitmap is normalBitmap, which includes both being null.
		if (properties.containsKey("onText")) {
			onText = (TextEntity) LevelManager.namedEntities.get((String) properties.get("onText"));
			if (onText != null)
				onText.setHiddenWithParent(true);
		}
		if (properties.containsKey("offText")) {
			offText = (TextEntity) LevelManager.namedEntities.get((String) properties.get("offText"));
			if (offText != null)
				offText.setHiddenWithParent(true);
		}
		if (properties.containsKey("attachedEntity")) {
			attachedEntity = (GameEntity) LevelManager.namedEntities.get((String) properties.get("attachedEntity"));
		}
		setTextVisibility(currentBitmap == normalBitmap);
		cinematicEvents = parseActions((String) properties.get("cinematicEvent"));
		cinematicEndEvents = parseActions((String) properties.get("cinematicEnd"));
		// "steamCinematicEnd" replaces any list parsed from "cinematicEnd".
		if (properties.containsKey("steamCinematicEnd")) {
			cinematicEndEvents = parseActions((String) properties.get("steamCinematicEnd"));
		}
		priorityCinematicEnd = (String) properties.get("priorityCinematicEnd");
		if (entityMapInfo.properties.containsKey("lockImage")) {
			lockImage = (ContainerEntity) LevelManager.namedEntities
					.get((String) entityMapInfo.properties.get("lockImage"));
			// The lock image is adopted as a child only when it has no parent yet.
			if (lockImage != null && lockImage.parent == null) {
				lockImage.setParentInvalid();
				addChild(lockImage);
			}
		}
		if (entityMapInfo.properties.containsKey("noClickLock")) {
			noClickLock = (ContainerEntity) LevelManager.namedEntities
					.get((String) entityMapInfo.properties.get("noClickLock"));
			if (noClickLock != null)
				noClickLock.setVisible(false);
		}
		if (entityMapInfo.properties.containsKey("noClickMsg")) {
			unavailableText = "Not Available";
			noClickMessage = (String) entityMapInfo.properties.get("noClickMsg");
		}
		// The collider properties can also request sound 156 via "isBackKey".
		if (collider != null && collider.properties.containsKey("isBackKey")) {
			soundId = 156;
		}
		if (showLockConditions != null) {
			for (int i = 0; i < showLockConditions.length; i++) {
				locked = StoreUtils.checkCondition(this, showLockConditions[i]);
				if (lockImage != null) {
					lockImage.setVisible(locked);
				}
			}
			// The same lock evaluation as updateContent; returning here skips the checkLock branch
			// whenever show-lock conditions exist.
			return;
		}
		if (lockImage != null) {
			lockImage.hide = true;
			if (checkLockKey != null) {
				if (ShopManager.isItemInShop(checkLockKey))
					lockImage.hide = true;
				else
					lockImage.hide = false;
			}
		}
	}

	public void reloadState() {
		// Clears the lock and hides the no-click lock before re-reading the sound and the count
		// condition.
		locked = false;
		if (noClickLock != null) {
			noClickLock.setVisible(false);
		}

		// reload sound
		try {
			soundId = Integer.parseInt((String) entityMapInfo.properties.getOrDefault("soundToPlay", "157"));
			if (entityMapInfo.properties.containsKey("isBackKey")) {
				soundId = 156;
			}
		} catch (Exception e) {
			// Parse errors are swallowed, and printed only when debug logging is on.
			if (GameConfigManager.debugLogging)
				e.printStackTrace();
		}
		// check for checkcount
		if (entityMapInfo.properties.containsKey("checkCount")
				&& (com.taltavik.newgameproject.LevelManager.currentMode == null
				|| com.taltavik.newgameproject.LevelManager.currentMode.modeId == 1001)) {
			locked = StoreUtils.checkCondition(this, "checkCount|"
					+ (String) entityMapInfo.properties.get("checkCount"));
			if (noClickLock != null) {
				noClickLock.setVisible(locked);
			}
		}

	}

}
