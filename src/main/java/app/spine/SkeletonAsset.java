/*
 * Loads a Spine skeleton's atlas and skeleton data from a folder and converts selected Spine
 * events into SpineEventData entries. The entries go into eventTimeline, and sound ids grouped by
 * flag go into flagTimeline. load builds the atlas and data, then runs loadEvents, which needs
 * skeletonData already set, and only then records basePath. Each converted event gets a unique
 * float from 2000 upward, which is written back into the Spine event and used as its timeline key.
 */
package app.spine;

import app.asset.cache.AssetBundleCache;
import collections.EventTimeline;
import debug.Debug;
import app.util.PerfTrace;
import com.taltavik.platform.Bitmap;
import util.StringUtils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.platform.SpineEventData;

public class SkeletonAsset {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /**
     * Entries are keyed by the float value written into each converted Spine event, counting up
     * from 2000.
     */
    public EventTimeline eventTimeline;
    /**
     * Key 1 holds sound ids flagged stopOnAnimChange and key 2 those flagged continuePlaying, each
     * id as a one-element row. Both keys are put even when empty.
     */
    public EventTimeline flagTimeline;
    public String basePath;

    /**
     * basePath has not been assigned yet at this point, so loadEvents receives null as the path.
     * The last argument turns event parsing on or off.
     */
    public SkeletonAsset(TextureAtlas atlas, SkeletonData skeletonData, boolean l) {
        final boolean b;
        b = l;
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        loadEvents(basePath, b);
    }

    //loads the asset of the skeleton
    public SkeletonAsset(String basePath, float skeletonScale, boolean json, boolean loadEvents) {
        load(basePath, skeletonScale, json, loadEvents);
    }

    /**
     * Only the atlas is disposed, and nulling it makes a second call skip disposal. The event
     * timelines are left as they are.
     */
    public void dispose() {
        if (atlas != null) {
            this.atlas.dispose();
        }
        this.atlas = null;
        this.skeletonData = null;
    }

    public final void load(String basePath, float skeletonScale, boolean json, boolean loadEvents) {
        PerfTrace.tick();
        // A missing slash is added, so 'anims/hero' reads 'anims/hero/skeleton.atlas'.
        if (!basePath.endsWith("/")) {
            basePath += "/";
        }
        // A zero scale is only logged; loading carries on with it.
        if (skeletonScale == 0.0f) {
            Debug.log("Scale is 0 for skeleton :" + basePath);
        }
        final String path = basePath + "skeleton";
        this.atlas = Bitmap.loadTextureAtlas(path + ".atlas");
        // The json switch picks skeleton.json with SkeletonJson or skeleton.skel with
        // SkeletonBinary; both use the same atlas and scale.
        if (json) {
            final SkeletonJson jsonLoader = new SkeletonJson(this.atlas);
            jsonLoader.setScale(skeletonScale);
            this.skeletonData = jsonLoader.readSkeletonData(AssetBundleCache.resolveBundleFile(path + ".json"));
        } else {
            final SkeletonBinary binaryLoader = new SkeletonBinary(this.atlas);
            binaryLoader.setScale(skeletonScale);
            this.skeletonData = binaryLoader.readSkeletonData(AssetBundleCache.resolveBundleFile(path + ".skel"));
            path.toLowerCase();
        }
        // Events receive the path ending in 'skeleton', for example 'anims/hero/skeleton'.
        // basePath is set to that same value only after the events are parsed.
        loadEvents(path, loadEvents);
        setBasePath(path);
        PerfTrace.tick();
    }

