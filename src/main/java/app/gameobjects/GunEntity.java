/*
 * Wraps a Spine skeleton as a game entity. Its only per-update work is refreshing the animation
 * position, and painting draws the skeleton with the camera offset. The constructor looks up the
 * "fire" and "bullet" bones and loads a charge decoration effect only when the fire bone exists.
 * Callers drive the clip through playAnimation and toggle renderer updates through setLooping.
 */
package app.gameobjects;

import app.entities.SpineLoader;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

public class GunEntity extends GameEntity {

    public final Bone fireBone;
    public ParticleFX emitter;
    public VFXData chargeDeco;
    public final Bone bulletBone;

    public GunEntity(SpineLoader skeletonData) {
        animation = new SpineAnimation(this, skeletonData);
        fireBone = animation.renderer.skeleton.findBone("fire");
        // Spine's findBone returns null when the bone is absent, so skeletons without a fire bone
        // leave chargeDeco null.
        if (fireBone != null) {
            this.chargeDeco = VFXData.parseSpec("timelineFX/charge/fireGunDeco");
        }
        bulletBone = animation.renderer.skeleton.findBone("bullet");
    }

    public int getCurrentAnimation() {
        return animation.currentAnimation;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onDestroy() {
        if (emitter != null) {
            emitter.markRemoveOnComplete();
            // The field is cleared so that a second onDestroy call skips the emitter.
            emitter.stopEmission();
            emitter = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {
        SpineSkeleton.drawWithLayer(polygonSpriteBatch, animation.renderer.skeleton, cameraOffset);
    }

    public void playAnimation(int pending_count, boolean direction) {
        // true passes -1 and false passes 1 as the third setAnimation argument.
        animation.setAnimation(pending_count, false, direction ? -1 : 1);
    }

    @Override
    public void resetEntity() {
    }

    public void setLooping(boolean isLoop) {
        animation.renderer.updateEnabled = isLoop;
    }

    @Override
    public void update() {
        animation.updatePosition();
    }


}
