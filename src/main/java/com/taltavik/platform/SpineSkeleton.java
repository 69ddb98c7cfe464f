/*
 * Wraps a Spine skeleton with its animation state, so that game objects can play animations by
 * hashed name ids, repeat them a set number of times, and react to events keyed on the events'
 * float values. Each constructor builds the skeleton with Y mirrored and routes Spine's event and
 * complete callbacks into onEvent and onAnimationEnd. The caller drives time through update or
 * updateFrames, which advance the state by a fixed step scaled by timeScale and speed and then
 * apply it to the skeleton. Event values are matched against the loader's spineEvents to play,
 * stop or track sounds or to start slow motion, and anything not handled is passed to the owner.
 * Instance ids of looping sounds are kept in soundIds, so that they can be stopped when the
 * animation changes and have their volume refreshed periodically.
 */
package com.taltavik.platform;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.core.SoundPlayer;
import app.config.ValueListener;
import app.entities.SpineLoader;
import app.menu.GameplayView;
import camera.CameraShaker;
import app.debug.DebugManager;
import app.debug.DebugOverlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.TrackListener;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.DebugStopToggleView;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;

public class SpineSkeleton implements ValueListener {
    public static boolean debugMode;
    /**
     * Read when the class is initialised, so GameGDX.instance must already exist by then; each
     * constructor reads it again.
     */
    public static GameSkeletonRenderer skeletonRenderer = GameGDX.instance.skeletonRenderer;
    public GameEntity entity;
    public SkeletonListener owner;
    /**
     * The skeleton of this SpineSkeleton instance
     */
    public com.esotericsoftware.spine.Skeleton skeleton;
    /**
     * The animation state of this SpineSkeleton instance
     */
    public com.esotericsoftware.spine.AnimationState animationState;
    /**
     * ObjectList of optional Listeners with event callbacks related to the running animations
     */
    public ObjectList listeners;
    public boolean stopped;
    public boolean started;
    /**
     * Hash of the current animation's name, as given by animationId(Animation); it is matched
     * against finished animations in onAnimationEnd.
     */
    public int animationId;
    public boolean completed;
    /**
     * -1 means Spine loops the animation by itself; n above zero means it plays n times in total,
     * restarted by onAnimationEnd.
     */
    public int loopCount;
    public int loopsPlayed;
    public float timeScale;
    public String atlasName;
    /**
     * Counts ticks that actually advance the animation; every 31st tick triggers
     * updateSoundVolumes.
     */
    public int updateCounter;
    /**
     * Taken from the loader; interruptAnimation reads the entry under key 1 as an int array of
     * sound ids, and the map also sizes soundIds.
     */
    public ObjectMap soundEvents;
    public float speed;
    /**
     * Simple class name of the current owner (for debugging)
     */
    public String ownerName;
    /**
     * Set inside Spine's update by onAnimationEnd and cleared by the same update or updateFrames
     * call, which then notifies the owner once.
     */
    public boolean pendingComplete;
    /**
     * Calls skipped by updateFrames since its last real tick.
     */
    public int frameCounter;
    /**
     * Maps an event's float value to its SpineEventData command.
     */
    public ObjectMap spineEvents;
    public String skeletonPath;
    /**
     * Only gates events 783 and 786 in onEvent; the other sound commands ignore it.
     */
    public boolean playSounds;
    /**
     * Sound id to live instance id, filled only through onProgress, for sounds that must be
     * stopped or have their volume adjusted later.
     */
    public ObjectMap soundIds;
    public TextureAtlas atlas;
    /**
     * Holder for animation states for bones to be properly mixed.
     */
    public com.esotericsoftware.spine.AnimationStateData stateData;
    public SkeletonJson skeletonJson;
    /**
     * When false, update() skips the skeleton's own per-frame step
     */
    public boolean updateEnabled;
    /**
     * The loader this skeleton came from; dispose disposes it too.
     */
    public SpineLoader config;

    /**
     * Creates a fresh Skeleton and AnimationState over shared SkeletonData; owner, entity and
     * ownerName are set through assignOwner after the listener is in place.
     */
    public SpineSkeleton(SkeletonListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        stopped = false;
        started = false;
        updateCounter = 0;
        skeletonRenderer = GameGDX.instance.skeletonRenderer;
        this.atlas = atlas;
        skeleton = new com.esotericsoftware.spine.Skeleton(skeletonData);
        // Negative scaleY mirrors the skeleton vertically, matching the renderer's Y axis.
        setFlipY(skeleton, true);
        stateData = new com.esotericsoftware.spine.AnimationStateData(skeleton.getData());
        animationState = new com.esotericsoftware.spine.AnimationState(stateData);
        // Only the event and complete callbacks act: events go to onEvent, and each finished pass
        // of an animation goes to onAnimationEnd with that animation's id.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            public void start(AnimationState.TrackEntry entry) {

            }

