/*
 * Runs a map-placed trigger that opens an air-strike scene when its chosen route fires: player
 * entry, a switch event, a cinematic event or player collision. Most routes work the same way.
 * They compute `activated` from a type check plus canActivate, which needs the delay timer idle
 * and the count below its maximum, and then call tryActivate. tryActivate moves the trigger and
 * the scene to the camera, shows the scene, hands both to DroneOverlay, opens the shop screen and
 * counts the activation. The count is kept in this instance, in a static per-session map or in
 * preferences. Completion of the closing animation ends the activation and can retire the trigger.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.entities.ContainerEntity;
import app.screens.DroneOverlay;
import app.menu.HelpScreen;
import camera.CameraController;
import cinematic.Cinematic;
import app.core.ObjectMap;
import app.core.GamePrefs;
import app.menu.GameplayView;
import app.gameobjects.PlayerCharacter;

public class AirStrikeActivator extends com.taltavik.gamemanager.AnimatedGameObject {
    /**
     * Set by setActivationType: 1 switch, 2 cinematic, 3 collision (also any unrecognised string),
     * 4 player.
     */
    public int activationType; // How the tutorial gets triggered
    /**
     * Set by setActivationCountType: 10 level, 20 session, 30 lifetime; incrementActivationCount
     * writes to preferences for any code other than 10 or 20.
     */
    public int countType;        // Scope over which activations are counted
    public int activationCount;      // How many times this tutorial has played in its scope
    public int maxActivationCount;   // Maximum allowed plays before the tutorial retires
    public boolean activated;        // Marks the tutorial as currently playing
    public CountdownTimer delayTimer; // Suppresses re-triggering while the delay timer runs
    public ContainerEntity owner;     // Optional container owner referenced by map data
    public AirStrikeScene sceneObject; // Per-instance visual object spawned by this trigger
    public String sceneName;         // Scene key for the tutorial content
    /**
     * Bone on the switch skeleton whose world position centres the scene label drawn by
     * paintIndicator.
     */
    public com.esotericsoftware.spine.Bone headingBone;
    public String sceneKey;
    /**
     * Label width at draw scale, used to centre the label horizontally.
     */
    public float spriteWidth;
    public int scale;
    public boolean disposed = false;

    // Stores how many times each scene has been activated during the current app session
    public static ObjectMap sessionActivationCounts = new ObjectMap();

    /**
     * Assets are loaded before initialize because it builds the SpineAnimation from
     * AnimationIds.switchAnim and readParameters measures text with whiteFont.
     */
    public AirStrikeActivator(MapObjectData entityMapInfo) {
        super(429, entityMapInfo);
        AnimationIds.loadTutorialPanel();
        // initialize builds the trigger on the switch skeleton (its lever animations and "switch" collider)
        AnimationIds.loadSwitch();
        AnimationIds.loadWhiteFont();
        initialize();
    }

    /**
     * Attribute defaults are activationType "collision", activationMaxCount "1", sceneName
     * "airStrike", activationCountType "level" and delayTime "0". As an example, a text width of
     * 40 at scale 2 gives spriteWidth 80.
     */
    private void readParameters() {
        setActivationType(((String) entityMapInfo.attributes.getOrDefault("activationType", "collision")).toLowerCase());
        maxActivationCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("activationMaxCount", "1"));
        sceneName = (String) entityMapInfo.attributes.getOrDefault("sceneName", "airStrike");
        // sceneName must already be assigned, because the session and lifetime lookups are keyed
        // on it.
        setActivationCountType(((String) entityMapInfo.attributes.getOrDefault("activationCountType", "level")).toLowerCase());
        sceneKey = HelpScreen.toDisplayLabel(sceneName);
        scale = 2;
        spriteWidth = AnimationIds.whiteFont.getTextWidth(sceneKey) * scale;
        // Needs the skeleton already built; initialize creates the animation before calling this.
        headingBone = ((SpineAnimation) animation).renderer.skeleton.findBone("headingBone");
        float delayTime = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("delayTime", "0"));
        delayTimer = new CountdownTimer(delayTime);
    }

    /**
     * Clears all session counts, so "session" scope starts again from zero after this call.
     */
    public static void _initStatic() {
        sessionActivationCounts = new ObjectMap();
    }

    /**
     * With the default maximum of 1, a single activation is enough to retire the trigger.
     */
    public boolean hasReachedMaxActivations() {
        return activationCount >= maxActivationCount;
    }

    public final boolean canActivate() {
        return !delayTimer.isRunning() && !hasReachedMaxActivations();
    }

    /**
     * The scene gets a drawOrder one above the trigger's own.
     */
    public final void createSceneObject() {
        sceneObject = new AirStrikeScene(entityMapInfo);
        sceneObject.drawOrder = drawOrder + 1;
    }

    /** Hides the tutorial trigger (its ride is lost). */
    public void hide() {
        hide = true;
    }

    /**
     * Requires sceneObject to be non-null, so it cannot be called after _deallocateClass has
     * cleared it.
     */
    public boolean isSceneFinished() {
        return sceneObject.isFinished();
    }

    /**
     * Converts the bone's world position to screen space and centres the label on it. For example,
     * bone x 500, camera x 300 and spriteWidth 80 give spritex 160.
     */
    public final void paintIndicator(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
        float spritex = headingBone.getWorldX() - cameraDrawPos.x - spriteWidth / 2F;
        float spritey = headingBone.getWorldY() - cameraDrawPos.y - AnimationIds.whiteFont.getLineHeight() / 2;

        AnimationIds.whiteFont.drawTinted(sceneKey,spriteBatch,spritex,spritey,0,255,255,255,scale);
    }

    /**
     * Adds one in every scope. Session scope stores the new value in the static map under
     * sceneName. Lifetime scope writes it to preferences as a string, which setActivationCountType
     * parses back.
     */
    public final void incrementActivationCount() {
        switch (countType){
            case 10:
                activationCount++;
                break;
            case 20:
                sessionActivationCounts.put(sceneName, ++activationCount);
                break;
            default:
                GamePrefs.putString("AG2_TutorialActivationCount_" + sceneName, "" + ++activationCount);
        }
    }

    public final void setActivationCountType(String activationCountType) {
        // Lifetime counts persist in preferences, session counts in a static map;
        // level counts live only in this instance.
        switch (activationCountType) {
            case "session":
                this.countType = 20;
                // A scene with no session entry starts at 0.
                activationCount = (int) sessionActivationCounts.getOrDefault(sceneName, 0);
                break;
            case "lifetime":
                this.countType = 30;
                activationCount = Integer.parseInt(GamePrefs.getString("AG2_TutorialActivationCount_" + sceneName, "0"));
                break;
            default:
                this.countType = 10;
                break;
        }
    }

    public final void setActivationType(String activationType) {
        // Unknown values fall back to collision.
        switch (activationType) {
            case "player":
                this.activationType = 4;
                break;
            case "switch":
                this.activationType = 1;
                break;
            case "cinematic":
                this.activationType = 2;
                break;
            default:
                this.activationType = 3;
        }
    }

    /**
     * The disposed flag blocks re-entry while the owner, timer and scene are released; the owner
     * container is torn down together with this trigger.
     */
    @Override
    public void _deallocateClass() {
        if (disposed) return;
        disposed = true;
        if (owner != null) owner._deallocateClass();
        owner = null;
        if (delayTimer != null) delayTimer.clearFlag();
        delayTimer = null;
        if (sceneObject != null)sceneObject._deallocateClass();
        sceneObject = null;
        headingBone = null;
        super._deallocateClass();
        // The flag is reset afterwards, so it guards only against recursion during this teardown,
        // not against later calls.
        disposed = false;
    }

    /**
     * Every activation route calls this; it does nothing unless the caller has just set activated
     * to true.
     */
    public final void tryActivate() {
        if (!activated) return;

        // Keep the scene object aligned to the current camera before showing it.
        this.position.set(CameraController.getPositionX(), CameraController.getPositionY());
        sceneObject.position.set(position.x, position.y);
        sceneObject.active = true;
        // The lever plays once; animationStateComplete then switches it to the on-idle animation.
        animation.setAnimation(GameConstants.leverActivateAnim, false, 1);
        // AirStrikeScene reads DroneOverlay.droneEffect on dismissal to decide whether it should
        // be removed.
        DroneOverlay.droneEffect = this;
        DroneOverlay.droneSkeleton = sceneObject;
        // The shop screen stays open until a non-lever animation completes, at which point
        // animationStateComplete sets the screen to null.
        GameplayView.setScreen(GameplayView.shopScreen);

        incrementActivationCount();
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // Any other completed state, such as the deactivate animation started in update, ends the
        // activation. For example, with max 1 and count 1 the trigger is removed.
        if (stateIndex == GameConstants.leverActivateAnim) {
            animation.setAnimation(GameConstants.leverOnIdleAnim, false, -1);
        } else {
            setRemove(hasReachedMaxActivations());
            activated = false;
            GameplayView.setScreen(null);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A rect of type 1001 never counts as containing this object; other rects use the base
        // test.
        if (rect.type == 1001) return false;
        return super.areObjectBoundsInsideRect(rect);
    }

    public void activateOnPlayerEntry() {
        if (activated) return;
        // Only player-type triggers activate here; for the other types activated stays false and
        // tryActivate returns at once.
        activated = (activationType == 4) && canActivate();
        tryActivate();
    }

    /**
     * Unlike the other routes, this ignores activationType and checks only the delay timer and the
     * count.
     */
    public void checkActivation() {
        if(isSceneFinished()) return;
        if (activated) return;
        if (!canActivate()) return;

        activated = true;
        tryActivate();
    }

    @Override
    public void deallocate() {
        _deallocateClass();
    }

    @Override
    public void animationEvent(int eventIndex, float time, String stringValue) {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * The order matters: the animation and collider come first, readParameters needs the skeleton,
     * and the scene object is created last.
     */
    public void initialize() {
        this.animation = new SpineAnimation(this, AnimationIds.switchAnim);
        this.collision = new BoundedCollider(this);
        this.collision.setAnimationName("switch");
        this.collision.boundedCollider.setScale(getScaleX());

        readParameters();

        // Prime transform and collision data before the first update.
        this.animation.updatePosition();
        this.collision.updateBounds();
        updateObjectBounds();
        // the box takes the trigger's edges, known only now; update keeps it only once activated
        this.collision.updateBounds();

        createSceneObject();
    }

    @Override
    public void onAwake() {
        // While awake, this trigger is registered as the gameplay HUD; onSleep clears it.
        GameplayView.getInstance().hud = this;
    }

    @Override
    public void onSleep() {
        super.onSleep();
        GameplayView.getInstance().hud = null;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCinematicEvent(String eventType, String[] eventArgs, Cinematic cinematicEvent) {
        if (eventType.equalsIgnoreCase("activate")) {
            if (activated) return;
            // Requires eventArgs to hold at least two entries; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            activated = (activationType == 2) && canActivate() && eventArgs[1].equals("1");
            tryActivate();
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject ob) {
       if (isSceneFinished()) return false;
        if (activated) return false;
        if (isSceneFinished()) return false;
        // Only the player's ID passing the world collision test can activate; the method returns
        // false in every case.
        activated = (activationType == 3) && canActivate() && ob.ID == PlayerCharacter.PLAYER_ID && GameplayView.gameWorld.collidesWithPlayer(ob);
        tryActivate();
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        String belongsTo = (String) entityMapInfo.attributes.getOrDefault("belongsTo", "");
        // The lookup runs after all objects exist, so the owner named by belongsTo has already
        // been registered.
        owner = (ContainerEntity) LevelManager.namedEntities.get(belongsTo);
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch, String switchEvent, float intValue) {
        if (switchEvent.equalsIgnoreCase("activate")) {
            if(isSceneFinished()) return;
            if (activated) return;
            // Only a switch value of exactly 1 activates.
            activated = (activationType == 1) && canActivate() && intValue == 1;
            tryActivate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
        if(isSceneFinished()) return;
        // Draws only while activated, with the label painted over the skeleton.
        if (!activated) return;
        SpineSkeleton.drawWithLayer(spriteBatch, ((SpineAnimation) this.animation).renderer.skeleton, cameraDrawPos);
        paintIndicator(spriteBatch, cameraDrawPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
        this.collision.draw(spriteBatch, cameraDrawPos);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Keeps updating while activated, even outside the update rect.
        return activated || super.shouldUpdateObject(rect);
    }

    @Override
    public void update() {
        // Before activation, only the delay timer advances.
        if (!activated) {
            if (delayTimer.advance(deltaTime)) {
                delayTimer.stop();
            }
            return;
        }

        // The scene's active flag is cleared by its event 12. The timer check stops this branch
        // from repeating, because restart leaves the timer running.
        if (sceneObject != null && !sceneObject.active && !delayTimer.isRunning()) {
            // Scene dismissed: play the closing animation and restart the delay.
            animation.setAnimation(GameConstants.leverDeactivateAnim, false, 1);
            delayTimer.restart();
        }

        ((SpineAnimation) this.animation).renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        this.animation.updatePosition();
        this.collision.updateBounds();
    }
}
