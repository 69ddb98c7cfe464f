/*
 * Implements BaseAnimator on a Spine skeleton. Every constructor funnels into the one that takes a
 * SpineSkeleton. That constructor caches the root bone, poses it at the owner's position and
 * rotation, and builds a collision Rect from an optional "boundingbox" attachment. setOffset
 * rebuilds that Rect from the stored extents. setAnimation forwards new or forced animations to
 * the renderer and to each registered TrackListener.
 */
package com.taltavik.gamemanager;

import app.core.ObjectIterator;
import app.entities.SpineLoader;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.SpineSkeleton;

public class SpineAnimation extends BaseAnimator {
    public Bone bone;
    public int width, height;
    public float minX, maxX, minY, maxY;
    /**
     * Separate reentrancy guard for this class, because super.dispose sets and clears the
     * inherited disposing flag itself.
     */
    public boolean disposing16 = false;

    public SpineAnimation(GameEntity owner, SpineLoader config, boolean isDebugging) {
        this(owner, new SpineSkeleton(owner, config,isDebugging));
    }

    public SpineAnimation(GameEntity owner, String path, String atlas, float scale) {
        this(owner, new SpineSkeleton(path, atlas, scale, owner));
    }

    public SpineAnimation(GameEntity owner, SpineLoader config) {
        this(owner, new SpineSkeleton(owner, config));
    }

    public SpineAnimation(GameEntity owner, SpineSkeleton skeleton) {
        this.renderer = skeleton;
        // The root bone must be cached before setTarget, which calls updatePosition and rotates
        // this bone.
        bone = renderer.skeleton.getRootBone();
        setTarget(owner);
        buildBounds();
    }

    @Override
    public void dispose() {
        if (disposing16) return;
        disposing16 = true;
        bone = null;
        super.dispose();
        disposing16 = false;
    }

    @Override
    public void clearState() {
        // Disposes the renderer's config before the renderer, then drops the renderer and owner.
        // frames and timeline are not touched here.
        if (renderer != null && renderer.config != null) renderer.config.dispose();
        if (renderer != null) renderer.dispose();
        renderer = null;
        owner = null;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setAnimation(int id, boolean force, int track) {
        // Runs when the id changes, or when it is unchanged and force is true. Two calls with the
        // same id and force false reach the renderer only once. currentAnimation is updated either
        // way.
        if (currentAnimation == id && force || currentAnimation != id) {
            renderer.setAnimation(id, track);
            if (renderer.getListeners() != null) {
                ObjectIterator it = renderer.getListeners().iterator();
                while (it.next()) {
                    TrackListener listener = (TrackListener) it.current();
                    listener.onTrackStarted(id, force, track);
                }
            }
            frame = track;
        }
        currentAnimation = id;
    }

    @Override
    public void setSpeed(int type) {
        frame = type;
        renderer.loopCount = type;
    }

    @Override
    public void updatePosition() {
        GameEntity owner = this.owner;
        Vector22 owner_position = owner.position;
        applyRoot(owner_position.x, owner_position.y, owner.rotation);
    }

    @Override
    public void setTrack(int track) {
        GameEntity owner = this.owner;
        Vector22 owner_position = owner.position;
        // Uses applyPose, which always rotates the root bone and advances the renderer by track
        // frames instead of the owner's framesToSkip.
        applyPose(owner_position.x, owner_position.y, owner.rotation, track);
    }

    @Override
    public void setFlip(boolean flipX) {
        GameEntity owner = this.owner;
        Vector22 owner_position = owner.position;
        applyRoot(owner_position.x, owner_position.y, owner.rotation);
    }

    @Override
    public void setOffset(float x, float y) {
        if (entity == null) return;
        entity.reset();
        // Rebuilt from the stored bounding-box extents plus the offset, then scaled about its
        // centre by the root bone's scale. For example, minX -10, maxX 10 and x 5 give left -5 and
        // right 15 before scaling.
        entity.setLeft(minX + x);
        entity.setRight(maxX + x);
        entity.setTop(minY + y);
        entity.setBottom(maxY + y);
        entity.scaleAboutCenter(bone.getScaleX(), bone.getScaleY());
        entity.recalculate();
    }

    // Derives the collision rect from the "boundingbox" attachment, if the skeleton has one
    public final void buildBounds() {
        // The Rect is created first, so a skeleton without the attachment still gets a non-null
        // Rect, with width and height left at 0.
        entity = new Rect();
        if (renderer.skeleton.findSlot("boundingbox") == null) {
            return;
        }
        if (renderer.skeleton.getAttachment("boundingbox", "boundingbox") == null) return;
        float[] vertices =
                ((BoundingBoxAttachment) (renderer.skeleton.getAttachment("boundingbox", "boundingbox"))).getVertices();
        float minX, maxX, minY, maxY;
        // The vertices are flat x,y pairs, and the extents start from the first pair and widen
        // from there. For example, (-2,0), (3,4) and (1,-1) give width 5 and height 5.
        minX = maxX = vertices[0];
        minY = maxY = vertices[1];
        for (int i = 2; i < vertices.length - 1; i += 2) {
            float x = vertices[i];
            if (x > maxX) maxX = x;
            if (x < minX) minX = x;
            float y = vertices[i + 1];
            if (y > maxY) maxY = y;
            if (y < minY) minY = y;
        }
        width = (int) (maxX - minX);
        height = (int) (maxY - minY);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        entity.set(minX, minY, maxX - minX, maxY - minY);
    }

    public void setTarget(GameEntity owner) {
        this.owner = owner;
        if (owner != null) {
            renderer.assignOwner(owner);
            updatePosition();
        }
    }

    public void applyRoot(float x, float y, float angle) {
        renderer.skeleton.setX(x);
        renderer.skeleton.setY(y);
        // Owners with dontRotateViaRoot keep the root bone's rotation unchanged. The frame step
        // comes from the owner's framesToSkip.
        if (!owner.dontRotateViaRoot) bone.setRotation(angle);
        renderer.updateFrames(owner.framesToSkip);
    }

    public void applyPose(float x, float y, float angle, int delta) {
        renderer.skeleton.setX(x);
        renderer.skeleton.setY(y);
        bone.setRotation(angle);
        renderer.updateFrames(delta);
    }
}
