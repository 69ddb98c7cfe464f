/*
 * Shows one effect, configured from map attributes with defaults from a CSV config shared by all
 * instances, either as a Spine animation with an optional hit grid or, when timelineFx is set, as
 * a particle effect with its own sounds. The constructor runs loadStaticConfig, applyProperties,
 * initialize and updateObjectBounds in that order, and initialize ends by calling activate or
 * deactivate. Cinematic, switch and external events turn the effect on or off, or mark it for
 * removal. While active, updateMovement follows a parent bone, attach bone or path, removes the
 * object over tiles flagged killVfx, and refreshes collision, particles and looping-sound volumes.
 */
package com.taltavik.newgameproject;

import app.debug.DebugManager;
import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.SpineSkeleton;
import app.enemies.EnemyBase;
import app.config.ValueListener;
import app.audio.ParticleManager;
import collision.BoundedCollider;
import collision.Collider2;
import collision.HitGrid;
import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SoundPlayer;

public class CustomVfxObject extends EnemyBase implements ValueListener {
    /**
     * Repeat count passed to the animation and particle effect; -1 when the map gives none.
     */
    public int loopCount;
    public ParticleEffect particleEffect;
    /**
     * Collider created on activation and handed to the particle effect; updateObjectBounds prefers
     * its bounds once it is not empty.
     */
    public BoundedCollider effectPolygon;
    /**
     * Bone whose world position overrides position each movement update; set only by the
     * two-argument constructor.
     */
    public Bone attachBone;
    public boolean timelineFx;
    public boolean spawnedByEnemy;
    public boolean rotateWithParentBone;
    public boolean soundLooping;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;
    /**
     * Counts particle updates between sound-volume refreshes; reset after it passes 30.
     */
    public int frameCounter;

    /**
     * Maps a sound id (Integer) to the instance id (Long) of a looping sound this object started,
     * filled by onProgress.
     */
    public ObjectMap playingSounds = new ObjectMap();

    public boolean activated;
    public String animationName;

    /**
     * Shared by all instances; loaded by the first constructor and cleared by _deallocateStatic or
     * _initStatic.
     */
    public static EnemyConfig vfxConfig;
    public boolean alwaysUpdate;
    public boolean ignoreParentBoneScale;

    public CustomVfxObject(MapObjectData mapData) {
        super(342, mapData);
        isEffect = true;
        // Must run before applyProperties, whose fallback values read vfxConfig fields, and
        // applyProperties must run before initialize, which branches on timelineFx, animationName
        // and activated.
        loadStaticConfig();
        applyProperties(mapData.attributes);

        initialize();
        updateObjectBounds();
        doesShockDamage = true;
        targetable = false;

    }

    /**
     * attachBone is assigned only after this(mapData) has run initialize, so it first takes effect
     * in updateMovement.
     */
    public CustomVfxObject(MapObjectData mapData, Bone attachBone) {
        this(mapData);
        this.attachBone = attachBone;
    }

    /**
     * Also re-applies the current animation, and picks the collision layer by who spawned the
     * effect. In particle mode it starts the effect, gives it a new empty bounds collider and
     * plays one random sound set.
     */
    private void activate() {
        playAnimation();
        this.activated = true;

        if (collision != null) {
            if (spawnedByEnemy) {
                collision.setAnimationName("enemyExplosion");
            } else {
                collision.setAnimationName("environmentalDamage");

            }
        }

        if (timelineFx && particleEffect != null) {
            particleEffect.start();

            effectPolygon = new BoundedCollider(null);
            particleEffect.boundsCollider = effectPolygon;

            playRandomSoundSet();
        }

    }

    /**
     * Switches the hit grid to "ignoreCollisions" rather than removing it, so activate can restore
     * its layer later. Stops the particle effect with the sounds this object tracks, and any
     * sounds the Spine renderer plays.
     */
    private void deactivate() {
        this.activated = false;

        if (collision != null) {
            collision.setAnimationName("ignoreCollisions");
        }

        if (timelineFx && particleEffect != null) {
            particleEffect.stop();
            stopSounds();
        }

        if (animation != null && animation.renderer != null) {
            animation.renderer.stopAllSounds();
        }
    }


