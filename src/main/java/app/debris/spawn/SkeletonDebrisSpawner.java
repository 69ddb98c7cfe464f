/*
 * Spawns debris from the bones of a Spine skeleton through the Debris engine, one piece per
 * registered bone. registerBones splits a comma-separated list of bone names, looks up each bone
 * once and stores the Bone array under that exact string. spawnDebris later fetches the array by
 * the same string. For each bone it builds an image path from the skeleton path and the bone's
 * slot attachment, poses the shared TrailSettings at the bone and generates one piece.
 */
package app.debris.spawn;

import app.bullet.TrailSettings;
import app.core.ObjectMap;
import app.core.PlatformService;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.debrisEngine.Debris;

public class SkeletonDebrisSpawner {
    public TrailSettings spawner;
    public ObjectMap boneGroups = new ObjectMap();

    public SkeletonDebrisSpawner() {
        Debris.initDebrisPool();
        spawner = new TrailSettings();
    }

    public void registerBones(String name, BaseAnimator brain) {
        String[] boneNames = GeometryUtils.splitByDelimiter(name, ",");
        // isFullBoneSet always returns true, so every listed name is used; otherwise only the
        // first half would be.
        int boneCount = isFullBoneSet() ? boneNames.length : boneNames.length / 2;
        Bone[] bones = new Bone[boneCount];
        for (int i = 0; i < boneCount; ++i) {
            bones[i] = brain.renderer.skeleton.findBone(boneNames[i]);
        }
        boneGroups.put(name, bones);
    }

    public final boolean isFullBoneSet() {
        return true;
    }

    public void spawnDebris(String currentWeaponName, BaseAnimator brain) {
        Bone[] bones = (Bone[]) boneGroups.get(currentWeaponName);

        for (Bone bone : bones) {
            // A slot must share the bone's name; for example, a skeleton path of chars/skeleton
            // with attachment arm gives chars/debris/arm.
            String atlasPath = brain.renderer.skeletonPath.replace("skeleton", "debris/") +
                    brain.renderer.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();
            // Each generate call reads this bone's pose, because the shared TrailSettings is
            // re-posed just before the call.
            spawner.setPose(bone.getWorldX(), bone.getWorldY(), randomOffset(), randomOffset(), bone.getScaleX(),
                    bone.getScaleY(), bone.getWorldRotationX());
            Debris.generate(atlasPath, spawner);
        }
    }

    public float randomOffset() {
        // The integer from randomIntInRange(-3, 3) is returned as a float.
        return PlatformService.randomIntInRange(-3, 3);
    }
}
