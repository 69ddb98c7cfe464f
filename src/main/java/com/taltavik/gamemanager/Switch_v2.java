/*
 * A level switch that tracks an on/off state and, on each change, pushes per-actor attribute
 * values to the entities it names. The constructor only stores map data. onCreate (through
 * resetState) parses the properties and builds the animation and collider. onCreatedAllObjects
 * then resolves actor names, which must wait until every named entity exists, and builds the
 * shuffle bag used in random mode. State changes can come from contacts, player or button events,
 * timers, damage, cinematics, switch events from other switches, and an AND/OR gate over source
 * switches evaluated in update. isActive, wasTriggered, isColliding and activationCount are shared
 * by all these paths.
 */
package com.taltavik.gamemanager;

import collision.BoundedCollider;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.SwitchTrigger;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.debug.DebugManager;
import app.debug.GameLog;
import app.gameobjects.PlayerCharacter;

public class Switch_v2 extends AnimatedGameObject {

    /**
     * NA skips the gate in update. AND or OR is set only by linkBelongsTo, when the properties
     * hold a "logicCondition" key.
     */
    public logicConditions logicCondition = logicConditions.NA;

    public enum logicConditions {
        AND, OR, NA;

        logicConditions() {
        }

        /**
         * Builds a new array on each call, holding the three values in declaration order.
         */
        public static logicConditions[] all() {
            return (new logicConditions[]{AND, OR, NA});
        }
    }

    /**
     * Holds one entry per "|"-separated item of the actorAttributes property: target name,
     * attribute, and off/on values or texts. It is rebuilt on every resetState.
     */
    public TextAttribute[] actors;
    /**
     * Set by each random activation. In random mode deactivateActors sends the off value only to
     * this index, so it stays 0 until the first random pick.
     */
    public int selectedIndex;
    public boolean isRandom;
    /**
     * ANIMATION_NONE switches get a polygon collider, no Spine animation and no gravity.
     */
    public int animationType;

    // Animation types
    private static final int ANIMATION_LIGHT = 1;
    private static final int ANIMATION_NONE = 2;
    private static final int ANIMATION_LEVER = 3;

    // Define activation types
    public int activationType;
    public static final int ACTIVATION_COLLISION = 1;
    public static final int ACTIVATION_PLAYER = 2;
    public static final int ACTIVATION_BASKET = 3;
    public static final int ACTIVATION_AND_GATE = 6;
    public static final int ACTIVATION_AUTOMATIC = 7;
    public static final int ACTIVATION_BUTTON = 8;
    private static final int ACTIVATION_COLLISION_STAY = 9;
    private static final int ACTIVATION_TIMER = 10;

    // Define deactivation types
    public static final int DEACTIVATION_COLLISION_EXIT = 4;
    public static final int DEACTIVATION_PLAYER_ACTION = 2;
    public static final int DEACTIVATION_TIMER = 3;
    public static final int DEACTIVATION_NEVER = 5;
    public static final int DEACTIVATION_AND_GATE = 6;
    public static final int DEACTIVATION_AUTOMATIC = 7;
    public static final int DEACTIVATION_BUTTON = 8;
    private static final int DEACTIVATION_COLLISION_ENTER = 1;

    public int deactivationType;

    /**
     * Created only for the "timer" activation type or a "timerSec" switch event. It is advanced
     * only while the switch is in view.
     */
    public CountdownTimer activationTimer;
    public CountdownTimer deactivationTimer; // Timer for delayed deactivation

    public boolean isActive;


    public GameEntity linkedEntity;

    public String collisionTargetName;

    /**
     * isColliding reflects contact seen since the last update. wasTriggered latches on the first
     * contact, so activateByState runs once per contact, and handleCollisionExit clears it.
     */
    public boolean isColliding;
    public boolean wasTriggered;
    public int activationCount;
    /**
     * -1 means unlimited. Otherwise activate does nothing once activationCount reaches this value.
     */
    public int maxActivations;

    /**
     * Captured by the constructor. resetState restores position from them only when the parent's
     * ID is -1.
     */
    public float startX, startY;
    public float startAngle;
    public boolean ignoreCollisions;
    public ObjectMap properties;
    public float[] polygonPoints;

    public boolean skipAnimationEvent;
    public boolean activatedByEnemies;

    public boolean applyGravity;
    public ObjectList logicSources;
    /**
     * Blocks a nested _deallocateClass call while a deallocation is in progress.
     */
    public boolean isDeallocated = false;

    // Picks actor indices in random order when isRandom is set
    public ShuffleBag randomPicker;
    public boolean isDisabled = false;


    /**
     * Stores the position, the third rotation component as start angle, the attributes and the
     * bounds polygon. No property is parsed until onCreate.
     */
    public Switch_v2(MapObjectData mapData) {
        super(9992, mapData);

        float[] pos = mapData.position;
        setStartValues(pos[0], pos[1], mapData.rotation[2], mapData.attributes, mapData.bounds);

    }

