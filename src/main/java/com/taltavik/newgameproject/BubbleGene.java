/*
 * Emits a column of bitmap bubbles from either a Spine bone or a map-placed position, and only
 * updates and draws in mode 11. Every bubble index starts in pendingBubbles, and delayedUpdate
 * releases one queued index per tick by giving it a random scale and moving it to the source
 * point. update moves every bubble by riseSpeed times its scale and requeues those that leave the
 * paint rect. Once the target's animation starts (triggered), bubbles passing the top edge are
 * hidden and counted instead, and the object removes itself after maxCount have been counted.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationEventListener;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import app.debug.DebugManager;
import com.taltavik.newgameproject.SimpleGameObject;
import app.core.ObjectList;
import app.core.PlatformService;

public class BubbleGene extends AnimatedGameObject implements AnimationEventListener {
    public Vector22[] positions;
    public float[] scales;
    public boolean[] unusedFlags;
    public float lastY;
    public boolean[] hitFlags;
    public boolean isDisposed = false;
    public float drift = 0.0f;
    public int maxCount = 10;
    public boolean triggered;
    public int spawnedCount;
    public float riseSpeed = -1.1f;
    public int minRandom = 5, maxRandom = 10;
    public float baseScale = 1.0f;

    /**
     * Draws an integer between minRandom and maxRandom and divides it by 10, so with the defaults
     * 5 and 10 a draw of 7 gives a bubble scale of 0.7.
     */
    public final float scale(){
        int s = PlatformService.randomIntInRange(minRandom, maxRandom);
        return s / 10.0f;
    }

    /**
     * Arrays are sized by maxCount, so it must be set before this runs, and pendingBubbles must
     * already exist because every index is queued here.
     */
    public final void initBubbles() {
        positions = new Vector22[maxCount];
        scales = new float[maxCount];
        hitFlags = new boolean[maxCount];

        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector22();
            pendingBubbles.add(i);
        }
    }

    /**
     * True once a bubble's y is below the paint rect's top value; with the default negative
     * riseSpeed, y falls on every update, so this is the edge bubbles leave through.
     */
    public final boolean isOffScreenBottom(int idx) {
        return positions[idx].y < LevelManager.paintRect.getTop();
    }

    public int labelTimer = -99;

    /**
     * Catches bubbles past either side or below the bottom edge; update checks this only when the
     * top test is false.
     */
    public final boolean isOutOfBounds(int idx) {
        return positions[idx].x < LevelManager.paintRect.getLeft() || positions[idx].x > LevelManager.paintRect.getRight() || positions[idx].y > LevelManager.paintRect.getBottom();
    }

    /**
     * The contains check keeps remove from running for an index that is not queued.
     */
    public final void respawnBubble(int idx) {
        scales[idx] = scale();
        resetPosition(idx);
        if(pendingBubbles != null && pendingBubbles.contains(idx)) {
            pendingBubbles.remove(idx);
        }
    }

    /**
     * lastY is shared by all bubbles and holds the start height of the most recently placed one,
     * which update compares against when deciding whether to requeue.
     */
    public final void resetPosition(int idx) {
        if (bone != null) {
            positions[idx].x = bone.getWorldX();
            positions[idx].y = bone.getWorldY();
            lastY = positions[idx].y;

        } else {
            positions[idx].x = position.x;
            lastY = positions[idx].y = position.y;
        }
    }

    public BubbleGene(AnimatedGameObject target, Bone bone) {
        super(347);
        this.bone = bone;
        this.target = target;
        callDelayedUpdateEvery(90);
        width = AnimationIds.bubblesBitmap.getWidth();
        height = AnimationIds.bubblesBitmap.getHeight();
        // Registering here lets the target's onAnimationStart set triggered, which switches update
        // to counted, one-way emission.
        this.target.registerForlifecycleListener(this);
        // Must come before initBubbles, which queues every index into this list.
        pendingBubbles = new ObjectList();
        initBubbles();
    }

    /**
     * Map-placed form: baseScale keeps the map scale, which paint multiplies into every bubble's
     * size, and depth comes from position z, optionally overridden by the moveWithPlayer
     * attribute.
     */
    public BubbleGene(MapObjectData oi) {
        super(347, oi);
        this.baseScale = getScaleX();
        updateObjectBounds();
        if (oi.attributes.containsKey("moveWithPlayer")) {
            oi.position[2] = Float.parseFloat((String) oi.attributes.get("moveWithPlayer"));
            position.z = oi.position[2];
        }
        // parallax factor derived from the depth value
        if (Math.abs(oi.position[2]) > 20) {
            // Example: a depth of 200 gives drift -0.2, so paint shifts the bubbles by a fifth of
            // the player's offset, in the opposite direction; depths within 20 of zero get no
            // parallax.
            drift = -oi.position[2] / 1000.0f;
        } else {
            drift = 0;
        }
        callDelayedUpdateEvery(120);
        width = AnimationIds.bubblesBitmap.getWidth();
        height = AnimationIds.bubblesBitmap.getHeight();
        pendingBubbles = new ObjectList();
        initBubbles();
    }

    public ObjectList pendingBubbles;

    @Override
    public void delayedUpdate() {
        if (pendingBubbles.size() > 0) {
            Integer pending = (Integer) pendingBubbles.get(0);
            respawnBubble(pending);
        }
    }

    public Bone bone;
    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (!com.taltavik.newgameproject.LevelManager.isMode11()) {
            return;
        }
        // update only runs in mode 11; the position follows the bone when there is one, and the
        // map constructor never sets one.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        if(target instanceof SimpleGameObject){
            int uid = target.UID;
            DebugManager.log("bubbleGene: " + target + " : " + uid);
        }
        for (int i = 0; i < positions.length; i++) {
            // Larger bubbles move faster: with riseSpeed -1.1, a scale 0.5 bubble moves 0.55 per
            // update and a scale 1.0 bubble moves 1.1.
            positions[i].y += riseSpeed  * scales[i];
            if (isOffScreenBottom(i)) {
                if (triggered) {
                    // hitFlags makes each bubble count once; paint stops drawing a flagged bubble,
                    // and reaching maxCount counted bubbles removes the whole emitter.
                    if (!hitFlags[i]) {
                        hitFlags[i] = true;
                        spawnedCount++;
                        if (spawnedCount == maxCount) {
                            setRemove(true);
                            continue;
                        }
                    }
                } else {
                    // Before triggering, a bubble past the top edge is requeued only if it is at
                    // least 100 below the last start height; for example, lastY 500 and y 390
                    // gives 110, so the bubble is queued.
                    if (!hitFlags[i] && lastY - positions[i].y >= 100 && !pendingBubbles.contains(i)) {
                        pendingBubbles.add(i);
                    }
                }
            } else if (isOutOfBounds(i)) {
                if (!pendingBubbles.contains(i)) {
                    pendingBubbles.add(i);
                }
            }
        }
    }

    public AnimatedGameObject target;
    public float width, height;

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (!com.taltavik.newgameproject.LevelManager.isMode11()) {
            return;
        }
        // The parallax offset is the player's distance from the emitter scaled by drift, and it is
        // added to every bubble and to the source dot.
        float deltaX = app.menu.GameplayView.gameWorld.getPlayer().position.x - position.x;
        float deltaY = app.menu.GameplayView.gameWorld.getPlayer().position.y - position.y;
        float x = deltaX * drift;
        float y = deltaY * drift;

        for (int i = 0; i < positions.length; i++) {
            if (!hitFlags[i]) {
                // Centres the scaled bitmap on the bubble: a 40-wide bitmap at scale 0.5 and
                // baseScale 1 starts 10 left of the bubble, then subtracting point moves it into
                // camera space.
                Bitmap.drawBitmapFloat(polygonSpriteBatch, AnimationIds.bubblesBitmap, (int) (positions[i].x - ((width * scales[i] * baseScale) / 2.0f) - point.x + x), (int) (positions[i].y - ((height * scales[i] * baseScale)/ 2.0f) - point.y + y), 0, 0, 0, scales[i]*baseScale, scales[i]*baseScale);
                drawBounds(polygonSpriteBatch, point);
            }
        }
        if (entityMapInfo != null) {
            Bitmap.drawDot(polygonSpriteBatch, position.x - point.x + x, position.y - point.y + y);
        }
        if (target != null) {
            // The value -99 marks the label value as unset, so a random value from 30 to 200 is
            // chosen once and reused on later frames.
            if (labelTimer == -99) {
                labelTimer = PlatformService.randomIntInRange(30, 200);
            }
            drawString(polygonSpriteBatch, "bg: " + target.name + ": " + target.UID, labelTimer, point);
            Bitmap.drawLineAtCamera(polygonSpriteBatch, position.x, position.y, target.position.x, target.position.y, 1, 255, 0, 0, 255, point);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Once triggered, the emitter reports itself inside any rect; before that it uses the
        // target's bounds when it is attached to one.
        if (triggered) {
            return true;
        }
        if (target != null) {
            return target.areObjectBoundsInsideRect(r);
        } else {
            return super.areObjectBoundsInsideRect(r);
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        if (entityMapInfo != null) {
            left = position.x - width / 2 * Math.abs(getScaleX());
            right = position.x + width / 2 * Math.abs(getScaleX());
            top = position.y - height / 2 *  Math.abs(getScaleY());
            bottom = position.y + height / 2 * Math.abs(getScaleY());
            // Within a depth of 1000, each side is widened by depth/(1000 - depth) times half of
            // the size plus 2.2 screens; for example, depth 500 gives a factor of 1, so a 40-wide
            // bitmap on a 1000-wide screen adds 1120 per side.
            if (Math.abs(entityMapInfo.position[2]) <= 1000) {
                float width = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (this.width + ((float)GameManager.screenWidth * 2.2f)) / 2.0f;
                left = left - width;
                right = right + width;
                // The local width variable is reused for the vertical margin, which is built the
                // same way from height and screen height.
                width = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (this.height + ((float)GameManager.screenHeight * 2.2f)) / 2.0f;
                top = top - width;
                bottom = bottom + width;
            }
        } else {
            super.updateObjectBounds();
        }
    }

    @Override
    public void deallocate() {
        positions = null;
        scales = null;
        AnimationIds.bubblesBitmap = null;
    }

    @Override
    public void onAnimationEvent(int trackIndex, GameEntity animatedGameObject, Object[] data) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void onAnimationStart(GameEntity gameObject) {
        triggered = true;
    }

    @Override
    public void onAnimationEnd(GameEntity gameObject) {

    }

    @Override
    public void _deallocateClass() {
        // isDisposed makes a nested call, such as one reached through target._deallocateClass,
        // return at once; it is cleared at the end so that a later call runs in full.
        if(isDisposed) {return;}
        isDisposed = true;
        positions = null;
        scales = null;
        unusedFlags = null;
        hitFlags = null;
        if(target != null){
            target._deallocateClass();
        }
        target = null;
        bone = null;
        if(pendingBubbles != null){
            pendingBubbles.clear();
        }
        pendingBubbles = null;
        super._deallocateClass();
        isDisposed = false;
    }
}
