/*
 * Wraps a particle effect that is loaded by name as a game entity, which can sit at a fixed point
 * or follow a Spine bone. create builds an instance, and setup loads and starts the effect and
 * hooks a BoundedCollider to it for bounds; create can also add the entity to the level. update
 * then keeps the emitters at the entity's position, and paint renders the effect and the collider.
 * The entity removes itself when the effect failed to load, or on completion when
 * markRemoveOnComplete was called, and onDestroy returns it to the static vfxPool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ParticleEffectVFX;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import app.debug.DebugManager;
import collision.BoundedCollider;

public class ParticleFX extends AnimatedGameObject {
    public static ObjectPool vfxPool;
    public ParticleFX() {
        super(354);
        initialize();
    }

    /**
     * Builds a new instance rather than taking one from vfxPool; volume comes from the passed game
     * object or defaults to 1, and the inherited gameObject field is cleared after setup.
     */
    public static ParticleFX create(String effectName, float x, float y, boolean follow, int drawOrder, float rotation, float scale,boolean tag,float r, float g, float b, float a,Bone bone, GameEntity gameObject,boolean boneFollow,boolean isAlwaysVisible, boolean isSpawned) {
        ParticleFX particleFX = new ParticleFX();
        particleFX.volume = gameObject == null ? 1 : gameObject.volume;
        particleFX.setup(effectName,x,y,follow,drawOrder,rotation,scale,tag,r,g,b,a,bone,gameObject,boneFollow,isAlwaysVisible);
        particleFX.gameObject = null;
        if(isSpawned)
            LevelManager.getInstance().addEntity(particleFX);
        return particleFX;
    }

    /**
     * Creates 75 pooled instances up front; onDestroy releases into this pool, so it must exist
     * before any effect is destroyed. Failures are logged, and the stack trace is printed only
     * when debug logging is on.
     */
    public static void initVFXPool(){
        try{
            vfxPool =  new ObjectPool();
            vfxPool.populate(ParticleFX.class,75);
        }catch (Exception e){
            DebugManager.log("Error creating VFX Pool");
            if(GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }

    public void initialize() {
    }

    public final void setup(String animName, float x, float y, boolean follow, int skinId, float rotation, float effectScale, boolean rot,float r, float g, float b, float a,Bone bone, GameEntity gameObject,boolean boneFollow, boolean isAlwaysVisible) {
        // A bone's world position takes precedence over x and y as the start point.
        if(bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }else{
            position.x = x;
            position.y = y;
        }

        velocity.set(0, 0);
        this.followBone = follow;
        this.bone = bone;

        setScale(effectScale);
        this.rotation = rotation;

        this.owner = gameObject;
        // Draws one layer above the owner, or at the passed draw order when there is no owner.
        drawOrder = gameObject == null ? skinId : gameObject.drawOrder + 1f;
        this.effectName = animName;
        // The effect's assets are looked up in a folder named after the effect.
        String path = "Images/GameObjects/particleEffects/" + effectName + "/";

        try {
            animation = new ParticleEffectVFX(path, effectName, this);
            animation.effects.start();

            boundsRenderer = new BoundedCollider(null);
            // The collider listens to the effect and gathers the extent that updateObjectBounds
            // reads later.
            animation.effects.setEffectListener(boundsRenderer);
        }catch (RuntimeException e){
            try{
                DebugManager.logInternal("ParticleFX Effect Missing: " +  effectName + " From  " + gameObject, (short) 4);
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }

        tintColor.set(r,g,b,a);

        updateObjectBounds();

        setVolume();

        setRemove(false);

        int canvasType = GameManager.currentCanvas.platformType;
        // Only canvas types 500 and 524 leave the effect as a non-GUI entity.
        this.isGUIEntity =  !(canvasType ==  500 || canvasType ==  524 );

    }

    public void setBone(Bone bone){
        this.bone = bone;
    }

    public void setAnimationTime(float time) {
        if (animation != null && animation.effects != null) {
            animation.effects.setSpeed(time);
        }
    }

    public void markRemoveOnComplete() {
        this.removeOnComplete = true;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void update() {
        // When followBone is set, bone must be non-null, because it is read here without a check.
        if (followBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Only horizontal velocity moves the effect.
        position.x += velocity.x * deltaTime;

        if (animation != null) {
            // The emitters are moved to the new position before the effect's own position update.
            refreshEmitters();
            animation.updatePosition();
        } else {
            setRemove(true);
        }

            // Moves the effect against the formation's speed override; for example, an override x
            // of 100 with a deltaTime of 0.02 shifts it left by 2.
            if(CameraFollowFormation.getInstance() != null){
                position.x -= CameraFollowFormation.getInstance().speedOverride.x * deltaTime;
                position.y -= CameraFollowFormation.getInstance().speedOverride.y * deltaTime;
            }

    }

    public boolean followBone;
    public String effectName;
    public Bone bone;
    public float scale = 1.0f;
    public boolean removeOnComplete;
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // Effects owned by an entity with showTimelineVFX off are skipped entirely, including the
        // collider drawing.
        if (owner != null && !owner.showTimelineVFX) return;
        if(animation != null && animation.effects != null)
            animation.effects.render(polygonSpriteBatch,point);
        if (boundsRenderer != null) {
            boundsRenderer.draw(polygonSpriteBatch,point);
        }

    }

    public GameEntity owner;
    public BoundedCollider boundsRenderer;

    @Override
    public void particleEffectComplete(ParticleEffect pEffect) {
        // Removal happens only when markRemoveOnComplete was called; otherwise the entity stays
        // after its effect completes.
        super.particleEffectComplete(pEffect);
        if(removeOnComplete)
            removeVFX();

        // Forwards completion to the owner's own gameObject, when there is an owner.
        if(owner != null && owner.gameObject != null)
            owner.gameObject.particleEffectComplete(pEffect);

    }

    public final void removeVFX() {
        setRemove(true);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        if(boundsRenderer != null && !boundsRenderer.isEmpty()){
            left = boundsRenderer.getMinX();
            right = boundsRenderer.getMaxX();
            top = boundsRenderer.getMinY();
            bottom = boundsRenderer.getMaxY();
            // clamp oversized particle bounds to 800 around the position
            if(right - left > 800){
                left = position.x - 400;
                right = position.x + 400;
            }

            if(bottom - top > 800){
                top= position.y - 400;
                bottom = position.y + 400;
            }
        } else {
            // Before the collider has any extent, a box of 10 times scale in each direction is
            // used, which is 20 by 20 at the default scale of 1.
            left = position.x - scale * 10;
            right = position.x + scale * 10;
            top = position.y - scale * 10;
            bottom = position.y + scale * 10;
        }
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect r){
        // The sound check tests only the position point, not the bounds.
        return r.contains(position);
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // isDeallocating makes a nested call, such as one reached through owner._deallocateClass,
        // return at once; it is reset at the end so that a later call runs in full.
        if(isDeallocating)
            return;
        isDeallocating = true;

        if(owner != null)
            owner._deallocateClass();
        owner =null;
        bone = null;
        super._deallocateClass();

        isDeallocating = false;
    }

    /** Starts the effect's emission again (the counterpart of stopEmission). */
    public void start() {
        if (animation != null && animation.effects != null)
            animation.effects.start();
    }

    public void stopEmission() {
        if (animation != null && animation.effects != null)
            animation.effects.stop();
    }

    /** Sets the direction the effect emits in; refreshEmitters hands it to the running emitters. */
    public void setAngle(float angle) {
        this.rotation = angle;
        // Also writes the angle into the running effect, where refreshEmitters applies it.
        if (animation != null && animation.effects != null && animation.effects.particleEffect != null)
            animation.effects.particleEffect.rotation = angle;
    }

    /** Brings the running emitters up to the effect's position and angle without restarting them. */
    public void refreshEmitters() {
        if (animation == null || animation.effects == null || animation.effects.particleEffect == null) return;
        ParticleEffect effect = animation.effects.particleEffect;
        effect.setPosition(position.x, position.y);
        effect.applyRotation();
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + this.name + ": " + effectName + "]";
    }

    @Override
    public void onDestroy() {
        // Requires initVFXPool to have created vfxPool first.
        vfxPool.release(this);
    }
}