    public final void loadEvents(String basePath, boolean parseRIEvents) {
        this.flagTimeline = new EventTimeline();
        this.eventTimeline = new EventTimeline();
        int[][] stopOnChangeFrames = new int[0][];
        int[][] continuePlayingFrames = new int[0][];
        // Running key for converted events. It rises only for events that reach the end of the
        // loop body, so skipped or rejected events use no key.
        float c = 2000.0f;
        final Array anims = this.skeletonData.getAnimations();
        for (int i = 0; i < anims.size; ++i) {
            final Animation anim = (Animation) anims.get(i);
            final Array timelines = anim.getTimelines();
            for (int j = 0; j < timelines.size; ++j) {
                if (timelines.get(j) instanceof Animation.EventTimeline) {
                    final Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);
                    for (int k = 0; k < eventTimeline.getEvents().length; ++k) {
                        Event event = eventTimeline.getEvents()[k];
                        // The 555 and 556 float checks apply only when parseRIEvents is true; the
                        // 6000 and 6001 int checks and the 620 float check below run either way.
                        if (parseRIEvents && event.getFloat() == 555.0f) {
                            final String[] split = StringUtils.split(event.getString().trim(), "|");
                            final SpineEventData event2 = SpineEventData.createSound(split, basePath, anim);
                            if (event2 == null) {
                                continue;
                            }
                            // For a sound with loopCount -1, the third '|' separated part selects
                            // the flag, so split must have at least three parts. For example, a
                            // third part 'stopOnAnimChange' gives flag 1 and appends the soundId
                            // to stopOnChangeFrames; any other text adds nothing.
                            if (event2.loopCount == -1) {
                                final int flag = flagFromName(split[2].trim());
                                if (flag == 1) {
                                    stopOnChangeFrames = StringUtils.growArray(stopOnChangeFrames, 1);
                                    stopOnChangeFrames[stopOnChangeFrames.length - 1] = new int[]{event2.soundId};
                                } else if (flag == 2) {
                                    continuePlayingFrames = StringUtils.growArray(continuePlayingFrames, 1);
                                    continuePlayingFrames[continuePlayingFrames.length - 1] = new int[]{event2.soundId};
                                }
                            }
                            this.eventTimeline.add(c, event2);
                            // Overwriting the float means a second pass over the same skeleton
                            // data no longer matches this event by its float value.
                            event.setFloat(c);
                        } else if (parseRIEvents && event.getFloat() == 556.0f) {
                            final SpineEventData event3 = SpineEventData.createStopSound(event.getString().trim());
                            if (event3 == null) {
                                continue;
                            }
                            this.eventTimeline.add(c, event3);
                            event.setFloat(c);
                        } else if (event.getInt() == 6000) {
                            final String string = event.getString().trim();
                            Debug.log("parsing: particle start event: " + string + ", anim: " + anim + ", path: " + basePath);
                            final SpineEventData event4 = SpineEventData.createVfx(StringUtils.splitValues(string, ","), basePath, anim, this.skeletonData.getName());
                            if (event4 == null) {
                                continue;
                            }
                            this.eventTimeline.add(c, event4);
                            event.setFloat(c);
                        } else if (event.getInt() == 6001) {
                            final SpineEventData event5 = SpineEventData.createStopVfx(StringUtils.splitValues(event.getString().trim(), ","));
                            if (event5 == null) {
                                continue;
                            }
                            this.eventTimeline.add(c, event5);
                            event.setFloat(c);
                        } else {
                            if (event.getFloat() != 620.0f) {
                                continue;
                            }
                            final SpineEventData event6 = SpineEventData.createSlowMotion(StringUtils.splitValues(event.getString().trim(), "-"));
                            if (event6 == null) {
                                continue;
                            }
                            this.eventTimeline.add(c, event6);
                            event.setFloat(c);
                        }
                        // With three accepted events the keys are 2000, 2001 and 2002, counted
                        // across all animations of the skeleton.
                        ++c;
                    }
                }
            }
        }
        this.flagTimeline.put(1, stopOnChangeFrames);
        this.flagTimeline.put(2, continuePlayingFrames);
    }

    /**
     * Returns 1, 2, or -1 for any other name; the match is exact and case-sensitive after the
     * caller's trim.
     */
    public final int flagFromName(final String s) {
        if (s.equals("stopOnAnimChange")) {
            return 1;
        }
        if (s.equals("continuePlaying")) {
            return 2;
        }
        return -1;
    }

    public void setBasePath(final String basePath) {
        this.basePath = basePath;
    }


}
