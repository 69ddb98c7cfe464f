/*
 * A short-lived rectangular hit area that passes a collision event to whatever it touches and then
 * removes itself once its lifetime has run out. spawn calls setup to size and place axis-aligned
 * bounds and to attach an optional VFX entity, then registers the bullet with the current level.
 * spawnFlat, createExplosion and spawnWithHeight only fill in default arguments for spawn. update
 * counts ticks and sets the removal flag once elapsed time passes lifetime. _deallocateClass frees
 * the attached effect before the superclass does its own teardown.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.LevelManager;

public class Bullet extends AnimatedGameObject {
    /**
     * Compared in update against ticksAlive * deltaTime; setup resets it to 3 on every spawn.
     */
    public float lifetime;
    /**
     * VFX entity that setup creates when vfxData is non-null; _deallocateClass frees it together
     * with this bullet.
     */
    public GameEntity effect;
    /** The entity whose shot made this explosion, when one is given. */
    public GameEntity owner;
    /**
     * Counts update calls since the last removal; it goes back to 0 when the removal flag is set.
     */
    public int ticksAlive;
    public Bullet(){
        super(309);
    }

    /**
     * The collider bounds are fully set before the bullet is registered; returns this so calls can
     * be chained.
     */
    public final Bullet spawn(Vector22 position, float width, float height, float percentageHeight, String tag, float damage, VFXData vfxData, float worldScale){
        setup(position, width, height, percentageHeight, tag, damage, vfxData, worldScale);
        LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), this, null);
        return this;
    }
    public Bullet spawnFlat(Vector22 position, float width, float height, String tag, float damage, VFXData vfxData, float worldScale){
        // A percentageHeight of 0 keeps the given width and height, or the 100 defaults, instead
        // of sizing the bounds from the effect.
        return spawn(position,width, height, 0,tag,damage, vfxData,worldScale);
    }
    /** spawnFlat at scale 1 for an explosion that owner's shot made (SniperMarkerMissile). */
    public Bullet createExplosion(Vector22 position, float width, float height, String tag, float damage, VFXData vfxData, GameEntity owner){
        // setup never writes owner, so the value set here survives the spawn.
        this.owner = owner;
        return spawnFlat(position, width, height, tag, damage, vfxData, 1.0f);
    }
    public Bullet spawnWithHeight(Vector22 position, float percentageHeight,String tag, float damage, VFXData vfxData, float worldScale){
        // Width and height of 0 become 100 in setup; the effect-based size then replaces them
        // whenever an effect exists.
        return spawn(position, 0,0,percentageHeight,tag,damage, vfxData,worldScale);
    }

    /**
     * The effect is created before the size is computed because the percentage sizing reads
     * effect.animation. Example: with a timeline, worldScale 2 and percentageHeight 0.5, width =
     * height = 100 * 2 * 0.5 = 100.
     */
    public final void setup(Vector22 position, float width, float height,float percentageHeight, String tag, float damage,VFXData vfxData, float worldScale){
        this.position = position;
        this.damage = damage;
        if(width == 0){
            width = 100; // auto width = 100
        }
        if(height == 0){
            height = 100; // auto height = 100
        }
        this.drawOrder = position.z;
        if(vfxData != null) {
            effect = VFXData.createVFXAt(vfxData,position,false,1,0.0f,worldScale,false,this,false,null);
        }
        // Each setup builds a new collider and tags it with the given tag as its animation name.
        this.collision = new BoundedCollider(this);
        collision.setAnimationName(tag);
        // effect is non-null only when vfxData was non-null, so vfxData can be read safely inside
        // this block.
        if(percentageHeight != 0.0f && effect != null){
            if(vfxData.timelineName != null){
                width = 100 * worldScale * percentageHeight;
                height = width;
            }else {
                width = effect.animation.getWidth() * worldScale * percentageHeight;
                height = effect.animation.getHeight() * worldScale * percentageHeight;
            }
        }
        ((BoundedCollider)collision).minX = (int) (position.x - width/2);
        ((BoundedCollider)collision).maxX = (int) (position.x + width/2);
        ((BoundedCollider)collision).minY = (int) (position.y - height/2);
        ((BoundedCollider)collision).maxY = (int) (position.y + height/2);

        // Clears any earlier removal flag, so update decides removal again from a zero tick count.
        setRemove(false);

        // Call setLifetime after spawning to use a value other than 3.
        setLifetime(3);
    }
    public void setLifetime(float timeToLive){
        lifetime = timeToLive;
    }
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call return at once while the effect and the superclass are
        // being torn down.
        if(deallocating) return;
        deallocating = true;
        if(effect != null){
            effect._deallocateClass();
        }
        effect = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject other){
        // Every object touched gets event 10, with this bullet as its source.
        other.onExternalEvent(10,this);
        return false;
    }
    @Override
    public void animationEvent(int eventID, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateID) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch ps, Vector22 cameraPosition) {
        // Only the collider is drawn; the bullet has no sprite of its own.
        if(this.collision != null) this.collision.draw(ps,cameraPosition);
    }

    @Override
    public void update() {
        ticksAlive++;
        // Example: with lifetime 3 and deltaTime 1/60, removal comes after about 180 ticks. A null
        // collider triggers removal on the next update.
        if(ticksAlive * deltaTime > lifetime || collision == null){
            ticksAlive = 0;
            setRemove(true);
        }
    }

}
