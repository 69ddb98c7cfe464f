package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.platform.SpineSkeleton;
import app.entities.SpineLoader;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import com.taltavik.gamemanager.GameEntity;

public class FormationSkeleton implements SkeletonListener {
    public SpineSkeleton spineSkeleton;
    public ObjectList boneGroupA, boneGroupB, boneGroupC, boneGroupD, boneGroupE, boneGroupF;
    public final Bone rootBone;
    public ObjectList events;
    public GameEntity owner;

    public FormationSkeleton(Bone rootBone, SpineLoader spineLoader, GameEntity owner) {
        spineSkeleton = new SpineSkeleton(this, spineLoader);

        // Each group holds the bones named with its letter followed by 1, 2, 3 and onward, so a
        // group might be empty.
        boneGroupA = collectBones("A", spineSkeleton.skeleton);
        boneGroupB = collectBones("B", spineSkeleton.skeleton);
        boneGroupC = collectBones("C", spineSkeleton.skeleton);
        boneGroupD = collectBones("D", spineSkeleton.skeleton);
        boneGroupE = collectBones("E", spineSkeleton.skeleton);
        boneGroupF = collectBones("F", spineSkeleton.skeleton);

        this.rootBone = rootBone;

        events = new ObjectList();
        this.owner = owner;
    }

    /**
     * Creates a boneEvent from the specified data and adds it to the skeletons list of events
     */
    @Override
    public void animationEventOfSkeleton(int entry, float time, String eventData) {
        String[] eventParams = GeometryUtils.splitByDelimiter(eventData, "|");
        BoneEvent event = new BoneEvent(eventParams);
        events.add(event);
    }

    public void applySkin(String skinName) {
        // The skins "tank4" and "tank2" are deliberately left on their current animation; any
        // other name is played as an animation and the skeleton is updated at once.
        if (!(skinName.equalsIgnoreCase("tank4") || skinName.equalsIgnoreCase("tank2"))) {
            spineSkeleton.setAnimationByName(skinName, 1);
            spineSkeleton.update();
        }
    }

    public final ObjectList collectBones(String bone_name, Skeleton skeleton) {
        ObjectList bones = new ObjectList();
        // Stops at the first missing number, so with A1, A2 and A4 present only A1 and A2 are
        // collected.
        Bone bone = skeleton.findBone(bone_name + 1);
        int count = 1;

        while (bone != null) {
            bones.add(bone);
            bone = skeleton.findBone(bone_name + (count + 1));
            count++;
        }
        return bones;
    }

    public final ObjectList findBoneGroup(String groupName) {

        switch (groupName) {

            case "A":
                return boneGroupA;
            case "B":
                return boneGroupB;
            case "C":
                return boneGroupC;
            case "D":
                return boneGroupD;
            case "E":
                return boneGroupE;
            case "F":
                return boneGroupF;
            default:
        }
        return null;
    }

