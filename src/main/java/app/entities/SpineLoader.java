/*
 * Loads a Spine skeleton and its texture atlas from a folder, then indexes the skeleton's events.
 * load reads skeleton.atlas and then either skeleton.json or skeleton.skel at the given scale, and
 * passes the data to buildEventTimelines. That method turns recognised events into SpineEventData
 * kept in eventTimelines and rewrites each such event's float to its key. animChangeFlags holds
 * the sound ids of sounds with a loopCount of -1, split by how they react to an animation change.
 * dispose frees the atlas and drops both references.
 */
package app.entities;

import app.debug.DebugManager;
import app.core.ObjectMap;
import app.debug.GameLog;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

public class SpineLoader {
    public String skeletonPath;
    public TextureAtlas atlas;

    public SkeletonData skeletonData;
    public boolean isLoaded = false;

    public ObjectMap animChangeFlags;

    public ObjectMap eventTimelines;

    public SpineLoader() {

    }

    public SpineLoader(String atlasPath, float scale) {
        // BE SURE THE FOLDER CONTAINS SKELETON.ATLAS AND SKELETON.JSON(OR SKELETON.SKEL)
        load(atlasPath, scale, false);
    }

    public SpineLoader(String atlasPath, float scale, boolean isJSOn) {
        load(atlasPath, scale, isJSOn);

    }

    /**
     * Builds the event index at once from the given data, so skeletonData must be non-null here.
     */
    public SpineLoader(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        buildEventTimelines(skeletonPath);
    }

    /**
     * Both references are cleared after the atlas is freed, so a second call finds atlas null and
     * leaves it alone.
     */
    public void dispose() {
        if (atlas != null)
            atlas.dispose();

        atlas = null;
        skeletonData = null;
    }

    public final void load(String atlasPath, float scale, boolean isJSOn) {
        // The folder may be passed with or without a trailing slash; "vfx/fire" and "vfx/fire/"
        // both lead to "vfx/fire/skeleton.atlas".
        if (!atlasPath.endsWith("/")) {
            atlasPath += "/";
        }

        // A zero scale is only logged, and loading goes on with it.
        if(scale == 0)
            GameLog.logAtLevel("Scale is 0 for skeleton :" + atlasPath, 1);

        String filePath = atlasPath + "skeleton";
        atlas = Bitmap.loadTextureAtlas(filePath + ".atlas");
        if (filePath.contains("GameObjects"))
            Bitmap.resetPacking();

        if (isJSOn) {
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(scale);
            // When ensureAssetAvailable returns true, load returns here (this holds in the binary
            // branch too). skeletonData keeps its earlier value, no event index is built and
            // skeletonPath is not set.
            if(AssetBundleCache.ensureAssetAvailable(filePath + ".json")){
                return;
            }

            skeletonData = skeletonJson.readSkeletonData(AssetBundleCache.resolveAssetFile(filePath + ".json"));

        } else {
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            if(AssetBundleCache.ensureAssetAvailable(filePath + ".skel")){
                return;
            }
            skeletonData = skeletonBinary.readSkeletonData(AssetBundleCache.resolveAssetFile(filePath + ".skel"));

            String fpLower = filePath.toLowerCase();

            // Only these folders get the extra preloadAnimations step, and only for binary
            // skeletons.
            if (fpLower.contains("vfx") || fpLower.contains("bullets") || fpLower.contains("splashscreen")
                    || fpLower.contains("story") || fpLower.contains("semibosses/crawlerboss")
                    || fpLower.contains("zodiacboss") || fpLower.contains("hud/wave")
            ) {
                SpineSkeleton.preloadAnimations(skeletonData);
            }

        }

        buildEventTimelines(filePath);

        setPath(filePath);
    }

