/*
 * Implements a level-select button that is drawn and hit-tested through a Spine animation. The
 * constructor builds the animator on the action animation and parses settings from the label;
 * onCreatedAllObjects then parses the click and completion action lists. A release while the
 * action animation plays runs onClickActions and plays the click animation once. When an animation
 * completes, the button returns to the action animation and runs steamActions. Hidden, locked or
 * no-click-locked buttons ignore releases, and a weapon-power prompt can replace the release with
 * a dialog.
 */
package app.store;

import app.action.ViewAction;
import app.core.PlatformService;
import app.dialog.DialogView;
import app.entities.SpineEntity;
import app.entities.SpineLoader;
import app.gameobjects.Wallet;
import app.mission.StoreUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameEvents;

public class LevelButton
		extends ButtonEntity
{

	/**
	 * Does all drawing and hit testing through its boneFollower, and shares this button's position
	 * object.
	 */
	public SpineEntity animator;
	public int actionState = GameConstants.ButtonAnimations.ACTION;
	public int selectState = GameConstants.ButtonAnimations.SELECT;
	public int idleState = GameConstants.ButtonAnimations.IDLE;
	public int clickState = GameConstants.ButtonAnimations.CLICK;
	/**
	 * The animator's x scale recorded by setLooping(true); setTime multiplies it.
	 */
	public float baseScale;

	public LevelButton(SpineLoader loader, MapObjectData mapData, int type, int ID) {
		super(mapData, type, ID);
		initAnimation(loader, mapData);
		parseSettings();
	}

	@Override
	public void paintContent(PolygonSpriteBatch pbatch, Vector22 cameraPos) {
		super.paintContent(pbatch, cameraPos);

		animator.paint(pbatch, cameraPos);
		if (animator.boneFollower != null)
			animator.boneFollower.draw(pbatch, cameraPos);
	}

	@Override
	public void syncPosition() {
		// Assigns the same Vector22 object, so later in-place moves of position carry over to the
		// animator.
		animator.position = position;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Only a bone follower hit on "boundingBox" (case-insensitive) counts; unlike the base
		// method, hide and the collider are not consulted.
		if (animator.boneFollower.hitTest(x, y).equalsIgnoreCase("boundingBox"))
			return true;
		return false;
	}

	@Override
	public void onPressed(int pointerID, int x, int y) {

	}

	@Override
	public void onHeld(int pointerID, int x, int y) {
	}

	/**
	 * Same effect as a successful release, but without the sound.
	 */
	public void onClicked() {
		runActions(onClickActions);

		playAnimation(clickState, 1);
	}

	@Override
	public void onReleased(int pointerID, int x, int y) {
		// Checks run in order: hidden or no-click-locked buttons return silently, and locked ones
		// show lockReason if set and play sound 152.
		if (hide || (noClickLocked))
			return;
		if (locked) {
			if (lockReason != null)
			{
				PlatformService.showOkMessage(lockTitle, lockReason);
			}
			GameEvents.playSoundSimple(152, false);
			return;
		}
		// The prompt appears only outside mode 1002, when the ask message contains "Your weapon
		// power" and some gun is depleted. Mode 1008 gets a fixed text with only UPGRADE; other
		// modes get the ask message with UPGRADE and START.
		if (LevelManager.currentMode.modeId != 1002
				&& askMessage != null
				&& askMessage.contains("Your weapon power")
				&& Level.isAnyGunDepleted()) {
			if (LevelManager.currentMode.modeId == 1008)
			{
				PlatformService.showDialogWithCheckboxes(
						2010, askTitle,
						"If your weapon power is too low this mission might get too difficult to clear.",
						new String[]{"UPGRADE"}, new String[]{name}, new boolean[]{true});
			} else {
				PlatformService.showDialogWithCheckboxes(
						2010,
						askTitle, askMessage,
						new String[]{"UPGRADE", "START"}, new String[]{name}, new boolean[]{true, false});
			}
			// Expects the dialog just shown to be the first entity of the current canvas.
			DialogView dialogView = (DialogView) GameManager.currentCanvas.getEntities().get(0);
			dialogView.persistent = true;
			return;

		}
		else if (animator.animation.currentAnimation == actionState)
		{

			// Runs only while the action animation is current, so releases during the click
			// animation are ignored.
			GameEvents.playSoundSimple(157, false);
			runActions(onClickActions);
			playAnimation(clickState, 1);
		}
	}

	@Override
	public void animationStateComplete(int trackIndex) {
		// Runs after any completed animation, including the click, and replays the action
		// animation with loop count -1 before running steamActions.
		playAnimation(actionState, -1);
		runActions(steamActions);
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect camera) {
		return true;
	}

	@Override
	public void onReset() {
	}

	@Override
	public float getSpeed() {
		// Falls back to the bone follower height when the animation reports 0; getTime does the
		// same for width.
		float height = animator.animation.getHeight();
		if (height == 0)
			height = animator.boneFollower.getHeight();
		return height;
	}

	@Override
	public float getTutorialHeightOffset() {
		return animator.boneFollower.getHeight() * 0.3f;
	}

	@Override
	public float getTutorialWidthOffset() {
		return animator.boneFollower.getWidth() * 0.3f;
	}

	@Override
	public float getTime() {
		// The two named level-select images report 60% of the width, e.g. 300 becomes 180.
		if (!name.equals("levelSelectGUI_mercenary.png") && !name.equals("levelSelectGUI_saviour.png")) {
			float width = animator.animation.getWidth();
			if (width == 0)
				width = animator.boneFollower.getWidth();
			return width;
		} else
		{
			float width = animator.animation.getWidth();
			if (width == 0)
				width = animator.boneFollower.getWidth() * 0.6f;
			else
				width = width * 0.6f;
			return width;
		}
	}

	public final void initAnimation(SpineLoader loader, MapObjectData mapData) {
		String animString = "animToSet";
		mapData.name.contains("saviour.png");

		// The action state's cached string is written into the shared map data under "animToSet"
		// before the SpineEntity reads it.
		mapData.properties.put(animString, PlatformService.getCachedString(actionState));
		mapData.name = mapData.name;
		animator = new SpineEntity(loader, mapData);

		animator.animation.renderer.setOwner(this);
		if (mapData.properties.containsKey("askUser")) {
			// "askUser" must hold at least "title|message"; a value without a pipe makes index 1
			// throw.
			askTitle = GeometryUtils.splitByRegex((String) mapData.properties.get("askUser"), "\\|")[0];
			askMessage = GeometryUtils.splitByRegex((String) mapData.properties.get("askUser"), "\\|")[1];
		}

	}

	@Override
	public void setTime(float time) {
		// Example: time 1.1 with baseScale 0.8 scales the animator to 0.88.
		animator.setScale(time * this.baseScale);
	}

	@Override
	public void setLooping(boolean loop) {
		if (loop)
			baseScale = animator.getScaleX();
		else
			animator.setScale(baseScale);
	}

	public void playAnimation(int state, int loops) {
		animator.animation.setAnimation(state, false, loops);
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
		if (properties.containsKey("steamActions")) {
			// "steamActions" takes precedence; otherwise the plain "actions" list runs on
			// animation completion.
			steamActions = super.parseActions((String) properties.get("steamActions"));
		} else {
			steamActions = super.parseActions((String) properties.get("actions"));
		}

		onClickActions = super.parseActions((String) properties.get("onClickActions"));
	}

	@Override
	public void _deallocateClass() {
		// Uses its own guard, separate from the base deallocated flag, so the animator and action
		// lists are released once before the superclass teardown.
		if (deallocating)
			return;
		deallocating = true;
		if (animator != null)
			animator._deallocateClass();
		animator = null;
		steamActions = null;
		onClickActions = null;
		super._deallocateClass();
		deallocating = false;
	}

	public ViewAction[] steamActions;
	public ViewAction[] onClickActions;
	public String askTitle, askMessage;
	public boolean deallocating = false;

	public void parseSettings() {
		if (label == null)
			return;
		// Splits the label as "id|count|currency", e.g. "item|3|gold" gives dataName "item",
		// countdown 3 and accessLevel from Wallet.getCurrencyType("gold"). A part containing
		// "current" uses the store's selected id or index instead, and a third part with "current"
		// leaves accessLevel unchanged.
		String[] settings = GeometryUtils.splitByRegex(label, "\\|");
		if (settings[0].contains("current"))
			dataName = StoreUtils.getSelectedId();
		else
			dataName = settings[0];
		if (settings.length > 1) {
			if (settings[1].contains("current"))
				countdown = StoreUtils.getSelectedIndex();
			else
				countdown = Integer.parseInt(settings[1]);
		}
		if (settings.length > 2) {
			if (!settings[2].contains("current"))
				accessLevel = Wallet.getCurrencyType(settings[2]);
		}
	}

	@Override
	public boolean shouldUpdateObject(Rect camera) {
		return true;
	}

	@Override
	public float getVolume() {
		// The two named level-select images report their x position shifted by 40.
		if (name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png")) {
			return super.getVolume() + 40;
		} else {
			return super.getVolume();
		}
	}
}
