/*
 * Spawns effects at bones of the owner's Spine skeleton. The constructor collects the bones whose
 * string form contains "explosion" and then picks the target bones: either that same list, or the
 * bones named by a skeleton event. update ticks a countdown timer, and each time it fires one
 * effect appears at a random explosion bone. spawnExplosionsAtBones instead places one particle on
 * every target bone. The seven-argument constructor sets ready, which switches spawning from
 * numeric VFX ids to named ParticleFX effects.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import app.core.PlatformService;

public class BoneExplosionEffect {
    public int[] effectIds;
    public AnimatedGameObject owner;
    public int variant;
    public int triggerCount;
    /**
     * Ticked once per update call; each firing adds one to triggerCount and spawns one effect.
     */
    public CountdownTimer timer;
    /**
     * Re-entry guard for release; it is reset at the end, so a later call runs again.
     */
    public boolean deallocating = false;
    public int unusedLimit = 2;
    public String[] animationNames;
    /**
     * Bones from the constructor's list whose toString() contains "explosion"; random spawns draw
     * from here.
     */
    public Array explosionBones;
    /**
     * Either the same array instance as explosionBones or a new array built from a skeleton
     * event's bone names.
     */
    public Array targetBones;
    public String eventName;
    /**
     * Set only by the seven-argument constructor; it selects the ParticleFX path and enables
     * spawnExplosionsAtBones.
     */
    public boolean ready = false;

    public BoneExplosionEffect(AnimatedGameObject owner, int[] effectId, int variant, float seconds, Array<Bone> explosionBones) {

        this.owner = owner;
        this.effectIds = effectId;
        this.variant = variant;

        timer = new CountdownTimer(seconds);

        // Must run before loadEventBones, which starts by pointing targetBones at explosionBones.
        findExplosionBones(explosionBones);
        // Reads owner.animation's skeleton, so the owner must already have its animation set.
        loadEventBones();
    }

    public BoneExplosionEffect(AnimatedGameObject owner, int[] effectId, int variant, float seconds, Array<Bone> explosionBones, String[] arr, String event) {
        this.owner = owner;
        this.effectIds = effectId;
        this.variant = variant;

        timer = new CountdownTimer(seconds);
        findExplosionBones(explosionBones);
        loadEventBones();

        // These are stored after bone loading because neither loading step reads them.
        this.animationNames = arr;
        this.eventName = event;

        ready = true;
    }


    public void release() {
        if (deallocating) return;
        deallocating = true;

        explosionBones = null;
        targetBones = null;

        if (timer != null) timer.clearFlag();
        timer = null;

        // Releasing the effect also deallocates its owner object.
        if (owner != null) owner._deallocateClass();
        owner = null;
        deallocating = false;
    }

    public final void findExplosionBones(Array<Bone> allBones) {
        explosionBones = new Array<Bone>();
        // A plain substring test on each bone's toString(), so a bone whose string is
        // "big_explosion2" matches as well as "explosion".
        for (int i = 0; i < allBones.size; i++) {
            if (allBones.get(i).toString().contains("explosion"))
                explosionBones.add(allBones.get(i));
        }
    }

    public void onFinish() {

    }

    public void onStart() {

    }

    public void update() {
        if (timer.tick()) {
            triggerCount++;
            spawnRandomEffect();
        }
    }


    public final void spawnRandomEffect() {
        // The bone is drawn before ready or the effects setting is checked, so it is chosen even
        // when nothing spawns.
        int boneIndex = PlatformService.randomIntBelow(explosionBones.size);
        Bone randomBone = (Bone) explosionBones.get(boneIndex);

        if (ready) {
            // Only the ParticleFX path checks effectsEnabled; the VFX path below spawns
            // regardless.
            if (!GameConfigManager.effectsEnabled) return;
            // the name is picked with a random index below effectIds.length
            int r2 = PlatformService.randomIntBelow(effectIds.length);
            // The particle starts at the bone's world position and world X scale, and is tied to
            // the bone and the owner.
            ParticleFX particle = ParticleFX.create(animationNames[r2], randomBone.getWorldX(), randomBone.getWorldY(), false, 1, 0, randomBone.getWorldScaleX(), false, 255, 255, 255, 255, randomBone, owner, false, false, true);
            if (particle != null) {
                // One-shot: the particle is removed once its animation finishes.
                particle.markRemoveOnComplete();
                // The bone's local scale then replaces the scale given at creation.
                particle.setScale(randomBone.getScaleX(), randomBone.getScaleY());
            }
        } else {
            int r2 = PlatformService.randomIntBelow(effectIds.length);

            GameEntity v = VFX.createVFX(effectIds[r2], randomBone, false, 1, owner);
            if (v != null) {
                v.setScale(randomBone.getScaleX(), randomBone.getScaleY());
            }
        }

    }

    public final void loadEventBones() {
        // Default when no skeleton event names bones: both fields share one array.
        targetBones = explosionBones;

        Array<EventData> events = owner.animation.renderer.skeleton.getData().getEvents();

        // Each qualifying event builds a fresh array, so the last one with a non-empty string
        // wins.
        for (int i = 0; i < events.size; i++) {
            EventData tmp = (EventData) events.get(i);
            // an event with int value 70 lists the target bone names, comma separated
            if (tmp.getInt() == 70) {
                String boneNames = tmp.getString();
                if (boneNames != null) if (!boneNames.isEmpty()) {

                    // Names are trimmed before lookup, so "a, b" finds bones "a" and "b".
                    String[] names = GeometryUtils.splitByRegex(boneNames, ",");

                    targetBones = new Array<Bone>();
                    for (int j = 0; j < names.length; j++) {
                        Bone bone = owner.animation.renderer.skeleton.findBone(names[j].trim());
                        targetBones.add(bone);
                    }
                }
            }
        }
    }

    public void spawnExplosionsAtBones() {
        Bone randomBone;
        // One particle per target bone, all using the single eventName effect.
        for (int i = 0; i < targetBones.size; i++) {
            randomBone = (Bone) targetBones.get(i);

            // With ready false the loop runs but spawns nothing.
            if (ready) {
                // Returning here ends the whole loop, not only this bone.
                if (!GameConfigManager.effectsEnabled) return;
                ParticleFX particle = ParticleFX.create(eventName, randomBone.getWorldX(), randomBone.getWorldY(), false, 1, 0, randomBone.getWorldScaleX(), false, 255, 255, 255, 255, randomBone, owner, false, false, true);
                if (particle != null) {
                    particle.markRemoveOnComplete();
                    particle.setScale(randomBone.getScaleX(), randomBone.getScaleY());
                }
            }
        }

    }
}