            public void event(AnimationState.TrackEntry entry, Event event) {
                SpineSkeleton.this.onEvent(entry.getTrackIndex(), event);
            }

            public void end(AnimationState.TrackEntry entry) {

            }

            public void dispose(AnimationState.TrackEntry entry) {

            }

            // Counts finished loops of the current animation
            public void complete(AnimationState.TrackEntry entry) {
                SpineSkeleton.this.onAnimationEnd(animationId(entry.getAnimation()), -99);
            }
        });
        timeScale = 1;
        speed = 1f;
        assignOwner(listener);
        playSounds = true;
        updateEnabled = true;
    }

    /**
     * Only this path fills soundEvents, spineEvents and soundIds, so skeletons built by the other
     * constructors treat every event as non-sound and pass it on.
     */
    public SpineSkeleton(SkeletonListener listener, SpineLoader spineLoader) {
        this(listener, spineLoader.atlas, spineLoader.skeletonData);
        skeletonPath = spineLoader.skeletonPath;
        soundEvents = spineLoader.animChangeFlags;
        this.spineEvents = spineLoader.eventTimelines;
        config = spineLoader;
        if (soundEvents != null) {
            // Sized from soundEvents only as a starting capacity; without soundEvents, soundIds
            // stays null and handleSoundEvent returns false.
            soundIds = new ObjectMap(soundEvents.size());
        }
    }

    public SpineSkeleton(SkeletonListener skeletonListener, SpineLoader spineLoader, boolean preLoadAnimation) {
        this(skeletonListener, spineLoader);

        // The global flag overrides preLoadAnimation: when it is off, nothing is preloaded
        // whatever the argument says.
        if (!GameConfigManager.preloadAnimations) {
            return;
        }
        if (preLoadAnimation) {
            Array<Animation> animations = skeleton.getData().getAnimations();
            for (int i = 0; i < animations.size; i++) {
                Animation animation = animations.get(i);
                preloadAnimation(animation);
            }
        }
    }

    public static void initStatic() {
    }

    /**
     * An animation's id is the hash of its name, as setAnimationByName computes it.
     */
    public static int animationId(Animation animation) {
        return PlatformService.hashString(animation.getName());
    }

    /**
     * Returns the animation whose id is the given one, or null.
     */
    public static Animation findAnimation(SkeletonData data, int id) {
        Array<Animation> animations = data.getAnimations();
        // Linear scan hashing each name; if two names share a hash, the first animation in data
        // order wins.
        for (int i = 0; i < animations.size; i++) {
            if (animationId(animations.get(i)) == id) {
                return animations.get(i);
            }
        }
        return null;
    }

    // Spine's runtime reads every animation in full when SkeletonBinary or SkeletonJson reads the
    // skeleton data and keeps it there: loading animations ahead of use, or keeping the source
    // animation of a mix, needs no further step.
    public static void preloadAnimation(Animation animation) {
    }

    public static void preloadAnimations(SkeletonData data) {
    }

    public static void markMixSource(Animation animation) {
    }

    // Spine 3.8 mirrors a skeleton by the sign of its scale instead of flip flags.
    public static boolean isFlipX(com.esotericsoftware.spine.Skeleton skeleton) {
        return skeleton.getScaleX() < 0;
    }

    public static boolean isFlipY(com.esotericsoftware.spine.Skeleton skeleton) {
        return skeleton.getScaleY() < 0;
    }

    public static void setFlipX(com.esotericsoftware.spine.Skeleton skeleton, boolean flipX) {
        // Keeps the magnitude and sets only the sign: a scaleX of 1.5 becomes -1.5 when flipped
        // and 1.5 when not, however often it is called.
        skeleton.setScaleX(flipX ? -Math.abs(skeleton.getScaleX()) : Math.abs(skeleton.getScaleX()));
    }

    public static void setFlipY(com.esotericsoftware.spine.Skeleton skeleton, boolean flipY) {
        skeleton.setScaleY(flipY ? -Math.abs(skeleton.getScaleY()) : Math.abs(skeleton.getScaleY()));
    }

    public static void setFlip(com.esotericsoftware.spine.Skeleton skeleton, boolean flipX, boolean flipY) {
        setFlipX(skeleton, flipX);
        setFlipY(skeleton, flipY);
    }

    public static void drawSkeleton(PolygonSpriteBatch spriteBatch, com.esotericsoftware.spine.Skeleton skeleton) {
        drawInternal(spriteBatch, skeleton, Vector22.ZERO, false);
    }

    public static void drawWithEntity(PolygonSpriteBatch objectSpriteBatch, com.esotericsoftware.spine.Skeleton s, GameEntity e) {
        // Debug toggle: while animation painting is stopped, nothing is drawn for any skeleton.
        if (DebugStopToggleView.animationPaintStopped) {
            return;
        }
        skeletonRenderer.draw(objectSpriteBatch, s, e);
    }

    public static void drawWithLayer(PolygonSpriteBatch objectSpriteBatch, com.esotericsoftware.spine.Skeleton s, Vector22 offset) {
        drawInternal(objectSpriteBatch, s, offset, false);
    }

    /**
     * Handles the internal call for drawing the skeleton.
     *
     * @param objectSpriteBatch the sprite batch to draw the skeleton.
     * @param s                 the skeleton to draw.
     * @param offset            the offset to apply for drawing.
     * @param flag              a flag to pass to the drawer.
     */
    public static void drawInternal(PolygonSpriteBatch objectSpriteBatch, com.esotericsoftware.spine.Skeleton s, Vector22 offset, boolean flag) {
        // Same debug check as drawWithEntity; every offset-based draw goes through here.
        if (DebugStopToggleView.animationPaintStopped) {
            return;
        }
        skeletonRenderer.draw(objectSpriteBatch, s, offset, flag);
    }

    /**
     * Draws the skeleton at the default offset, passing the flag to the drawer.
     *
     * @param objectSpriteBatch the sprite batch to draw the skeleton.
     * @param s                 the skeleton to draw.
     * @param flag              A flag to pass to the drawing method.
     */
    public static void drawFlagged(PolygonSpriteBatch objectSpriteBatch, com.esotericsoftware.spine.Skeleton s, boolean flag) {
        drawInternal(objectSpriteBatch, s, Vector22.ZERO, flag);
    }

    public static void drawEntityAlt(PolygonSpriteBatch objectSpriteBatch, com.esotericsoftware.spine.Skeleton s, GameEntity e) {
        drawWithEntity(objectSpriteBatch, s, e);
    }

    public void setOwner(SkeletonListener o) {
        assignOwner(o);
    }

    /**
     * Ids are resolved through findAnimation, so an unknown id reaches setMix as null.
     */
    public void mixAnimations(int from, int to, float time) {
        com.esotericsoftware.spine.Animation fromAnim = findAnimation(stateData.getSkeletonData(), from);
        com.esotericsoftware.spine.Animation toAnim = findAnimation(stateData.getSkeletonData(), to);
        // Marked before setMix so that the source of the mix is registered first; markMixSource
        // currently has no body.
        markMixSource(fromAnim);
        stateData.setMix(fromAnim, toAnim, time);
    }

    public void mixAnimationObjects(Animation from, Animation to, float time) {
        markMixSource(from);
        stateData.setMix(from, to, time);
    }

    public void mixAnimationsByName(String from, String to, float time) {
        // Looked up only to mark it; setMix is given the names and does its own lookup.
        com.esotericsoftware.spine.Animation fromAnim = stateData.getSkeletonData().findAnimation(from);
        if (fromAnim != null) {
            markMixSource(fromAnim);
        }
        stateData.setMix(from, to, time);
    }

    /**
     * Unlike mixAnimations, an unknown id on either side returns without setting any mix and
     * without notifying anyone.
     */
    public void mixAndNotify(int from, int to, float time) {
        com.esotericsoftware.spine.Animation fromAnim = findAnimation(stateData.getSkeletonData(), from);
        if (fromAnim == null) {
            return;
        }
        com.esotericsoftware.spine.Animation toAnim = findAnimation(stateData.getSkeletonData(), to);
        if (toAnim == null) {
            return;
        }
        markMixSource(fromAnim);
        stateData.setMix(fromAnim, toAnim, time);
        // Each entry is cast to TrackListener, which holds for everything added through
        // addListener.
        if (getListeners() != null) {
            ObjectIterator i = getListeners().iterator();
            while (i.next()) {
                final TrackListener l = (TrackListener) i.current();
                l.onAnimationMixed(fromAnim, toAnim, time);
            }
        }
    }

    /**
     * The list is created lazily, so getListeners returns null until the first listener is added.
     */
    public void addListener(TrackListener l) {
        if (listeners == null) {
            listeners = new ObjectList();
        }
        listeners.add(l);
    }

    public void setTimeScale(float t) {
        // Only the magnitude is kept, so a negative scale cannot run the animation backwards;
        // speed has no such guard.
        timeScale = Math.abs(t);
    }

    public final boolean handleSlowMotionEvent(float soundFlag) {
        if (spineEvents == null) {
            return false;
        }
        // A value of 0 is treated as carrying no command.
        if (soundFlag == 0) {
            return false;
        }
        if (spineEvents.containsKey(soundFlag)) {
            SpineEventData ed = (SpineEventData) spineEvents.get(soundFlag);
            // Any other command falls through to false, letting onEvent forward the event to the
            // owner.
            if (ed.command == SpineEventData.Command.START_SLOW_MOTION) {
                GameplayView.gameWorld.reset();
                GameplayView.startSlowMotion(ed.timeScale, ed.duration, ed.fadeTime);
                return true;
            }
        }
        return false;
    }

    public final boolean handleSoundEvent(float soundFlag) {
        // Skeletons built without a loader have no sound maps, so they never handle sound commands
        // here.
        if (soundEvents == null || soundIds == null) {
            return false;
        }
        if (spineEvents == null) {
            return false;
        }
        if (soundFlag == 0) {
            return false;
        }
        if (spineEvents.containsKey(soundFlag)) {
            SpineEventData ed = (SpineEventData) spineEvents.get(soundFlag);
            // Returns true even when no instance was tracked, so a stop event is consumed and
            // never forwarded.
            if (ed.command == SpineEventData.Command.STOP_SOUND) {
                int id = ed.soundId;
                Long i = (Long) soundIds.get(id);
                if (i != null) {
                    GameEvents.stopSoundInstance(id, i);
                    soundIds.remove(id);
                }
                return true;
            } else {
                float volume = ed.volume;
                // One-shot sounds are not recorded in soundIds, so stopAllSounds and
                // interruptAnimation cannot stop them; the volume is scaled by the entity's, e.g.
                // 0.8 × 0.5 = 0.4.
                if (ed.command == SpineEventData.Command.PLAY_SOUND && ed.loopCount != -1) {
                    int id = ed.soundId;
                    float v = entity != null ? volume * entity.volume : volume;
                    GameEvents.playSoundAtVolume(id, v, false, "ONCE SPINE SOUND from " + entity + ", path: ", this);
                    return true;
                } else if (ed.command == SpineEventData.Command.PLAY_SOUND && ed.loopCount == -1) {
                    int id = ed.soundId;

                    // A looping sound already tracked and still playing is not started again, so
                    // repeated events do not stack instances.
                    Long i = (Long) soundIds.get(id);
                    if (i != null) {
                        if (GameEvents.isSoundPlaying(id, i)) {
                            return true;
                        }
                    }
                    float v = entity == null ? volume : volume * entity.volume;
                    // Passes this skeleton as the ValueListener; onProgress is the point where an
                    // instance id enters soundIds.
                    GameEvents.playSoundTracked(id, v, true, null, this, volume);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops every tracked instance and removes it through the iterator, which is safe during
     * iteration.
     */
    public void stopAllSounds() {
        if (soundIds == null) {
            return;
        }
        ObjectIterator i = soundIds.keyIterator();
        while (i.next()) {
            Integer key = (Integer) i.current();
            Long pitch = (Long) soundIds.get(key);
            if (pitch != null) {
                GameEvents.stopSoundInstance(key, pitch);
                i.remove();
            }
        }
    }

    /**
     * Whole update is skipped while the debug toggle is on, so neither time nor events advance.
     */
    public void update() {
        if (DebugStopToggleView.animationUpdateStopped) {
            return;
        }
        // The world transform is recomputed before advancing, from the pose left by the previous
        // apply.
        if (updateEnabled) {
            skeleton.updateWorldTransform();
        }

        // Spine's event and complete callbacks fire inside advanceTime, so pendingComplete may be
        // set during this same call.
        advanceTime();
        applySkeleton();
        if (DebugManager.topLevelDebug) {
            DebugOverlay.skeletonCount++;
            DebugOverlay.trackSkeletonUpdate(owner);
        }
        // Checked after applySkeleton, so the owner is told about completion once the final pose
        // is in place.
        if (pendingComplete) {
            pendingComplete = false;
            if (owner != null) {
                owner.animationStateCompleteOfSkeleton(animationId);
            }
        }
        // Pre-increment: the counter reaches 31 on the 31st call, triggers the refresh, and resets
        // to 0.
        if (++updateCounter > 30) {
            updateCounter = 0;
            updateSoundVolumes();
        }
    }

    /**
     * Prunes soundIds of finished instances and sets the rest to the entity's volume.
     */
    private void updateSoundVolumes() {
        if (soundIds == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        ObjectIterator i = soundIds.keyIterator();
        while (i.next()) {
            Integer key = (Integer) i.current();
            // Unboxed directly; entries are only ever put with non-null ids by onProgress.
            long id = (Long) soundIds.get(key);
            SoundPlayer player = GameEvents.getSound(key);
            float v = entity.volume;
            // Stopped instances are dropped from soundIds here, so they are no longer stopped or
            // adjusted later.
            if (!player.isPlaying(id)) {
                i.remove();
                continue;
            }
            // The new volume is the entity's volume alone, without the event's own volume factor.
            player.updateVolume(id, v);
        }
    }

    /**
     * Ticks once every target + 1 calls: with target 2, calls with frameCounter at 0 and 1 only
     * count, and the third call advances; target 0 ticks on every call.
     */
    public void updateFrames(int target) {
        // Runs on every call, skipped ticks included, regardless of updateEnabled and the debug
        // toggle.
        skeleton.updateWorldTransform();

        if (frameCounter >= target) {
            frameCounter = 0;

            advanceTime();
            applySkeleton();
            if (DebugManager.topLevelDebug) {
                DebugOverlay.skeletonCount++;
                DebugOverlay.trackSkeletonUpdate(owner);
            }
            if (pendingComplete) {
                pendingComplete = false;
                if (owner != null) {
                    owner.animationStateCompleteOfSkeleton(animationId);
                }
            }
            if (++updateCounter > 30) {
                updateCounter = 0;
                updateSoundVolumes();
            }
        } else {
            frameCounter++;
        }

    }

    public void advanceTime() {
        // Fixed step of 1/60 s per tick: with timeScale 1 and speed 2, each tick advances 0.0333
        // s, whatever the real frame time.
        animationState.update(timeScale * 0.016666668F * speed);
    }

    /**
     * The first argument is the finished animation's id, not a track index.
     */
    public void onAnimationEnd(int trackIndex, int loopCount) {
        // With -1 Spine loops on its own, so completions are not counted.
        if (this.loopCount != -1) {
            int lastIndex = animationId;
            if (trackIndex == lastIndex) {
                loopsPlayed++;
                // With loopCount 3: the first two completions restart the animation, the third
                // sets pendingComplete. A count of 0 or below other than -1 never reaches either
                // branch.
                if (loopsPlayed < this.loopCount) {
                    animationState.setAnimation(0, findAnimation(skeleton.getData(), lastIndex), false);
                } else if (loopsPlayed == this.loopCount) {
                    pendingComplete = true;
                    completed = true;
                }
            }
        }
    }

    public void onEvent(int trackIndex, Event event) {
        // The float value selects the handling; the same value is the key into spineEvents.
        float soundFlag = event.getFloat();
        // events 783 and 786 are reported only while the owner entity is inside the paint rect:
        if (soundFlag == 783 || soundFlag == 786) {
            if (!playSounds) {
                return;
            }
            if (entity != null) {
                if (!entity.areObjectBoundsInsideRect(LevelManager.paintRect)) {
                    return;
                }
            }
            reportEvent(event);
            return;
        }
        // These two values are dropped without reaching the owner.
        if (soundFlag == 784 || soundFlag == 785) {
            return;
        }
        //EVENT LOG FUNC
        if (soundFlag == 787) {
            // The event string is split on commas, and the pieces are passed on as arguments.
            GameConfigManager.sendEventFromArgs(GeometryUtils.splitByRegex(event.getString(), ","));
            return;
        }
        // Sound commands are tried before slow motion; the owner sees only events that neither
        // handles.
        if (handleSoundEvent(soundFlag)) {
            return;
        }
        if (handleSlowMotionEvent(soundFlag)) {
            return;
        }
        if (owner != null) {
            // Passes the event's int, float and string values, in that order.
            owner.animationEventOfSkeleton(event.getInt(), soundFlag, event.getString());
        }

    }

    public void applySkeleton() {
        animationState.apply(skeleton);
    }

    public final void reportEvent(Event event) {
        String s = null;
        // The description of entity and animation is built only in debug mode; otherwise null is
        // passed.
        if (DebugManager.topLevelDebug) {
            String animName = PlatformService.getCachedString(animationId);
            s = entity + ", anim: " + animName;
        }
        logEvent(event.getString(), s);
    }

    /**
     * Empties the listener list but keeps the list object.
     */
    public void updateListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void onRender() {
    }

    /**
     * Disposes the loader and the atlas and then drops every Spine reference, so any later call
     * that touches skeleton or animationState fails.
     */
    public void dispose() {
        if (config != null) {
            config.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }

        animationState = null;
        stateData = null;
        skeleton = null;
        skeletonJson = null;

        atlas = null;
    }

    public String getAnimationName() {
        return PlatformService.getCachedString(animationId);
    }

    public ObjectList getListeners() {
        return listeners;
    }

    /**
     * Stops every tracked instance whose sound id is listed under key 1 of soundEvents, and then
     * tells the owner the old and new ids.
     */
    public final void interruptAnimation(int animId, int targetId) {
        if (soundEvents != null && soundIds != null) {
            // Reached only when soundIds exists, which happens only when soundEvents was present.
            int[] i = (int[]) soundEvents.get(1);
            for (int j = 0; j < i.length; j++) {
                Long soundInterfaceId = (Long) soundIds.get(i[j]);
                if (soundInterfaceId != null) {
                    GameEvents.stopSoundInstance(i[j], soundInterfaceId);
                    soundIds.remove(i[j]);
                }
            }
        }
        if (owner != null) {
            owner.animationInterruptedOfSkeleton(animId, targetId);
        }
    }

    public final void logEvent(String eventName, String extraInfo) {
        String[] events = GeometryUtils.splitByRegex(eventName, ",");
        // a single name randomly alternates with its "2" variant; a list picks one entry at random
        if (events.length == 1) {
            Object[] search = new Object[1];
            search[0] = PlatformService.hashString(PlatformService.randomBoolean() ? events[0] + "2" : events[0]);
            // The Integer cast unboxes the hashed id stored in the array.
            CameraShaker.playEffect((Integer) search[0], extraInfo);
            return;
        }
        int index = PlatformService.randomIntBelow(events.length);
        CameraShaker.playEffect(PlatformService.hashString(events[index]), extraInfo);
    }

    /**
     * Receives the instance id of a tracked sound; a value of -1 means no instance was created.
     */
    @Override
    public void onProgress(int soundFlag, long soundInterfaceId, float lastSoundFlag) {
        if (soundInterfaceId == -1) {
            return;
        }
        // Replaces any earlier instance recorded under the same sound id.
        soundIds.put(soundFlag, soundInterfaceId);
        SoundPlayer sound = GameEvents.getSound(soundFlag);
        if (sound == null) {
            return;
        }
        // -1 means keep the instance's current volume.
        if (lastSoundFlag != -1) {
            sound.setInstanceVolume(soundInterfaceId, lastSoundFlag);
        }
    }

    /**
     * Debug output only: logs each tracked instance that is still playing, skipping entries
     * without an id or a sound.
     */
    public void logLoopedSounds() {
        if (soundIds == null) {
            return;
        }
        ObjectIterator i = soundIds.keyIterator();
        while (i.next()) {
            Integer key = (Integer) i.current();
            SoundPlayer sound = GameEvents.getSound(key);
            Long soundId = (Long) soundIds.get(key);
            if (soundId == null) {
                continue;
            }
            if (sound == null) {
                continue;
            }
            if (sound.isPlaying(soundId)) {
                GameEntity entity = this.entity;
                String path = sound.path;
                DebugManager.logInternal("LOOPED SPINE SOUND from " + entity + ", path: " + path, (short) 32);
            }
        }
    }

    public void setAnimation(int animationId, int loopCount) {
        int lastAnim = this.animationId;
        // The outgoing animation's listed sounds are stopped only when the id actually changes,
        // and the owner is told old and new ids before the fields update.
        if (lastAnim != animationId) {
            interruptAnimation(lastAnim, animationId);
        }
        this.animationId = animationId;
        this.loopCount = loopCount;
        loopsPlayed = 0;
        try {
            completed = false;
            // Spine loops only for -1; finite counts play once per pass, and onAnimationEnd
            // restarts them.
            animationState.setAnimation(0, findAnimation(skeleton.getData(), this.animationId), loopCount == -1);
        } catch (IllegalArgumentException e) {
            String anim = PlatformService.getCachedString(animationId);
            GameEntity entity = this.entity;
            String j1 = skeletonPath;
            DebugManager.log("ANIM: " + anim + " NOT FOUND IN entity: " + entity + " , skeleton path: " + j1);
        }
    }

    public void setAnimationLooped(int animationId, boolean isLooping) {
        // Non-looping means one play, so the owner is notified after the first completion.
        setAnimation(animationId, isLooping ? -1 : 1);
    }

    public void setAnimationByName(String animationName, int loopDuration) {
        setAnimation(PlatformService.hashString(animationName), loopDuration);
    }

    public void setAnimationByNameLooped(String animationName, boolean isLooping) {
        setAnimationLooped(PlatformService.hashString(animationName), isLooping);
    }

    public void setSpeed(float s) {
        speed = s;
    }

    /**
     * A null owner clears owner only; entity and ownerName keep their earlier values, and so does
     * entity when the new owner is not a GameEntity.
     */
    public void assignOwner(SkeletonListener o) {
        owner = o;
        if (owner == null) {
            return;
        }
        // store the class name of the owner:
        ownerName = owner.getClass().getSimpleName();

        // if the new owner is a GameEntity, keep a typed reference to it:
        if (owner instanceof GameEntity) {
            entity = (GameEntity) owner;
        }
    }

    public SpineSkeleton(String skeletonPath, String atlasName, float scale, SkeletonListener listener) {
        // Strips at most one trailing and one leading slash: "/units/hero/" becomes "units/hero".
        if (skeletonPath.endsWith("/")) {
            skeletonPath = skeletonPath.substring(0, skeletonPath.length() - 1);
        }

        if (skeletonPath.startsWith("/")) {
            skeletonPath = skeletonPath.substring(1);
        }

        this.skeletonPath = skeletonPath;
        // A null atlasName defaults to the last path segment, which also names the JSON file.
        if (atlasName == null) {
            if (skeletonPath.lastIndexOf("/") == -1) {

                atlasName = skeletonPath;
            } else {
                // The cut drops the leading slash, so "units/hero" gives "hero".
                atlasName = skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1);
            }
        }
        this.atlasName = atlasName;


        skeletonRenderer = GameGDX.instance.skeletonRenderer;


        // For "units/hero" with no atlas name, this loads "units/hero/hero.atlas", and the next
        // reads "units/hero/hero.json".
        atlas = Bitmap.loadTextureAtlas(skeletonPath + "/" + atlasName + ".atlas");
        skeletonJson = new SkeletonJson(atlas);
        skeletonJson.setScale(scale);
        // Scale is applied while reading, so all bone and attachment data in this skeleton is
        // already scaled.
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal(skeletonPath + "/" + this.atlasName + ".json"));
        skeleton = new com.esotericsoftware.spine.Skeleton(skeletonData);
        setFlipY(skeleton, true);
        stateData = new com.esotericsoftware.spine.AnimationStateData(skeleton.getData());
        animationState = new com.esotericsoftware.spine.AnimationState(stateData);
        // Same callbacks as the SpineLoader-based constructor; this path leaves soundEvents and
        // spineEvents unset, so no sound commands are handled.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            public void start(AnimationState.TrackEntry entry) {

            }

            public void event(AnimationState.TrackEntry entry, Event event) {
                SpineSkeleton.this.onEvent(entry.getTrackIndex(), event);
            }

            public void end(AnimationState.TrackEntry entry) {

            }

            public void dispose(AnimationState.TrackEntry entry) {

            }

            // Counts finished loops of the current animation
            public void complete(AnimationState.TrackEntry entry) {
                SpineSkeleton.this.onAnimationEnd(animationId(entry.getAnimation()), -99);
            }
        });
        timeScale = 1;
        speed = 1f;
        assignOwner(listener);
        playSounds = true;
        updateEnabled = true;
    }

}
