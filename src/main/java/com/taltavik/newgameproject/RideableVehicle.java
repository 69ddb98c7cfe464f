/*
 * Shows a truck whose Spine skeleton produces a composite collider with named bounding boxes.
 * Enemies that may ride it are placed on its surface when they collide. landOn picks the upper
 * bone when the "boundingbox" collider is among the current overlaps and the lower bone otherwise,
 * and sets the rider's feet to that bone's height. Each update applies physics, then moves the
 * skeleton and refreshes the collider bounds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;
import app.core.PlatformService;
import collision.Collider;
import collision.CompositeCollider;
import app.core.ObjectIterator;

public class RideableVehicle extends AnimatedGameObject {
    /**
     * Index of the "boundingbox" collider inside the composite collider.
     */
    public int boundingBox;
    public int secondBoundingBox;
    public Bone upperBone;
    public Bone lowerBone;
    public Bone activeBone;
    public boolean deallocating = false;

    public RideableVehicle(MapObjectData params) {
        super(9001, params);
        AnimationIds.loadArmyTruck();
        initialize();
    }

    /**
     * Compares collider ids, so a match means the collider at boundingBox is among the current
     * overlaps.
     */
    public boolean isOnUpperBox() {
        //getting the collision poly
        Collider bb = this.collision.parent.getCollider(boundingBox);
        // checks whether the upper box is among the touched polygons
        for (ObjectIterator iterator = collision.parent.overlaps.iterator(); iterator.next(); ) {
            Collider box = (Collider) iterator.current();
            if (box.id == (bb).id) {
                return true;
            }
        }
        return false;
    }

    public final void landOn(AnimatedGameObject entity) {
        if (isOnUpperBox()) {
            activeBone = upperBone;
        } else {
            activeBone = lowerBone;
        }

        // The rider's bottom is position.y plus half its height, with y growing downward. Bone at
        // 500, height 40 and position.y 490 give a bottom of 510, below the bone, so an airborne
        // rider is set to 480 with its feet on the bone. A rider already on the ground is left
        // where it is.
        if (entity.position.y + entity.collision.getHeight() / 2 > activeBone.getWorldY()) {
            //stop velocity
            if (!entity.isOnGround) {
                entity.velocity.y = 0;
                entity.isOnGround = true;
                entity.position.y = activeBone.getWorldY() - entity.collision.getHeight() / 2;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns early if deallocation of the superclass calls back into this method.
        if (deallocating) {
            return;
        }
        deallocating = true;
        upperBone = null;
        lowerBone = null;
        activeBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void update() {
        ObjectUpdater.applyPhysics(this);

        animation.updatePosition();
        collision.updateBounds();
    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int track) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {
        SpineSkeleton.drawWithLayer(spriteBatch, animation.renderer.skeleton, point);
        collision.draw(spriteBatch, point);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject p) {
        if (p.isEnemy && p.enemy.canRideVehicle)
            landOn(p);
        // Returns false in every case, including after placing a rider.
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    public void initialize() {
        animation = new SpineAnimation(this, AnimationIds.armyTruckAnim, true);
        animation.setAnimation(PlatformService.hashString("idle"), false, -1);
        SpineSkeleton.setFlipX(animation.renderer.skeleton, true);
        animation.renderer.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // The skeleton must be posed before CompositeCollider reads it, and the collider indexes
        // can only be looked up after it exists.
        animation.updatePosition();
        collision = new CompositeCollider(animation.renderer.skeleton, this);
        boundingBox = this.collision.parent.indexOfCollider("boundingbox");
        secondBoundingBox = this.collision.parent.indexOfCollider("boundingbox2");
        collision.setAnimationName("rideableVehicle");
        gravity = 1;
        maxVelocityY = 4;
        upperBone = animation.renderer.skeleton.findBone("bone2");
        lowerBone = animation.renderer.skeleton.findBone("A");
    }
}