    public final void buildEventTimelines(String fullPath) {
        animChangeFlags = new ObjectMap();
        eventTimelines = new ObjectMap();

        int[] stopOnAnimChange = new int[0];
        int[] continuePlay = new int[0];

        // Keys start at 2000 and advance only for events that are kept. The first kept event gets
        // 2000 and the second 2001, while skipped events use no key.
        int index = 2000;

        Array<Animation> allAnims = skeletonData.getAnimations();

        for (int i = 0; i < allAnims.size; i++) {
            Animation anim = allAnims.get(i);

            Array<Animation.Timeline> timelines = anim.getTimelines();
            for (int j = 0; j < timelines.size; j++) {
                if (timelines.get(j) instanceof Animation.EventTimeline) {
                    Animation.EventTimeline timeline = (Animation.EventTimeline) timelines.get(j);
                    for (int k = 0; k < timeline.getEvents().length; k++) {
                        Event event = timeline.getEvents()[k];

                        // Events whose string contains trailEffect are passed over before any kind
                        // is checked.
                        if (event.getString().contains("trailEffect"))
                            continue;

                        // Kinds 555, 556 and 620 are matched on the event float, and 6000 and 6001
                        // on the event int. After a match the float is overwritten with the key,
                        // which links the event to its entry in eventTimelines. The float kinds
                        // would no longer match on a second pass, so the index is built once per
                        // SkeletonData.
                        if (event.getFloat() == 555.0F) {
                            // The string is split on "|". If createSound returns null, the event
                            // is dropped without using a key.
                            String[] eventData = GeometryUtils.splitByDelimiter(event.getString(), "|");
                            SpineEventData spineEventData = SpineEventData.createSound(eventData, fullPath, anim);
                            if (spineEventData == null) {
                                continue;
                            }

                            if (spineEventData.loopCount == -1) {
                                // eventData must have at least three fields here. stopOnAnimChange
                                // gives 1 and continuePlaying gives 2. Any other text gives -1 and
                                // puts the sound id in neither list.
                                int flag = parseAnimChangeFlag(eventData[2].trim());

                                if (flag == 1) {
                                    // The list grows by one slot, and the new last slot takes the
                                    // sound id.
                                    stopOnAnimChange = GeometryUtils.growIntArray(stopOnAnimChange, 1);
                                    stopOnAnimChange[stopOnAnimChange.length - 1] = spineEventData.soundId;
                                } else if (flag == 2) {
                                    continuePlay = GeometryUtils.growIntArray(continuePlay, 1);
                                    continuePlay[continuePlay.length - 1] = spineEventData.soundId;
                                }
                            }

                            eventTimelines.put((float) index, spineEventData);
                            event.setFloat((float) index);
                        } else if (event.getFloat() == 556.0F) {
                            SpineEventData spineEventData = SpineEventData.createStopSound(event.getString().trim());
                            if (spineEventData == null) {
                                continue;
                            }
                            eventTimelines.put((float) index, spineEventData);
                            event.setFloat((float) index);

                        } else if (event.getInt() == 6000) {
                            String stringData = event.getString().trim();
                            DebugManager.log("parsing: particle start event: " + stringData + ", anim: " + anim + ", path: " + fullPath);
                            // Particle start data is comma-separated, and the VFX entry also gets
                            // the skeleton's name.
                            String[] data = GeometryUtils.splitByRegex(stringData, ",");
                            SpineEventData spineEventData = SpineEventData.createVfx(data, fullPath, anim, skeletonData.getName());
                            if (spineEventData == null) {
                                continue;
                            }
                            eventTimelines.put((float) index, spineEventData);
                            event.setFloat((float) index);
                        } else if (event.getInt() == 6001) {
                            String[] data = GeometryUtils.splitByRegex(event.getString().trim(), ",");
                            SpineEventData spineEventData = SpineEventData.createStopVfx(data);
                            if (spineEventData == null) {
                                continue;
                            }
                            eventTimelines.put((float) index, spineEventData);
                            event.setFloat((float) index);
                        } else if (event.getFloat() == 620.0F) {
                            String data = event.getString().trim();
                            String[] args = GeometryUtils.splitByRegex(data, "-");

                            SpineEventData spineEventData = SpineEventData.createSlowMotion(args);

                            if (spineEventData == null) {
                                continue;
                            }
                            eventTimelines.put((float) index, spineEventData);
                            event.setFloat((float) index);
                        } else {
                            // Any other event is left unchanged and uses no key.
                            continue;
                        }
                        index++;
                    }
                }
            }
        }


        // Keys 1 and 2 match the codes from parseAnimChangeFlag. Both are stored even when empty,
        // so a lookup of either key finds an array after a build.
        animChangeFlags.put(1, stopOnAnimChange);
        animChangeFlags.put(2, continuePlay);

    }

    /**
     * Exact, case-sensitive matches; any other string gives -1.
     */
    public final int parseAnimChangeFlag(String flag) {
        if (flag.equals("stopOnAnimChange")) return 1;
        if (flag.equals("continuePlaying")) return 2;
        return -1;
    }

    public void setPath(String skeletonPath) {
        this.skeletonPath = skeletonPath;
    }
}