    /**
     * Adds 0.5 to velocity.y on each call, not scaled by deltaTime, and caps it at 8. Then it
     * moves by velocity times deltaTime, with y growing downward. Starting from rest, the cap is
     * reached after 16 calls.
     */
    private void applyFallVelocity() {
        if (isOnGround) return;
        velocity.y = velocity.y + 0.5f;
        float maxFallSpeed = 8f;
        if (velocity.y > maxFallSpeed) {
            velocity.y = maxFallSpeed;
        }
        position.y += velocity.y * deltaTime;
    }

    /**
     * The order matters. parseActivationTypes sets animationType, maxHP and activatedByEnemies,
     * and initCollision reads all three to choose the animation and the collider name.
     */
    private void resetState() {
        ID = 9992;
        if (parent.ID == -1) position = new Vector22(startX, startY);
        velocity = new Vector22();
        wasTriggered = false;
        isColliding = false;
        isOnGround = false;

        parseActorAttributes(properties);
        parseActivationTypes(properties, startAngle);
        initCollision(properties, polygonPoints);
        gameObject = this;
    }

    /**
     * Unresolved actor names are logged and stored as null, and the send methods skip null
     * entities. The final deactivateActors(true) pushes off values to every actor except
     * WaveManagers. Setting skipAnimationEvent afterwards makes the next playSwitchSound call
     * return silently and clear the flag.
     */
    public final void linkActors() {
        for (int i = 0; i < actors.length; i++) {
            String name = actors[i].getName();
            GameEntity entity = findActor(name);
            if (entity == null) {
                GameLog.logMessage(this.name + " could not find actor: " + name);
            }
            actors[i].setEntity(entity);
        }
        String belongsToValue = (String) properties.get("belongsTo");
        if (belongsToValue != null) linkBelongsTo(belongsToValue);
        if (properties.containsKey("checkCollisionWith")) {
            collisionTargetName = (String) properties.get("checkCollisionWith");
            // The named entity becomes the contact source checked each update. Switches without
            // one rely on direct collisions or external events.
            linkedEntity = (GameEntity) LevelManager.namedEntities.get(collisionTargetName);

        }
        deactivateActors(true);
        skipAnimationEvent = true;


    }

    /**
     * tintColor must parse to at least four floats (RGBA). Without it the tint is opaque white.
     * The method needs animation to be non-null, which holds because only the animated branch of
     * initCollision calls it.
     */
    public final void applyTint(ObjectMap properties) {
        float[] colors = {1.0F, 1.0F, 1.0F, 1.0f};
        if (properties != null && properties.get("tintColor") != null) {
            colors = GeometryUtils.parseFloatVector((String) properties.get("tintColor"));
        }
        tintColor = new Color(colors[0], colors[1], colors[2], colors[3]);
        animation.renderer.skeleton.setColor(tintColor);
    }

    /**
     * Restarts the timer whenever it is idle and the switch is off, so a timer switch re-arms
     * after each deactivation. When tick reports expiry, the timer is stopped before activate
     * runs.
     */
    public final void updateActivationTimer() {
        if (activationTimer == null) return;
        if (!activationTimer.isRunning() && !isActive) activationTimer.restart();
        if (activationTimer.tick()) {
            activationTimer.stop();
            activate();
        }
    }

    public void updateCollision() {
        collision.updateBounds();
    }

    /**
     * Advanced by deltaTime only while running. activate restarts it, so each activation pushes
     * the deactivation back to a full duration.
     */
    public final void updateDeactivationTimer() {
        if (deactivationTimer != null && deactivationTimer.isRunning()) {
            if (deactivationTimer.advance(deltaTime)) {
                deactivationTimer.stop();
                deactivate(); // Deactivate when timer completes
            }
        }
    }

    /**
     * Calling this while already active still counts, replays the animation and resends the on
     * values. With maxActivations 2, the third call does nothing. isDisabled blocks it entirely.
     */
    public void activate() {
        if (isDisabled) return;
        if (maxActivations == -1 || activationCount < maxActivations) {
            if (name.equals("Switch.010")) DebugManager.log("asdadas");
            if (name.equals( "Switch.013")) {
                DebugManager.log("asdadas2");
            }
            if (name.equals( "Switch.011")) {
                DebugManager.log("asdadas1");
            }
            if (name.equals( "Switch.016")) {
                DebugManager.log("asdadas2");
            }
            if (name.equals("Switch.006")) {
                DebugManager.log("asdadas2");
            }

            activationCount++;
            if (animation != null) {
                playActivateAnimation();
            }
            // Restarting here ties the delayed deactivation to the most recent activation.
            if (deactivationTimer != null) deactivationTimer.restart();

            if (!isRandom) {
                for (int i = 0; i < actors.length; i++) {
                    sendActivateEvent(actors[i]);
                }
            } else {
                // The index comes from the bag built in onCreatedAllObjects, so random activation
                // requires that method to have run first.
                selectedIndex = (Integer) randomPicker.next();
                sendActivateEvent(actors[selectedIndex]);
            }
            isActive = true;
        }
    }

