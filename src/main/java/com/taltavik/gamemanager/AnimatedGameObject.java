/*
 * Base for game objects driven by a skeletal animation, optionally paired with a collider, an
 * additive animation and a tutorial activator. The constructor fixes facing and scale from map
 * data, and updateObjectBounds derives the object's box from the animation or collider size.
 * shouldUpdateObject combines wave membership, the parent, a path, a timeline and that box to
 * decide whether the object is updated for a given rect. Damage arrives through onExternalEvent
 * with id 10 and is routed to takeDamage(sender, sender.damage), which subclasses override.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import app.debris.spawn.SkeletonDebrisSpawner;
import com.taltavik.newgameproject.AirStrikeActivator;
import com.taltavik.newgameproject.BubbleGene;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

public abstract class AnimatedGameObject extends GameEntity {

    public int attackloop;
    public int standloop;
    public boolean canMoveForward;
    public boolean canPlayerIgnore;
    public int facingDirection = 1;
    public float gravity;
    public float jumpSpeedX;
    public float jumpSpeedY;
    public float maxVelocityY;
    public int movingDirection = 1;
    public boolean isSolidBody;
    public collision.Collider collision;
    public boolean isImmune;
    public BaseAnimator additiveAnimation;
    public float movementAngle;
    public float range;
    public float rangeY;
    public boolean platform_canBeSkipped;
    public boolean platform_ignorePlayer;
    public boolean collidedWithAirstrike;
    public AirStrikeActivator showTutorial;
    /**
     * Set while _deallocateClass runs, so any re-entrant call made during teardown returns at
     * once; it is cleared at the end so the object can be torn down again later.
     */
    boolean blockDeallocation = false;
    private SkeletonDebrisSpawner debrisManager;
    protected boolean canPlayerRide;


    public static void _deallocateStatic() {

    }

    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    /**
     * Returns null when there is no animation or renderer; otherwise Spine's findBone, which
     * yields null for an unknown bone name.
     */
    public final Bone getBone(String boneName) {

        if (animation != null && animation.renderer != null) {
            Bone bone = animation.renderer.skeleton.findBone(boneName);
            return bone;
        }
        return null;
    }

    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        // Each resource below is disposed and then nulled, so a later call finds nothing left to
        // dispose; the superclass teardown then runs while the guard is still set.
        if (animation != null)
            animation.dispose();
        animation = null;

        if (additiveAnimation != null)
            additiveAnimation.dispose();
        additiveAnimation = null;

        if(collision!=null)
            collision.dispose();
        collision = null;

        if(showTutorial!=null){
            showTutorial._deallocateClass();
        }
        showTutorial = null;

        super._deallocateClass();
        blockDeallocation = false;

    }

    /**
     * Strict inequalities with y growing toward bottom, so boxes that only share an edge do not
     * count: right = 10 against rect.left = 10 gives false.
     */
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    /**
     * Only the scratch collection of the collider's parent is cleared; with no collider or no
     * parent nothing happens.
     */
    public void clearCollisions() {
        if (collision != null) {
            if (collision.parent != null)
                collision.parent.scratch.clear();
        }
    }

    public void createBubblesObj(){
        // Bubbles are made only for non-GUI objects in mode 11 that have a bone named "bubbles";
        // the new BubbleGene joins the level's entity list.
        if(!isGUIEntity && com.taltavik.newgameproject.LevelManager.isMode11()){
            if(getBoneForBubbles()!=null){
                BubbleGene gene = new BubbleGene(this,getBoneForBubbles());
                LevelManager.getInstance().allEntities.addItem(gene);
            }
        }
    }

    public void deallocateGameObject() {
        if (animation != null) animation.clearState();

        if (collision != null) {
            collision.release();
        }
        if (additiveAnimation != null) additiveAnimation.clearState();

        if (collision != null) {
            collision.release();
        }
        showTutorial = null;
    }

    public void drawString(PolygonSpriteBatch polygonSpriteBatch, String text, int offset, Vector22 cameraPos) {
        Bitmap.drawTextAtCamera(polygonSpriteBatch, text, position.x, position.y + offset, cameraPos);
    }

    /**
     * Scans every event defined in the skeleton data, not only fired ones; each whose name
     * contains "debris" registers the bones named by its string value. The spawner is created on
     * the first match, and animation and its renderer must be non-null.
     */
    public void generateDebris() {

        Iterator iterator = animation.renderer.skeleton.getData().getEvents().iterator();

        while (iterator.hasNext()) {
            EventData event = (EventData) iterator.next();
            if (event.getName().contains("debris")) {
                if(debrisManager==null) {
                    debrisManager = new SkeletonDebrisSpawner();
                }
                debrisManager.registerBones(event.getString(), animation);
            }
        }
    }

    public Bone getBoneForBubbles(){
        return  getBone("bubbles");
    }

    public boolean isCollisionWith(collision.Collider collider) {

        return collision.overlaps(collider);
    }

    public boolean isPathInMap(Rect rect) {
        // Same strict overlap test as areObjectBoundsInsideRect, applied to the path's extent
        // instead of the object's box.
        return pathWay.minX < rect.right && pathWay.maxX > rect.left && pathWay.minY < rect.bottom && pathWay.maxY > rect.top;
    }

    public void onExternalEvent(int eventId, GameEntity sender) {
        super.onExternalEvent(eventId, sender);
        // Event id 10 applies damage using the sender's own damage value.
        if (eventId == 10) {
            takeDamage(sender);
        }
    }

    public void printSkeletonSounds() {
        if(animation == null || animation.renderer == null) return;
        animation.renderer.logLoopedSounds();
    }


    public void resetAnimations() {
        if(animation != null) {
            animation.frame = 0;
        }
    }

    public abstract  void resetGameObject();

    @Override
    public void resetEntity() {
        resetGameObject();
    }

    public boolean shouldUpdateObject(Rect rect) {
        // Objects in a wave are always updated; otherwise the parent, path and own-box tests run
        // only while inBounds is still false, and the timeline test can set it on its own.
        if (parentWave != null) return true;
        boolean inBounds = false;
        // A parent ID of -1 skips the parent's check.
        if (parent.ID != -1) inBounds = parent.shouldUpdateObject(rect);

        if (!inBounds && pathWay != null) inBounds = isPathInMap(rect);

        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.definition.shouldUpdateObject(rect)) {
            inBounds = true;
        }


        if (!inBounds) inBounds = areObjectBoundsInsideRect(rect);
        return inBounds;
    }

    public void spawnDebris(String surface) {
        // Does nothing until generateDebris has found at least one debris event.
        if (debrisManager != null)
            debrisManager.spawnDebris(surface,animation);
    }

    /**
     * Default ignores damage; the single-argument overload forwards sender.damage here.
     */
    public void takeDamage(GameEntity sender, float damageToTake){

    }

    public final void takeDamage(GameEntity sender) {
        takeDamage(sender, sender.damage);
    }

    /**
     * Both animation and collision must be non-null.
     */
    public void updateAnimAndCollOnReset(){
        animation.updatePosition();
        collision.updateBounds();
    }

    public void updateFromParent(float dx, float dy, float deltaSpriteAngle, float scaleRatioX, float scaleRatioY) {
        // Only the position and angle deltas are tested, so a call that changes just the scale
        // ratios also returns early; otherwise the collider bounds are refreshed after the
        // superclass update.
        if (deltaSpriteAngle == 0 && dy == 0 && dx == 0) {
            return;
        }
        super.updateFromParent(dx, dy, deltaSpriteAngle, scaleRatioX, scaleRatioY);
        if (collision != null) {
            collision.updateBounds();
        }
    }

    public void updateObjectBounds() {
        // Half-extents around position: width 100, scaleX 2 and position.x 50 give left -50 and
        // right 150. Animation size takes precedence over the collider; with neither, the bounds
        // keep their old values.
        if (animation != null) {
            left = position.x - animation.getWidth() * getScaleX() / 2;
            right = position.x + animation.getWidth() * getScaleX() / 2;
            top = position.y - animation.getHeight() * getScaleY() / 2;
            bottom = position.y + animation.getHeight() * getScaleY() / 2;
        } else if (collision != null) {
            left = position.x - collision.getWidth() * getScaleX() / 2;
            right = position.x + collision.getWidth() * getScaleX() / 2;
            top = position.y - collision.getHeight() * getScaleY() / 2;
            bottom = position.y + collision.getHeight() * getScaleY() / 2;
        }
    }

    public AnimatedGameObject(int id, MapObjectData e) {
        super(e);
        // Facing comes from the sign of the map x scale while the stored scale is its magnitude,
        // so mirroring lives in facingDirection rather than in a negative scale.
        facingDirection = GeometryUtils.signOf(e.scale[0]);
        setScale(Math.abs(e.scale[0]), Math.abs(e.scale[1]));
        gameObject = this;
        this.ID = id;
    }

    public abstract boolean onCollision(AnimatedGameObject obj);

    public AnimatedGameObject(int id) {
        gameObject = this;
        this.ID = id;
    }
}
