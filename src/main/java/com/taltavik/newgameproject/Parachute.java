/*
 * Sets up a map object drawn as a Spine animation that snaps to the ground under it and plays a
 * close animation once it is on the ground. The constructor loads a shared CSV config before
 * reading gravity overrides, then builds the animation and a polygon or hit-grid collider
 * depending on a global flag. Each update aligns the parachute to the ground only when it has no
 * children. While it is not idle, it drifts against the camera formation's speed override. It
 * marks itself for removal when its open or close animation completes.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import collision.HitGrid;
import collision.Collider2;
import app.core.ObjectMap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.Bitmap;

public class Parachute extends AnimatedGameObject {

    public boolean deallocating = false;
    public static EnemyConfig sharedConfig;
    public static Bitmap sharedBitmap;

    public Parachute( MapObjectData ed) {
        super(111, ed);
        // Must come before readPhysics, which falls back to sharedConfig values.
        loadConfig();
        AnimationIds.loadParachute();
        readPhysics(ed.attributes);
        initAnimation();
    }




    private void readPhysics(ObjectMap g) {
        gravity = (g.containsKey("gravity")) ? Float.parseFloat((String) g.get("gravity")) : sharedConfig.gravity;
        maxVelocityY = (g.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) g.get("maxDownwardVelocity")) : sharedConfig.maxDownwardVelocity;
    }

    // Snaps the object onto the closest ground intersection and eases its rotation toward the slope.
    public static void alignToGround(AnimatedGameObject obj) {
        float xStart = obj.position.x;
        // The probe starts half the collider's height from the object's centre, at its lower edge
        // if y grows downward.
        float yStart = obj.position.y + (obj.collision.getHeight() / 2);

        Collider2 hit = com.taltavik.gamemanager.LevelManager.getInstance().getTopmostAtMasked(xStart, yStart, Collider2.FLAG_HURT_NO_COLLISION);

        if (hit != null) {
            // Entries come in pairs: even indices hold an intersection y, and the next index holds
            // the surface angle there.
            float[] intersections = hit.getAngleIntersectionsY(xStart);
            int closestIndex = 0;
            float closestDistance = Math.abs(obj.position.y - intersections[0]);

            for (int i = 2; i < intersections.length; i += 2) {
                float y = intersections[i];
                float distance = Math.abs(obj.position.y - y);

                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestIndex = i;
                }
            }

            // An angle of 90 is treated as flat (rotation 0). Other angles are mirrored by the
            // movement direction. Subtracting 360 when the gap is over 180 stops a turn the long
            // way round.
            float targetRotation = intersections[closestIndex + 1] == 90f ? 0f : intersections[closestIndex + 1] * -obj.movingDirection;
            if (Math.abs(obj.rotation - targetRotation) > 180) {
                targetRotation -= 360;
            }

            // Moves 40% of the way each call. Example: rotation 10 toward 30 becomes 18.
            obj.rotation = GeometryUtils.lerp(obj.rotation, targetRotation, 0.4f);
            // Rounds up so the collider's edge rests on the intersection.
            obj.position.y = (float) Math.ceil(intersections[closestIndex] - (obj.collision.getHeight() / 2));
            obj.isOnGround = true;
        } else obj.isOnGround = false;
    }

    private void applyPlatformVelocity() {
        if(CameraFollowFormation.getInstance() != null) {
            // Subtracts the formation's speed scaled by frame time, which cancels that scroll in
            // world space.
            position.x -= CameraFollowFormation.getInstance().speedOverride.x * deltaTime;
            position.y -= CameraFollowFormation.getInstance().speedOverride.y * deltaTime;
        }
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    public void loadConfig() {
        if (sharedConfig != null) return;
        sharedConfig = new EnemyConfig("Configs/GameObjects/parachute.csv");
    }

    public void playOpen() {
        animation.setAnimation(GameConstants.ParachuteAnimations.OPEN, false, 1);
    }

    public final void playClose() {
        animation.setAnimation(GameConstants.ParachuteAnimations.CLOSE, false, 1);
    }

    public void initAnimation() {
        animation = new com.taltavik.gamemanager.SpineAnimation(this, AnimationIds.parachuteAnim);
        animation.setAnimation(GameConstants.ParachuteAnimations.IDLE, false, -1);

        if (GameConfigManager.usePolygonCollision) {
            collision = new BoundedCollider(this);
        }
        else {
            // A hit grid built from the skeleton is used when polygon collision is off.
            collision = new HitGrid(animation.renderer.skeleton);
        }

        animation.updatePosition();
        animation.updatePosition();
    }

    @Override
    public void animationStateComplete(int id) {
        if (id == GameConstants.ParachuteAnimations.OPEN || id == GameConstants.ParachuteAnimations.CLOSE) {
            setRemove(true);
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }
    @Override
    public void animationEvent(int i, float f, String string){}

    @Override
    public void updateObjectBounds(){
        left = position.x - (animation.getWidth() * getScaleX() / 2);
        right = position.x + (animation.getWidth() * getScaleX() / 2);
        bottom = position.y + (animation.getHeight() * getScaleY() / 2);
        // The bounds reach four full heights above the position and half a height below it.
        // Example: y 500, height 100 and scale 1 give top 100 and bottom 550.
        top = position.y - (animation.getHeight() * getScaleY()) * 4;
    }

    @Override
    public void deallocate() {
        if (sharedBitmap != null) {
            sharedBitmap.dispose();
        }
        sharedBitmap = null;
    }

    @Override
    public void paint(PolygonSpriteBatch pbs, com.taltavik.gamemanager.Vector22 cameraPos) {
        com.taltavik.platform.SpineSkeleton.drawWithLayer(pbs, animation.renderer.skeleton, cameraPos);
        Color tintColor = this.tintColor;
        if (tintColor != null) {
            // The tint is set after this frame's draw, so it first appears on the next paint.
            animation.renderer.skeleton.setColor(tintColor);
        }
        if (collision != null) collision.draw(pbs, cameraPos);
    }

    @Override
    public void update() {
        ObjectUpdater.beginUpdate(this);
        if(childrenList == null || childrenList.size() == 0){
            alignToGround(this);
        }
        // Triggers the close animation whenever the object is on the ground and has a children
        // list; its completion then removes the object.
        if(childrenList != null &&  isOnGround){
            playClose();
        }
        if (animation.currentAnimation != GameConstants.ParachuteAnimations.IDLE) {
            applyPlatformVelocity();
        }

        animation.updatePosition();
        // The collider follows the body only when there are no children, the same condition that
        // gates ground alignment.
        if(childrenList == null || childrenList.size() == 0){
            collision.updateFromLinkedBody();
        }
    }

    @Override
    public void delayedUpdate() {}
    @Override
    public void resetGameObject() {}
    @Override
    public boolean onCollision(AnimatedGameObject obj) { return false; }
}