    private void applyProperties(ObjectMap properties) {

        // Each stat parses the map attribute when present, otherwise the config value turned into
        // a string; a non-numeric attribute makes Float.parseFloat throw.
        maxHP = currentHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", "" + vfxConfig.hp));
        damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", "" + vfxConfig.damage));
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "" + vfxConfig.gravity));
        maxVelocityY = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + vfxConfig.maxDownwardVelocity));
        damageTakenMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damageMultiplier", "" + vfxConfig.damageMultiplier));
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "" + vfxConfig.speed));

        isAdditiveAnim = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        timelineFx = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("loopCount", "-1"));

        // Compares the exact string, so "TRUE" leaves the effect inactive, while the flags parsed
        // with Boolean.parseBoolean below ignore case.
        activated = ((String) properties.getOrDefault("activate", "true")).equals("true");
        animationName = (String) properties.getOrDefault("animationName", "energyBall1");
        spawnedByEnemy = Boolean.parseBoolean((String) properties.getOrDefault("isSpawnedByEnemy", "false"));
        // The map flag is negative, so rotation with the parent bone stays on unless
        // "dontRotateWithParentBone" is "true".
        rotateWithParentBone = !Boolean.parseBoolean((String) properties.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean((String) properties.getOrDefault("ignoreParentBoneScale", "false"));

        setSoundLooping(Boolean.parseBoolean((String) properties.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean((String) properties.getOrDefault("alwaysUpdate", "false"));
    }


    /**
     * Does nothing in particle mode, where initialize leaves animation null.
     */
    private void playAnimation() {
        if (animation != null) {
            animation.setAnimation(PlatformService.hashString(animationName), true, loopCount);
        }
    }

    /**
     * The timelineFx test comes before any use of animation.renderer, since animation is null in
     * that mode. With zero damage or particle mode there is no hit grid at all.
     */
    private void rebuildCollision() {
        if (damage == 0f || timelineFx) {
            collision = null;
        } else if (spawnedByEnemy) {
            collision = new HitGrid(animation.renderer.skeleton);
            collision.setAnimationName("enemyExplosion");
            // Positions the skeleton before the grid reads it, so the first bounds match the
            // object's current place.
            animation.updatePosition();
            collision.updateBounds();
        } else {
            collision = new HitGrid(animation.renderer.skeleton);

            collision.setAnimationName("environmentalDamage");
            animation.updatePosition();
            collision.updateBounds();
        }
    }

    /**
     * In particle mode a missing effect is only logged and particleEffect stays null, so the later
     * null checks skip all particle work. The same happens when particle effects are disabled in
     * GameConfigManager.
     */
    public void initialize() {
        if (timelineFx) {
            animation = null;
            if (GameConfigManager.particleEffectsEnabled) {
                // Effect assets are looked up in a folder named after animationName, e.g.
                // "energyBall1" reads "Images/GameObjects/particleEffects/energyBall1/".
                String effectPath = "Images/GameObjects/particleEffects/" + animationName + "/";
                try {
                    particleEffect = ParticleManager.createEffect(effectPath, animationName, position.x, position.y, rotation, loopCount, getScaleX(), getScaleY(), null, false, this);
                } catch (RuntimeException e) {
                    try {
                        DebugManager.logInternal("CustomVFX Effect Missing: " + animationName + " From  " + name, (short) 4);
                    } catch (Exception logError) {
                        logError.printStackTrace();
                    }
                }
            }
        } else if (isAdditiveAnim) {
            animation = new SpineAnimation(this, AnimationIds.additiveVfxAnim);
        } else {
            animation = new SpineAnimation(this, AnimationIds.vfxAnim);
        }

        cacheScaledBone();
        if (scaledBone != null) {
            scaledBone.setScale(getScaleX(), getScaleY());
        }

        playAnimation();
        rebuildCollision();

        if (activated) {
            activate();
        } else {
            deactivate();
        }
    }

    /**
     * Loads the CSV only when no config is held, so instances share one copy until the static
     * state is cleared.
     */
    public void loadStaticConfig() {
        if (vfxConfig == null) {
            vfxConfig = new EnemyConfig("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }

    /**
     * Disposes the shared config so the next instance reloads it from file.
     */
    public static void _deallocateStatic() {
        if (vfxConfig != null) {
            vfxConfig.dispose();
        }
        vfxConfig = null;
    }

    /**
     * Drops the reference without disposing it.
     */
    public static void _initStatic() {
        vfxConfig = null;
    }

    @Override
    public void onAwake() {
        super.onAwake();
    }

    @Override
    public void _deallocateClass() {
        // Returns early if deallocation of the superclass calls back into this method.
        if (deallocating) {
            return;
        }
        deallocating = true;
        attachBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCinematicEvent(String evt, String[] args, Cinematic cinematic) {
        // Event names match regardless of case; all other events are ignored.
        if (evt.equalsIgnoreCase("activate")) {
            activate();
        } else if (evt.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String evt, float num) {

        if (evt.equalsIgnoreCase("remove")) {
            // Any value other than 1 clears the removal flag.
            setRemove(num == 1);
        } else if (evt.equalsIgnoreCase("activate")) {
            // Only 1 and 0 have an effect; any other value leaves the state unchanged.
            if (num == 1) {
                activate();
            } else if (num == 0) {
                deactivate();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String evt, String str) {
        // The value has the form "name*loops": "explode*3" plays "explode" three times and plain
        // "explode" loops with -1. Unlike the other handlers, the event name here is
        // case-sensitive, and a non-integer loop count makes parseInt throw.
        if (evt.equals("animToSet")) {
            String[] split = str.split("\\*");
            String animName = split[0];
            int loops = split.length == 1 ? -1 : Integer.parseInt(split[1]);
            animationName = animName;
            loopCount = loops;
            playAnimation();
        }
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // An active effect with alwaysUpdate counts as visible and is updated outside the view
        // rectangle.
        if (alwaysUpdate && activated) return true;

        return super.areObjectBoundsInsideRect(rect);
    }
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (alwaysUpdate && activated) return true;

        return super.shouldUpdateObject(rect);
    }


    @Override
    public void onExternalEvent(int eventType, GameEntity entity) {
        super.onExternalEvent(eventType, entity);
        // When the linked enemy sends event 618, the effect turns off and removes itself.
        if (eventType == 618) {
            if (linkedEnemy != null && entity.UID == linkedEnemy.UID) {
                deactivate();
                setRemove(true);
            }
        }
    }

    public final void removeIfInsideBlock() {
        float x = position.x;
        float y = position.y;

        // Looks up the topmost collider at the effect's position; a tile with killVfx set removes
        // the effect.
        Collider2 top_tile = LevelManager.getInstance().getTopmostAtPreferred(x,y,belowCollisionPoly);
        if(top_tile != null && top_tile.killVfx)
            setRemove(true);
    }

    @Override
    public void particleEffectComplete(ParticleEffect effect) {
    }

    /**
     * Releases the finished effect to the manager and drops the reference, so the null checks
     * elsewhere stop using it.
     */
    @Override
    public void particleEffectEmissionComplete(ParticleEffect effect) {
        ParticleManager.releaseEffect(effect);
        if (effect == particleEffect) {
            particleEffect = null;
        }
    }

    public void onStateChange(int state) {
    }

    public void stopStateTimer() {
        unusedTimer.stop();
    }

    @Override
    public void updateMovement() {
        // An inactive effect neither moves nor updates its particles or sounds.
        if (!activated) return;
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            if (!ignoreParentBoneScale)
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        // The particle effect gets the position from the parent-bone step, before attachBone and
        // the path change it this frame.
        if (particleEffect != null) {
            particleEffect.setPosition(position.x, position.y);
        }
        if (attachBone != null) {
            position.x = attachBone.getWorldX();
            position.y = attachBone.getWorldY();
        }
        // followPath runs after the bone-based placement.
        if (pathWay != null) {
            followPath();
        }

        removeIfInsideBlock();

        if (animation != null) {
            animation.updatePosition();
        }

        if (collision != null) {
            collision.updateBounds();
        }

        if (timelineFx && particleEffect != null) {
            particleEffect.update();
            frameCounter++;
            // Volumes are refreshed once every 31 particle updates: the counter reaches 31,
            // triggers, and starts again from 0.
            if (frameCounter > 30) {
                updateSoundVolumes();
                frameCounter = 0;
            }
        }
    }

    @Override
    public void onProgress(int sound, long soundId, float volume) {
        // An instance id of -1 is skipped. Only looping sounds are tracked, keyed by sound id, so
        // a second instance of the same sound replaces the stored one.
        if (soundId == -1)
            return;
        if (soundLooping) {
            playingSounds.put(sound, soundId);
        }
    }


    public void setSoundLooping(boolean loop) {
        this.soundLooping = loop;
    }

    @Override
    public void onPlayerCollision(AnimatedGameObject p) {

        if (!p.isBullet) {
            p.onExternalEvent(10, this);
        }
    }

    @Override
    public void onCollisionExtra(AnimatedGameObject p) {
    }

    @Override
    public void applyDamage(GameEntity e, float damage) {
        // Acts only on entities whose type is 2, sending them event 12.
        if (e.type != 2) return;
        e.onExternalEvent(12, this);
    }

    /**
     * Reads particleEffect without a null check; activate calls it only when the effect exists.
     * Picks one sequence at a random index below the number of sequences and plays all of its
     * sounds at this object's volume, with this object as listener so onProgress can record
     * looping instances.
     */
    public final void playRandomSoundSet() {
        if (particleEffect.soundSequences == null)
            return;

        Integer[][] soundsAvailable = particleEffect.soundSequences;
        int randomIndex = PlatformService.randomIntBelow(soundsAvailable.length);
        Integer[] selectedSoundset = soundsAvailable[randomIndex];

        for (int i = 0; i < selectedSoundset.length; i++) {
            GameEvents.playSoundWithVolumeAndListener(selectedSoundset[i], volume, soundLooping, this);
        }
    }

    /**
     * Applies the object's current volume to every tracked sound. A volume of zero or less stops
     * the instance and drops it through the iterator, so the loop can continue. Sounds that
     * GameEvents cannot find are left as they are.
     */
    public final void updateSoundVolumes() {
        ObjectIterator iterator = playingSounds.keyIterator();

        while (iterator.next()) {
            Integer soundId = (Integer) iterator.current();
            Long instanceId = (Long) playingSounds.get(soundId);

            SoundPlayer sound = GameEvents.getSound(soundId);

            float soundVolume = this.volume;

            if (soundVolume <= 0) {
                stopSound(soundId, instanceId);
                iterator.remove();
            } else if (sound != null) {
                sound.updateVolume(instanceId, soundVolume);
            }
        }
    }

    /**
     * Stops every tracked instance and empties the map as it goes.
     */
    public final void stopSounds() {
        ObjectIterator iterator = playingSounds.keyIterator();

        while (iterator.next()) {
            Integer soundId = (Integer) iterator.current();
            Long instanceId = (Long) playingSounds.get(soundId);

            stopSound(soundId, instanceId);
            iterator.remove();
        }
    }

    public final void stopSound(Integer soundId, Long instanceId) {
        GameEvents.stopSoundInstance(soundId, instanceId);
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 point) {
        // An inactive effect draws nothing. Otherwise it draws the skeleton, colliders and path
        // first, and the particles on top of them.
        if (!activated) return;

        if (animation != null) {
            SpineSkeleton.drawInternal(spriteBatch, animation.renderer.skeleton, point, false);
        }

        if (collision != null) {
            collision.draw(spriteBatch, point);
        }

        if (effectPolygon != null) {
            effectPolygon.draw(spriteBatch, point);
        }

        if (pathWay != null) {
            pathWay.drawPath(spriteBatch, point);
        }

        if (timelineFx && particleEffect != null) {
            particleEffect.paint(spriteBatch, point);
        }
    }

    /**
     * Bounds come from the first source available: a non-empty effect collider, then a 200-unit
     * box around the position when there is no hit grid, then the hit grid.
     */
    @Override
    public void updateObjectBounds() {
        if (effectPolygon != null && !effectPolygon.isEmpty()) {
            left = effectPolygon.getMinX();
            right = effectPolygon.getMaxX();
            top = effectPolygon.getMinY();
            bottom = effectPolygon.getMaxY();

            // A span over 800 is replaced by 800 centred on the position: an effect from x 0 to
            // 1000 with position.x 300 gets left -100 and right 700.
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }

            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }

        } else if (collision == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            left = collision.getMinX();
            right = collision.getMaxX();
            top = collision.getMinY();
            bottom = collision.getMaxY();
        }
    }

    @Override
    public void setKeepAlive() {
        // Defaults to true, and only a kept-alive object has its removal recorded with the level
        // manager.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));

        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            // Unlike updateMovement, this copies the bone scale even when ignoreParentBoneScale is
            // set.
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(final float x, final float y, final float rotationSpeed, final float sin, final float cos) {

        // An object driven by a parent bone ignores its parent's motion here, because the bone
        // already places it.
        if (parentBone != null) {
            return;
        }
        saveOldParameters();

        // Translates by the parent's offset, then rotates the result about the parent's position
        // with the given sin and cos. Adding the differences in the next lines amounts to
        // assigning the rotated coordinates.
        final float newX = position.x += x;
        final float newY = position.y += y;

        final float rotationCenterX = parent.position.x;
        final float rotationCenterY = parent.position.y;

        final float newXRotated = GeometryUtils.affineX(rotationCenterX, rotationCenterY, newX, newY, sin, cos);
        final float newYRotated = GeometryUtils.affineY(rotationCenterX, rotationCenterY, position.x, position.y, sin, cos);

        position.x += (newXRotated - position.x);
        position.y += (newYRotated - position.y);

        rotation += rotationSpeed;

        // Refreshes the object's cells in the spatial grid so lookups find it at its new position.
        if (LevelManager.getInstance() != null && gameObject != null) {
            LevelManager.getInstance().spatialGrid.updateEntityCells(this);
        }

        updateChildren();
    }

}