    /**
     * Runs before update recomputes isColliding, so it sees the previous frame's contact. While
     * contact lasts it activates every frame, and only maxActivations limits the count.
     */
    public final void activateOnCollisionStay() {
        if (activationType == ACTIVATION_COLLISION_STAY && isColliding && !ignoreCollisions) {
            activate();
        }
    }

    /**
     * linkedEntity must be non-null; update checks this. Its collision list is cleared before
     * testing it against this switch's collider.
     */
    public final void checkLinkedCollision() {
        linkedEntity.clearCollisions();

        if (linkedEntity.isCollisionWith(collision)) {
            onTriggered();
        } else {
            isColliding = false;
        }
    }

    /**
     * Fires once per contact end. wasTriggered is cleared even when ignoreCollisions suppresses
     * the deactivation, so the next contact counts as new.
     */
    public final void handleCollisionExit() {
        if (wasTriggered && !isColliding) {
            if (!ignoreCollisions) {
                deactivateOnCollisionExit();
            }
            wasTriggered = false;
        }
    }

    /**
     * With a logicCondition property, belongsTo is a comma list of switch names feeding the gate.
     * Each name is looked up exactly as split, so entries must not carry spaces. Otherwise it
     * names a single entity, and one with ID 113 becomes this switch's basket trigger.
     */
    public final void linkBelongsTo(String belongsToValue) {
        if (properties.containsKey("logicCondition")) {
            String[] items = belongsToValue.split(",");
            logicSources = new ObjectList();
            for (int i = 0; i < items.length; i++) {
                LevelManager.getInstance();
                logicSources.add((Switch_v2) LevelManager.namedEntities.get(items[i]));
            }
            logicCondition = parseLogicCondition(((String) properties.get("logicCondition")).toLowerCase());


        } else {
            GameEntity entity = (GameEntity) LevelManager.namedEntities.get(belongsToValue);
            if (entity != null && entity.ID == 113) {
                applyPosition((SwitchTrigger) entity);
                activationType = ACTIVATION_BASKET;
            }
        }

    }


    /**
     * Actor entries whose attribute is positionX or positionY supply the trigger's pivot from
     * their on values, with Y negated. An on value of 40 gives pivot.y = -40.
     */
    public final void applyPosition(SwitchTrigger trigger) {
        trigger.switchObject = this;
        for (int k = 0; k < actors.length; k++) {
            if (actors[k].getAttribute().equalsIgnoreCase("positionX")) {
                trigger.pivot.x = actors[k].getOnValue();
            }
            if (actors[k].getAttribute().equalsIgnoreCase("positionY")) {
                trigger.pivot.y = -actors[k].getOnValue();
            }
        }
    }

    public void deactivate() {
        deactivateActors(false);
    }

    /**
     * skipAll keeps WaveManagers from receiving off values, which linkActors relies on during
     * setup. HP-based switches get their HP restored, so damage can activate them again.
     */
    public void deactivateActors(boolean skipAll) {
        if (isDisabled) return;

        DebugManager.log("Switch Dectivate: "+this);
        if (animation != null) {
            playDeactivateAnimation();
        }

        if (!isRandom) {
            for (int i = 0; i < actors.length; i++) {
                sendDeactivateEvent(actors[i], skipAll);
            }
        } else {
            sendDeactivateEvent(actors[selectedIndex], skipAll);
        }

        if (maxHP != 0) {
            currentHP = maxHP;
        }
        isActive = false;
    }

    @Override
    public void _deallocateClass() {


        // The flag is set only for the duration of the teardown and reset at the end, so a later
        // call deallocates again. The linked contact entity is deallocated along with this switch.
        if (isDeallocated) return;
        isDeallocated = true;
        actors = null;
        applyGravity = false;

        if(deactivationTimer!=null)
            deactivationTimer.clearFlag();
        deactivationTimer = null;
        if(activationTimer!=null)
            activationTimer.clearFlag();
        activationTimer = null;

        if(linkedEntity!=null)
            linkedEntity._deallocateClass();
        linkedEntity = null;
        properties=null;
        polygonPoints=null;

        super._deallocateClass();
        isDeallocated = false;
    }

