/*
 * Spine entity that, when it has a path, moves along it each update instead of following the base
 * class's parent-bone and parallax logic. Every step asks the path for a new direction, scales it
 * by movementSpeed, shifts the position and recomputes the bounds. In "path" rotation mode it also
 * turns the skeleton toward the direction of travel. Culling keeps it alive while its wave,
 * parent, path box, timeline or unshifted bounds touch the map area. It keeps its own deallocation
 * flag, separate from the base class's.
 */
package app.entities;

import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.MapObjectData;

public class PathSpineEntity extends SpineEntity {
    public float velocityX, velocityY;
    public int rotationMode;
    public boolean ignoreParentRotation;
    public boolean deallocating2 = false;

    public PathSpineEntity(SpineLoader spineData, MapObjectData mapObject) {
        super(spineData, mapObject);
        ID = 99914;
        // Bounds are recomputed from the animation right after construction, replacing the
        // parallax-widened bounds set by the base constructor.
        ignoreParentRotation = mapObject.attributes.containsKey("dontRotateWithParent");
        updateObjectBounds();
        //Set Rotation Mode
        String rotationType = (String) mapObject.attributes.getOrDefault("rotationType", "");
        // A missing or unknown rotationType leaves rotationMode at 0, so the entity never
        // auto-rotates.
        switch (rotationType) {
            case "pingPong":
                rotationMode = 1;
                break;
            case "loop":
                rotationMode = 3;
                break;
            case "path":
                rotationMode = 4;
                break;
            case "once":
                rotationMode = 2;
                break;
        }
    }

    private void moveAlongPath() {
        // The path returns the new direction for this step, and applyVelocity turns it into a
        // distance moved.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        applyVelocity();
    }

    @Override
    public void _deallocateClass() {
        // The class uses its own flag because the base class guards with a different field, so
        // each level blocks its own re-entry.
        if (deallocating2) return;
        deallocating2 = true;
        super._deallocateClass();
        deallocating2 = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Plain strict overlap with no parallax shift and no GUI exception, unlike the base
        // version. Edges that only touch count as outside.
        return (left < rect.right)
                && (right > rect.left)
                && (top < rect.bottom)
                && (bottom > rect.top);
    }

    public final void translate(float xAmount, float yAmount) {
        position.x += xAmount;
        position.y += yAmount;
        updateObjectBounds();
    }

    /**
     * Purely vertical motion is handled separately, giving 90 when y is zero or negative and -90
     * when y is positive. The result is blended with factor 0.1 rather than assigned, so turns
     * spread over several updates.
     */
    public final void alignRotationToVelocity() {

        float newRotation;
        if (velocity.x == 0) {
            newRotation = velocity.y <= 0 ? 90 : -90;
        } else {
            newRotation = -GeometryUtils.angleDegrees(velocity.x, velocity.y);
        }

        rotation = GeometryUtils.lerpAngle(rotation, newRotation, 0.1f);
    }

    public final void applyVelocity() {
        // Velocity is stored already multiplied by movementSpeed. For example, direction (0.6,
        // 0.8) at speed 5 moves (3, 4) this step.
        velocityX = velocity.x * movementSpeed;
        velocityY = velocity.y * movementSpeed;

        translate(velocityX, velocityY);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setKeepAlive() {

    }

    @Override
    public boolean shouldUpdateObject(Rect mapBound) {

        // Entities belonging to a wave are always updated. Otherwise parent is dereferenced
        // directly here, so it must be non-null.
        if (parentWave != null) {
            return true;
        }

        boolean parentUpdate = false;

        if (parent.ID != -1) {
            parentUpdate = parent.shouldUpdateObject(mapBound);
        }
        boolean pathUpdate = false;
        // The path box is only tested when the parent did not already keep the entity alive.
        if (!parentUpdate && pathWay != null) {
            pathUpdate = isPathInMap(mapBound);
        }

        boolean timeLineUpdate = false;
        if (currentEntityTimeLineManager != null) {
            timeLineUpdate = currentEntityTimeLineManager.definition.shouldUpdateObject(mapBound);
        }
        return parentUpdate || pathUpdate || timeLineUpdate || areObjectBoundsInsideRect(mapBound);
    }

    @Override
    public void update() {
        // With a path, super.update is skipped, so the active flag, parent bone copy and parallax
        // skeleton offset are not applied. Only the skeleton state is pushed.
        if (pathWay != null) {
            moveAlongPath();
            if (rotationMode == 4 && pathWay != null) {
                alignRotationToVelocity();
            }
            applySkeletonState();
        } else
            super.update();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Scale, flip and rotation are pushed to the root bone here without a renderer update, and
        // the bounds are then refreshed from the animation.
        SpineSkeleton.setFlipX(animation.renderer.skeleton, layer == -1);
        animation.renderer.skeleton.getRootBone().setScaleX(getScaleX());
        animation.renderer.skeleton.getRootBone().setScaleY(getScaleY());
        animation.renderer.skeleton.getRootBone().setRotation(rotation);

        if (isGUIEntity && boneFollower != null) {
            boneFollower.updateBounds();
        }
        updateObjectBounds();
    }

}