    public void update() {
        // The skeleton is moved to the root bone's position on every update, before it is
        // advanced, so effects spawn relative to the current position.
        spineSkeleton.skeleton.setX(rootBone.getWorldX());
        spineSkeleton.skeleton.setY(rootBone.getWorldY());
        spineSkeleton.update();
        // Events added while this loop runs are not processed until the next update.
        int eventCount = events.size();
        for (int i = 0; i < eventCount; i++) {
            BoneEvent e = (BoneEvent) events.get(i);
            if (e.timer.advance(owner.deltaTime)) {
                e.fire();
            }
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int track) {
        // unused
    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int loopCount) {
        // unused
    }

    public static Bone getRootBone(FormationSkeleton formationSkeleton) {
        return formationSkeleton.rootBone;
    }

    public static GameEntity getOwner(FormationSkeleton formationSkeleton) {
        return formationSkeleton.owner;
    }

    public static ObjectList boneGroupOf(FormationSkeleton formationSkeleton, String name) {
        return formationSkeleton.findBoneGroup(name);
    }

    /**
     * Defines an event to be executed at some point during an animation
     */
    public class BoneEvent {
        /**
         * A timer that counts down from the spawn time of the event
         */
        public CountdownTimer timer;
        /**
         * The blend mode of the spawned effect
         */
        public int blendMode;
        /**
         * Looping data for the spawned effect
         */
        public boolean loops = false;
        public int repeatCount = 1;
        /**
         * The ID of the spawned effect
         */
        public int animationId;
        /**
         * List of bones this event should apply to
         */
        public ObjectList bones;
        /**
         * Index of the next bone this event should affect
         */
        public int nextIndex;

        /**
         * Constructs a BoneEvent from the specified parameters.
         *
         * @param eventParams String array of event params to be parsed and applied to the object
         */
        public BoneEvent(String[] eventParams) {
            // Takes 4, 5 or 6 fields: blend mode, animation name, duration, then an optional
            // repeat count, an optional loop flag, and finally the bones; with 4 fields the
            // defaults of one repeat and no looping apply.
            int paramCount = eventParams.length;
            switch (paramCount) {
                case 5:
                    repeatCount = Integer.parseInt(eventParams[3]);
                    break;
                case 6:
                    loops = Boolean.parseBoolean(eventParams[4]);
                    repeatCount = Integer.parseInt(eventParams[3]);
                    break;

            }

            blendMode = eventParams[0].equals("additive") ? 1 : 0;
            animationId = PlatformService.hashString(eventParams[1]);
            float duration = Float.parseFloat(eventParams[2]);
            timer = new CountdownTimer(duration);
            timer.restart();
            bones = new ObjectList();
            int i = eventParams.length - 1;
            String affectedBones = eventParams[i];

            // A single character names a whole group, such as "B"; anything longer is a
            // comma-separated list of bone names, and the group is taken from the first character
            // of the first name, so "C2,C5" searches group C.
            if (affectedBones.contains(",") || affectedBones.length() > 1) { // check for group
                // of bone OR specific
                // bone
                String[] boneParams = affectedBones.split(",");
                // An unknown group letter returns null, which makes addBonesByName fail on
                // sourceList.size().
                addBonesByName(boneGroupOf(FormationSkeleton.this, String.valueOf(boneParams[0].charAt(0))), boneParams);
            } else {
                addBonesByGroup(affectedBones);
            }
            nextIndex = 0;
        }

        /**
         * Adds all bones associated with the given group String to this bones list
         *
         * @param groupName The name of the group to be added
         */
        public final void addBonesByGroup(String groupName) {
            ObjectList boneGroup = boneGroupOf(FormationSkeleton.this, groupName);
            // An unknown group name gives null here.
            bones.addAll(boneGroup);
        }

        /**
         * Runs through the given list of bones and adds the ones that have matching names to this bones list
         */
        public final void addBonesByName(ObjectList sourceList, String[] boneParams) {
            for (String boneParam : boneParams) {
                for (int j = 0, l = sourceList.size(); j < l; j++) {
                    Bone b = ((Bone) sourceList.get(j));
                    String data = b.getData().getName();
                    // Each requested name adds at most its first match, and names that are not
                    // found are skipped silently.
                    if (data.equals(boneParam)) {
                        bones.add(b);
                        break;
                    }
                }
            }
        }

        /**
         * Spawns an instance of the effect associated with the data held by this BoneEvent. If this boneEvent
         * has a timer of duration 0 then this is executed as a single burst, else it acts as a trickle firing
         * one effect each time it is called at the events specified bones, halting the timer at the end of the available
         * bones.
         */
        public void fire() {
            // When the duration is 0, every bone fires in one burst; otherwise one bone fires per
            // timer expiry, in list order.
            if (timer.getDurationSeconds() == 0) {
                this.nextIndex = bones.size();
                for (int i = 0; i < this.nextIndex; i++) {
                    spawnEffect((Bone) bones.get(i));
                }
                timer.stop();
            } else if (bones.size() == 0) {
                timer.stop();
            } else {
                // The list is not empty here.
                spawnEffect((Bone) bones.get(this.nextIndex));
                this.nextIndex++;
                if (this.nextIndex == bones.size()) {
                    timer.stop();
                }
            }
        }

        /**
         * Spawn the relevant effect using the params associated with this boneEvent
         *
         * @param bone The bone the effect is spawned at
         */
        public final void spawnEffect(Bone bone) {
            if (blendMode != 1) {
                VFX.createVFX(animationId,
                        bone,
                        loops,
                        repeatCount,
                        bone.getWorldScaleX() * getRootBone(FormationSkeleton.this).getWorldScaleX(),
                        getOwner(FormationSkeleton.this));
            } else {
                AdditiveVFX.createAdditiveVFX(animationId,
                        repeatCount,
                        bone.getWorldScaleX() * getRootBone(FormationSkeleton.this).getWorldScaleX(),
                        false,
                        getOwner(FormationSkeleton.this),
                        loops,
                        bone);
            }
        }
    }
}