    /**
     * Draws each connection as two segments meeting at the midpoint, each in its own colour, to
     * show direction. Reaching an actor that is a CameraSwitchController ends drawing, so actors
     * listed after it get no lines.
     */
    public void paintConnections(PolygonSpriteBatch spriteBatch, Vector22 viewPoint) {
        if (actors == null) return;
        for (int i = 0; i < actors.length; i++) {
            GameEntity gameObject = actors[i].getEntity();
            if (gameObject instanceof CameraSwitchController) return;

            if (gameObject != null) {
                float midX = (gameObject.position.x + position.x) / 2f;
                float midY = (gameObject.position.y + position.y) / 2f;
                Bitmap.drawLine(spriteBatch, position.x - viewPoint.x, position.y - viewPoint.y, midX - viewPoint.x, midY - viewPoint.y, 3, 0, 255, 255, 255);
                Bitmap.drawLine(spriteBatch, midX - viewPoint.x, midY - viewPoint.y, gameObject.position.x - viewPoint.x, gameObject.position.y - viewPoint.y, 3, 0, 153, 255, 255);
            }

        }
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override
    public void animationEvent(int trackId, float loopCount, String event) {
    }

    /**
     * When a lever activate or deactivate animation completes, the matching idle pose is started.
     */
    @Override
    public void animationStateComplete(int track) {

        if (track == GameConstants.leverActivateAnim) {
            animation.setAnimation(GameConstants.leverOnIdleAnim, false, -1);
        } else if (track == GameConstants.leverDeactivateAnim) {
            animation.setAnimation(GameConstants.leverOffIdleAnim, false, -1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * A null hint means a numeric off value was parsed, and that number is sent. A hint of "---"
     * sends nothing. Any other hint is sent as text.
     */
    public final void sendSwitchEvent(TextAttribute textAttribute, GameEntity go) {
        if (textAttribute.getHint() == null)
            go.entitySwitchEvent(this, textAttribute.getAttribute(), textAttribute.getOffValue());
        else if (!textAttribute.getHint().equalsIgnoreCase("---")) {
            go.entitySwitchEvent(this, textAttribute.getAttribute(), textAttribute.getHint());
        }
    }


    /**
     * An off value of -999 marks the entry as ignored. Player targets are expanded to every object
     * in the game world's object list. Each is cast to PlayerCharacter, so that list must hold
     * only players.
     */
    public final void sendDeactivateEvent(TextAttribute textAttribute, boolean skipAll) {
        if (textAttribute.getOffValue() == -999f) {
            return;
        }
        GameEntity gameObject = textAttribute.getEntity();


        if (gameObject == null || (skipAll && gameObject instanceof WaveManager)) {
            return;
        }
        if (gameObject.ID == PlayerCharacter.PLAYER_ID) {
            ObjectIterator iterator = app.menu.GameplayView.gameWorld.getObjects().iterator();
            while (iterator.next()) {
                sendSwitchEvent(textAttribute, (PlayerCharacter) iterator.current());
            }
        } else {
            sendSwitchEvent(textAttribute, gameObject);
        }
    }

    /**
     * This is the on-side counterpart of sendDeactivateEvent. It has no WaveManager exclusion, so
     * activation always reaches wave managers.
     */
    public final void sendActivateEvent(TextAttribute textAttribute) {
        if (textAttribute.getOnValue() == -999f || textAttribute.getEntity() == null) return;

        GameEntity gameObject = textAttribute.getEntity();

        if (gameObject.ID == PlayerCharacter.PLAYER_ID) {
            ObjectIterator iterator = app.menu.GameplayView.gameWorld.getObjects().iterator();
            while (iterator.next()) {
                sendActivateEventTo(textAttribute, (PlayerCharacter) iterator.current());
            }
        } else {
            sendActivateEventTo(textAttribute, gameObject);
        }
    }

    /**
     * A null tooltip means the numeric on value is sent. "---" suppresses the send, and other text
     * is sent as a string.
     */
    public final void sendActivateEventTo(TextAttribute textAttribute, GameEntity go) {
        if (textAttribute.getTooltip() == null) {
            go.entitySwitchEvent(this, textAttribute.getAttribute(), textAttribute.getOnValue());
        } else if (!textAttribute.getTooltip().equalsIgnoreCase("---")) {
            go.entitySwitchEvent(this, textAttribute.getAttribute(), textAttribute.getTooltip());
        }
    }

    public final void toggle() {
        if (isActive) deactivate();
        else activate();

    }


    /**
     * The named-entity lookup wins. Only when it finds nothing does a name containing "currentCam"
     * fall back to the camera controller singleton. Otherwise the result is null.
     */
    public final GameEntity findActor(String actorName) {
        GameEntity actor = (GameEntity) LevelManager.namedEntities.get(actorName);
        if (actor != null) {
            return actor;
        }
        if (actorName.contains("currentCam")) {
            actor = CameraSwitchController.getInstance(null);
        }
        return actor;
    }

    /**
     * Expects lowercase input; linkBelongsTo lowercases it first. Any other text yields NA, which
     * turns the gate off.
     */
    public final logicConditions parseLogicCondition(String condition) {
        String s = condition;
        switch (s) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
            default:
                return logicConditions.NA;
        }
    }


    public TextAttribute[] getActors() {
        return actors;
    }

    public final boolean isInView() {
        return GeometryUtils.rectOverlaps(this, LevelManager.paintRect);
    }

    /**
     * Reports whether a player action would change the state right now: turning it on if it is
     * player-activated and off, or turning it off if it is player-deactivated and on.
     */
    public boolean isPlayerActionPending() {
        return (activationType == ACTIVATION_PLAYER && !isActive) || (deactivationType == DEACTIVATION_PLAYER_ACTION && isActive);
    }

    /**
     * With collision activation and collisionEnter deactivation, each new contact flips the state.
     * Otherwise the two checks run independently, so a switch with a different activation type can
     * still be turned off by contact.
     */
    public final void activateByState() {
        if (activationType == ACTIVATION_COLLISION && deactivationType == DEACTIVATION_COLLISION_ENTER) {
            toggle();
            return;
        }

        if (activationType == ACTIVATION_COLLISION && !isActive) {
            activate();
        }

        if (deactivationType == DEACTIVATION_COLLISION_ENTER && isActive) {
            deactivate();
        }
    }

    public final void deactivateOnCollisionExit() {
        if (deactivationType == DEACTIVATION_COLLISION_EXIT) {
            deactivate();
        }
    }

    /**
     * activateByState runs only on the first frame of a contact. Both flags are set even while
     * ignoreCollisions holds, so lifting it mid-contact does not fire until the contact ends and
     * starts again.
     */
    public final void onTriggered() {
        if (!wasTriggered && !ignoreCollisions) {
            activateByState();
        }
        isColliding = true;
        wasTriggered = true;
    }

    @Override
    public void onAwake() {
        if (activationType == ACTIVATION_AUTOMATIC && !isActive) {
            activate();
        }
    }


    /**
     * "ignoreCollisions" reads parameters[1], so at least two parameters are required. Only "1"
     * enables it.
     */
    @Override
    public void onCinematicEvent(String action, String[] parameters, cinematic.Cinematic cinematic) {
        if (action.equalsIgnoreCase("activate")) {
            activate();
        } else if (action.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (action.equalsIgnoreCase("ignoreCollisions")) {
            ignoreCollisions = parameters[1].equals("1");
        }
    }

    /**
     * The switch lands when its bottom passes the platform top while the platform's own isOnGround
     * is false. It is parented to the platform and placed 3 units into it. For example, a platform
     * minY of 100 and a switch height of 20 give y = 93. The method returns false in every case.
     */
    @Override
    public boolean onCollision(AnimatedGameObject entity) {
        if (GameConstants.isPlatformType(entity.ID) && animationType != ANIMATION_NONE) {
            float switchBottom = position.y + collision.getHeight() / 2;
            float platformTop = entity.collision.getMinY();
            if (switchBottom > platformTop && !entity.isOnGround) {
                velocity.y = 0f;
                isOnGround = true;
                entity.addChild(this);
                position.y = entity.collision.getMinY() - collision.getHeight() / 2f + 3.0f;
            }
        } else if (entity.isEnemy) {
            onTriggered();
        }
        return false;
    }

    @Override
    public void onCreate() {
        resetState();

    }

    /**
     * The bag holds indices 0 to n-1. resetGameObject relinks without rebuilding it, which stays
     * valid because the actor count comes from the same actorAttributes string.
     */
    @Override
    public void onCreatedAllObjects() {
        linkActors();

        int length = actors.length;
        Integer[] indices = new Integer[length];

        for (int i = 0; i < length; i++) {
            indices[i] = i;
        }

        randomPicker = new ShuffleBag(indices);
    }

    /**
     * Event codes not listed here are ignored.
     */
    @Override
    public void onExternalEvent(int event, GameEntity sender) {
        switch (event) {
            case 605:
                handlePlayerAction();
                break;
            case 608:
                handleButtonEvent();
                break;
            case 604:
                activate();
                break;
            case 603:
                handleSwitchTriggered();
                break;
            case 10:
                takeDamage(sender);
                break;

            default:
                break;
        }
    }

    /**
     * Automatic-deactivation switches turn off when put to sleep, after the base sleep handling.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (deactivationType == DEACTIVATION_AUTOMATIC) {
            deactivate();
        }

    }

    /**
     * Attributes are matched by substring in this order. Any attribute containing "activate",
     * "deactivate" included, takes the first branch, where a nonzero value activates and zero
     * deactivates. The timer branches replace any existing timer and switch the matching type.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {
        if (attribute.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (attribute.contains("ignoreCollisions")) {
            ignoreCollisions = value == 1;
        } else if (attribute.contains("timerSec")) {
            activationType = ACTIVATION_TIMER;
            activationTimer = new CountdownTimer(value);
        } else if (attribute.contains("deactivationTimerSec")) {
            deactivationType = DEACTIVATION_TIMER;
            deactivationTimer = new CountdownTimer(value);
        }
    }

    /**
     * Boolean.parseBoolean accepts only "true", ignoring case. Any other text turns
     * ignoreCollisions off.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String attribute, String value) {
        if (attribute.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(value);
        }

    }


    /**
     * Only acts when the button matches the transition that is currently possible. Otherwise the
     * event is ignored.
     */
    public final void handleButtonEvent() {
        if (!isActive && activationType == ACTIVATION_BUTTON) {
            activate();
        } else if (isActive && deactivationType == DEACTIVATION_BUTTON) {
            deactivate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 viewPoint) {


        if (animation != null) {
            SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, viewPoint);
        }

        // The debug labels show remaining whole seconds, computed as duration minus elapsed whole
        // seconds.
        if (DebugManager.topLevelDebug) {
            if (maxHP > 0) {
                drawString(spriteBatch, "Switch HP: " + currentHP, 0, viewPoint);
            }
            if(activationTimer!=null)
                drawString(spriteBatch, "Activate in :- " + (activationTimer.getDurationSeconds() - activationTimer.getWholeSeconds()), 10, viewPoint);
            if(deactivationTimer!=null)
                drawString(spriteBatch, "Deactivate in :- " + (deactivationTimer.getDurationSeconds() - deactivationTimer.getWholeSeconds()), 30, viewPoint);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 viewPoint) {
        super.paintDebug(spriteBatch, viewPoint);
        drawBounds(spriteBatch, viewPoint);
        collision.draw(spriteBatch, viewPoint);
        String anim = isActive ? "on " : "off ";
        drawString(spriteBatch, anim, -50, viewPoint);
    }

    /**
     * Unlike handleButtonEvent, this is blocked while ignoreCollisions is set.
     */
    public final void handlePlayerAction() {
        if (ignoreCollisions) return;
        if (!isActive && activationType == ACTIVATION_PLAYER) {
            activate();
        } else if (isActive && deactivationType == DEACTIVATION_PLAYER_ACTION) {
            deactivate();
        }
    }

    /**
     * Switches with a linkedEntity get contact only from checkLinkedCollision, so this external
     * trigger is ignored for them.
     */
    public void handleSwitchTriggered() {
        if (linkedEntity == null) {
            onTriggered();
        }
    }

    /**
     * resetState must run first, because it rebuilds the actors array that linkActors fills with
     * entities.
     */
    @Override
    public void resetGameObject() {
        resetState();
        linkActors();
    }

    /**
     * Sound plays only when the current animation is one of the light activate or deactivate
     * animations. Lever switches stay silent here.
     */
    public final void playSwitchSound() {
        if (skipAnimationEvent) {
            skipAnimationEvent = false;
            return;
        }
        if (animation != null) {
            int currentTrack = animation.currentAnimation;
            if (currentTrack == GameConstants.lightsActivateAnim || currentTrack == GameConstants.lightsDeactivateAnim) {
                GameEvents.playSoundSimple(379, false);
            }
        }
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true when the attribute is absent.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }

    /**
     * A running deactivation timer keeps the switch updating outside the given rect, so delayed
     * deactivation still happens off screen.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (deactivationTimer != null && deactivationTimer.isRunning()) return true;
        return super.shouldUpdateObject(rect);
    }

    /**
     * The actorAttributes property is required, since trim on a missing value throws. Every entry
     * needs at least four comma fields.
     */
    public final void parseActorAttributes(ObjectMap properties) {
        String value = (String)properties.get("actorAttributes");
        value = value.trim();

        String[] actorAttributes = GeometryUtils.splitByDelimiter(value, "|");

        TextAttribute[] actors = new TextAttribute[actorAttributes.length];

        for (int i = 0; i < actorAttributes.length; i++) {
            String[] attributes = GeometryUtils.splitByRegex(actorAttributes[i], ",");
            for (int j = 0; j < attributes.length; j++) {
                actors[i] = new TextAttribute();
                actors[i].setName(attributes[0].trim());
                actors[i].setAttribute(attributes[1].trim());
                // "Door,open,0,1" gives off 0 and on 1, and "---" in either field gives -999.
                // "Door,open,0,abc" sets off 0, then fails on "abc", so the catch stores hint "0"
                // and tooltip "abc", and both values are sent as text.
                String offTxt = attributes[2].trim();
                String onTxt = attributes[3].trim();
                // -999 marks a value that is ignored; non-numeric values are kept as text
                try {

                    if (offTxt.equalsIgnoreCase("DONT_CARE") || offTxt.equalsIgnoreCase("---"))
                        actors[i].setOffValue(-999f);
                    else actors[i].setOffValue(Float.parseFloat(offTxt));
                    if (onTxt.equalsIgnoreCase("DONT_CARE") || onTxt.equalsIgnoreCase("---"))
                        actors[i].setOnValue(-999f);
                    else actors[i].setOnValue(Float.parseFloat(onTxt));
                } catch (NumberFormatException e) {
                    if (offTxt.equalsIgnoreCase("DONT_CARE") || offTxt.equalsIgnoreCase("---"))
                        actors[i].setHint("---");
                    else actors[i].setHint(offTxt);
                    if (onTxt.equalsIgnoreCase("DONT_CARE") || onTxt.equalsIgnoreCase("---"))
                        actors[i].setTooltip("---");
                    else actors[i].setTooltip(onTxt);
                }
            }
        }

        this.actors = actors;
    }

    /**
     * Only sources with type 1 hurt the switch. HP is clamped at 0 and activates once. For
     * example, maxHP 3 with two hits of 2 goes 3, 1, then 0, and activates. It then stays at 0
     * until deactivateActors restores it.
     */
    @Override
   public void takeDamage(GameEntity gameObject, float damage) {
        if (ignoreCollisions || gameObject.type != 1) return;
        if (currentHP > 0) {
            currentHP -= damage;
            if (currentHP <= 0) {
                currentHP = 0;
                activate();
            }
        }
    }

    /**
     * Probes 1 unit below the switch's bottom and prefers the last collider found. Of that
     * collider's intersections at this x, the one nearest the current y becomes the new bottom. A
     * collider flagged hurtNoCollisionCollider is remembered but not stood on.
     */
    public final void snapToGround() {

        isOnGround = false;
        collision.Collider2 c = LevelManager.getInstance().getTopmostAtPreferred(position.x, position.y + collision.getHeight() / 2 + 1, belowCollisionPoly);
        if (c != null) belowCollisionPoly = c;

        if (c != null && !c.hurtNoCollisionCollider) {
            float[] y = c.getYIntersectionsAtX(position.x);

            float yIntersection = y[GeometryUtils.indexOfNearest(y, position.y)];
            position.y = yIntersection - collision.getHeight() / 2;
            isOnGround = true;
        }
    }


    /**
     * The order matters. Exit and stay handling use the previous frame's isColliding before the
     * linked check recomputes it, and the gate runs last on the sources' current isActive.
     */
    @Override
    public void update() {
        saveOldParameters();
        handleCollisionExit();
        activateOnCollisionStay();

        if (applyGravity) {
            applyFallVelocity();
            snapToGround();
        }

        if (linkedEntity != null) {
            checkLinkedCollision();
        } else {
            isColliding = false;
        }
        if (activationType == ACTIVATION_TIMER && isInView()) {
            updateActivationTimer();
        }
        if (deactivationType == DEACTIVATION_TIMER) {
            updateDeactivationTimer();
        }

        if (animation != null) animation.setTrack(3);

        updateCollision();
        updateChildren();

        // AND activates on every frame that all sources are on, and an empty list counts as true.
        // OR activates while any source is on. With sources [on, off], AND does nothing and OR
        // activates. logicSources is non-null whenever the condition is AND or OR, because
        // linkBelongsTo sets both.
        switch (logicCondition) {
            case AND: {
                boolean isTrue = true;
                for (int i = 0; i < logicSources.count(); i++) {
                    if (!(isTrue && ((Switch_v2) logicSources.get(i)).isActive)) isTrue = false;

                }
                if (isTrue) activate();

                break;
            }
            case OR: {
                boolean isTrue = false;
                for (int i = 0; i < logicSources.count(); i++) {
                    if (!isTrue && (!((Switch_v2) logicSources.get(i)).isActive)) isTrue = false;
                    else isTrue = true;

                }
                if (isTrue) activate();
                break;
            }
        }


    }

    /**
     * With y growing downward, the collider's minimum y is the top edge.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX();
            right = collision.getMaxX();
            top = collision.getMinY();
            bottom = collision.getMaxY();
        }
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    public final void setStartValues(float x, float y, float angle, ObjectMap properties, float[] polygonPoints) {
        this.startX = x;
        this.startY = y;
        this.startAngle = angle;
        this.properties = properties;
        this.polygonPoints = polygonPoints;
    }


    /**
     * Animated switches load the switch skeleton, build a composite collider from it, start in the
     * deactivated pose and apply the tint. The collider animation name is chosen in priority
     * order: enemy activation first, then no HP, then HP.
     */
    public final void initCollision(ObjectMap properties, float[] polygonPoints) {
        if (animationType != ANIMATION_NONE) {
            AnimationIds.loadSwitch();
            animation = new SpineAnimation(this, new SpineSkeleton(this, AnimationIds.switchAnim, true));
            collision = new CompositeCollider(animation.renderer.skeleton, this);
            playDeactivateAnimation();
            applyTint(properties);
        } else {
            collision = new BoundedCollider(this, polygonPoints);
        }
        if (activatedByEnemies) {
            collision.setAnimationName("switch_with_enemy");
        } else if(maxHP==0)
            collision.setAnimationName("switch");
        else {
            collision.setAnimationName("switch_with_bullet");
        }
        collision.updateBounds();
    }

    /**
     * Unknown strings keep the defaults: collision activation and collision-exit deactivation.
     * "lastWave" and "enemies" also keep collision activation. "lastWave" sets ignoreCollisions,
     * and "enemies" sets activatedByEnemies through the second read below.
     */
    public final void parseActivationTypes(ObjectMap properties, float angle) {
        String activationTypeStr = (String) properties.getOrDefault("activationType", "collisionEnter");

        // Initialize activationType with a default value (e.g., ACTIVATION_COLLISION)
        activationType = ACTIVATION_COLLISION;

        // Assign activation type based on string value
        if (activationTypeStr.equals("collisionStay")) {
            activationType = ACTIVATION_COLLISION_STAY;
        } else if (activationTypeStr.equals("playerAction")) {
            activationType = ACTIVATION_PLAYER;
        } else if (activationTypeStr.equals("rewardBasket")) {
            activationType = ACTIVATION_BASKET;
        } else if (activationTypeStr.equals("otherSwitch")) {
            activationType = ACTIVATION_AND_GATE;
        } else if (activationTypeStr.equals("automatic")) {
            activationType = ACTIVATION_AUTOMATIC;
        } else if (activationTypeStr.equals("button")) {
            activationType = ACTIVATION_BUTTON;
        } else if (activationTypeStr.equals("timer")) {
            activationType = ACTIVATION_TIMER;
            // Initialize activation timer if specified
            float timerDuration = Float.parseFloat((String) properties.getOrDefault("timerSec", "1"));
            activationTimer = new CountdownTimer(timerDuration);
        } else if(activationTypeStr.equals("lastWave")) ignoreCollisions = true;

        String deactivationTypeStr = (String) properties.getOrDefault("deactivationType", "collisionExit");

        // Initialize deactivationType with a default value (e.g., DEACTIVATION_COLLISION_EXIT)
        deactivationType = DEACTIVATION_COLLISION_EXIT;

        // Assign deactivation type based on string value
        if (deactivationTypeStr.equals("collisionEnter")) {
            deactivationType = DEACTIVATION_COLLISION_ENTER;
        } else if (deactivationTypeStr.equals("never")) {
            deactivationType = DEACTIVATION_NEVER;
        } else if (deactivationTypeStr.equals("playerAction")) {
            deactivationType = DEACTIVATION_PLAYER_ACTION;
        } else if (deactivationTypeStr.equals("timer")) {
            deactivationType = DEACTIVATION_TIMER;
            // Initialize deactivation timer if specified
            float deactivationTimerSec = Float.parseFloat((String) properties.getOrDefault("deactivationTimerSec", "1"));
            deactivationTimer = new CountdownTimer(deactivationTimerSec);
        } else if (deactivationTypeStr.equals("otherSwitch")) {
            deactivationType = DEACTIVATION_AND_GATE;
        } else if (deactivationTypeStr.equals("automatic")) {
            deactivationType = DEACTIVATION_AUTOMATIC;
        } else if (deactivationTypeStr.equals("button")) {
            deactivationType = DEACTIVATION_BUTTON;
        }

        // hp and isRandom come from the entity's map attributes, not from properties. The mere
        // presence of the isRandom key turns random mode on.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat((String) entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }

        if (entityMapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }
        String actTypeStr = (String) properties.getOrDefault("activationType", "collisionEnter");
        if (actTypeStr.equals("enemies")) activatedByEnemies = true;

        // With no animationType the default "false" yields ANIMATION_NONE. That forces
        // applyGravity off below, even though gravity defaults to "true".
        String animType = (String) properties.getOrDefault("animationType", "false");
        animationType = ANIMATION_NONE;
        if (animType.equals("lights")) {
            animationType = ANIMATION_LIGHT;
        } else if (animType.equals("lever")) {
            animationType = ANIMATION_LEVER;
        }

        String gravity = (String) properties.getOrDefault("applyGravity", "true");
        if (gravity.equals("true")) {
            applyGravity = true;
        }
        if (animationType == ANIMATION_NONE) applyGravity = false;

        maxActivations = Integer.parseInt((String) properties.getOrDefault("maxActivation", "-1"));
        setParentName(properties);
    }


    /**
     * Light animations play with -1 and trigger the switch sound. Every other type gets the lever
     * animation with 1 and no sound.
     */
    public final void playDeactivateAnimation() {
        if (animationType == ANIMATION_LIGHT) {
            animation.setAnimation(GameConstants.lightsDeactivateAnim, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(GameConstants.leverDeactivateAnim, false, 1);
        }
    }

    public final void playActivateAnimation() {
        if (animationType == ANIMATION_LIGHT) {
            animation.setAnimation(GameConstants.lightsActivateAnim, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(GameConstants.leverActivateAnim, false, 1);
        }
    }
}
