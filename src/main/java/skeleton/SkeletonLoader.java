/*
 * Loads a Spine skeleton's texture atlas and skeleton data from a folder, then scans each
 * animation's event timelines, turning recognised events into SpineEventData entries in
 * eventTimeline and rewriting each such event's float value to its entry's key. load drives the
 * whole sequence, and loadEvents needs skeletonData set first. animationControls records which
 * looping sounds stop on an animation change and which keep playing.
 */
package skeleton;

import app.util.PerfTrace;
import com.taltavik.platform.Bitmap;
import util.StringUtils;
import app.asset.cache.AssetBundleCache;
import debug.Debug;
import collections.EventTimeline;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonLoader {
	public boolean disposed = false;
	public String name;
	public TextureAtlas atlas;
	public SkeletonData skeletonData;
	/**
	 * Holds two int[][] lists under keys 1 and 2, the same values parseFlag returns.
	 */
	public EventTimeline animationControls;
	public EventTimeline eventTimeline;

	public SkeletonLoader(String base, float scale,boolean json, boolean parseEvent) {
		load(base, scale,json, parseEvent);
	}

	public SkeletonLoader() {

	}

	public void dispose() {
		if (atlas != null) {
			atlas.dispose();
		}
		atlas = null;
		skeletonData = null;
	}

	/**
	 * Path example: "units/hero" becomes "units/hero/skeleton", loading
	 * "units/hero/skeleton.atlas" plus either ".json" or ".skel". A scale of 0 is only logged, and
	 * loading continues with it.
	 */
	public final void load(String atlas, float scale, boolean json, boolean parseEvent) {
		PerfTrace.mark();

		if (!atlas.endsWith("/"))
			atlas = atlas + "/";
		if (scale == 0) {
			Debug.log("Scale is 0 for skeleton :" + atlas);
		}
		atlas = atlas + "skeleton";
		this.atlas = Bitmap.loadTextureAtlas(atlas + ".atlas");

		if (json) {
			SkeletonJson skelo = new SkeletonJson(this.atlas);
			skelo.setScale(scale);
			skeletonData = skelo.readSkeletonData(AssetBundleCache.resolveBundleFile(atlas + ".json"));
		} else {
			SkeletonBinary skeletonBinary = new SkeletonBinary(this.atlas);
			skeletonBinary.setScale(scale);
			skeletonData = skeletonBinary.readSkeletonData(AssetBundleCache.resolveBundleFile(atlas + ".skel"));
			String lowercaseAtlas = atlas.toLowerCase();
			// Only binary skeletons whose lowercase path contains one of these substrings have
			// their animations preloaded; JSON skeletons never are. Matching is by substring, so
			// any path containing "story" anywhere qualifies.
			if (lowercaseAtlas.contains("vfx")
					|| lowercaseAtlas.contains("food/container_skeleton")
					|| lowercaseAtlas.contains("food/burger")
					|| lowercaseAtlas.contains("food/cakelevel")
					|| lowercaseAtlas.contains("food/cakelevelcontainer_skeleton")
					|| lowercaseAtlas.contains("food/chickenlevel")
					|| lowercaseAtlas.contains("food/chickenlevelcontainer_skeleton")
					|| lowercaseAtlas.contains("food/donut")
					|| lowercaseAtlas.contains("food/donutcontainer_skeleton")
					|| lowercaseAtlas.contains("food/drinkplate")
					|| lowercaseAtlas.contains("food/icecream")
					|| lowercaseAtlas.contains("food/icecreamcontainer_skeleton")
					|| lowercaseAtlas.contains("food/juice")
					|| lowercaseAtlas.contains("food/juicecontainer_skeleton")
					|| lowercaseAtlas.contains("food/pastalevel")
					|| lowercaseAtlas.contains("food/pastalevelcontainer_skeleton")
					|| lowercaseAtlas.contains("food/seafoodlevel")
					|| lowercaseAtlas.contains("food/seafoodlevelcontainer_skeleton")
					|| lowercaseAtlas.contains("story")
					|| lowercaseAtlas.contains("semibosses/crawlerboss")
					|| lowercaseAtlas.contains("zodiacboss")
					|| lowercaseAtlas.contains("hud/wave"))
				SpineSkeleton.preloadAnimations(skeletonData);
		}

		loadEvents(atlas, parseEvent);

		// The name is the full path ending in "skeleton", without an extension, and is what
		// toString returns.
		setName(atlas);

		PerfTrace.mark();
	}

	public final void loadEvents(String scmlPath, boolean parseEvent) {
		animationControls = new EventTimeline();
		eventTimeline = new EventTimeline();

		int[][] stopOnAnimChange = new int[0][];
		int[][] continuePlaying = new int[0][];


		// Keys start at 2000 and rise by one per converted event across all animations, so each
		// key is unique within this skeleton; the third converted event gets 2002. Skipped events,
		// and those whose factory returns null, use no key.
		float eventFrameNumberStart = 2000;
		Array<Animation> anims = skeletonData.getAnimations();
		for (int i=0;i<anims.size;i++) {
			Animation animation = anims.get(i);
			Array animTimeLines = animation.getTimelines();
			for (int j = 0; j < animTimeLines.size; j++) {
				if (!(animTimeLines.get(j) instanceof Animation.EventTimeline))
					continue;
				Animation.EventTimeline timeLine = (Animation.EventTimeline) animTimeLines.get(j);
				for (int k = 0; k < timeLine.getEvents().length; k++) {
					Event event = timeLine.getEvents()[k];
					// The sound branches (float 555 and 556) run only when parseEvent is true,
					// while the int 6000 and 6001 and float 620 branches run regardless of it. The
					// first matching branch wins, so later tests are not reached.
					if (parseEvent && event.getFloat() == 555) {
						String eventData = event.getString().trim();
						String[] data = StringUtils.tokenize(eventData, "|");
						SpineEventData cd = SpineEventData.createSound(data, scmlPath, animation);
						if (cd == null) continue;

						// For a sound with loopCount -1 the third "|"-separated token must exist,
						// since data[2] is read without a length check; an unrecognised flag gives
						// -1 and adds nothing.
						if (cd.loopCount == -1) {
							//check for any extra flags: i.e third parameter
							int animationControlFlag = parseFlag(data[2].trim());
							if (animationControlFlag == 1) {
								// StringUtils.grow extends the array by one slot each time, so
								// each list holds one single-element int[] per looping sound id.
								stopOnAnimChange = StringUtils.grow(stopOnAnimChange, 1);
								stopOnAnimChange[stopOnAnimChange.length - 1] = new int[]{cd.soundId};
							} else if (animationControlFlag == 2) {
								continuePlaying = StringUtils.grow(continuePlaying, 1);
								continuePlaying[continuePlaying.length - 1] = new int[]{cd.soundId};
							}
						}
						eventTimeline.put(eventFrameNumberStart, cd);
						// Overwriting the event's float with the key links the Spine event fired
						// at runtime to its entry in eventTimeline.
						event.setFloat(eventFrameNumberStart);

					} else if (parseEvent && event.getFloat() == 556) {
						String eventData = event.getString().trim();
						SpineEventData cd = SpineEventData.createStopSound(eventData);
						if (cd == null) continue;
						eventTimeline.put(eventFrameNumberStart, cd);
						event.setFloat(eventFrameNumberStart);
					} else if (event.getInt() == 6000) // particle start effect
					{
						String eventData = event.getString().trim();
						Debug.log("parsing: particle start event: "+ eventData +", anim: "+ animation +", path: "+ scmlPath);
						SpineEventData cd = SpineEventData.createVfx(StringUtils.split(eventData, ","), scmlPath, animation, skeletonData.getName());
						if (cd == null) continue;
						eventTimeline.put(eventFrameNumberStart, cd);
						event.setFloat(eventFrameNumberStart);
					} else if (event.getInt() == 6001) // particle stop effect
					{
						String eventData = event.getString().trim();
						SpineEventData cd = SpineEventData.createStopVfx(StringUtils.split(eventData, ","));
						if (cd == null) continue;
						eventTimeline.put(eventFrameNumberStart, cd);
						event.setFloat(eventFrameNumberStart);
					} else if (event.getFloat() == 620)
					{
						String eventData = event.getString().trim();
						SpineEventData cd = SpineEventData.createSlowMotion(StringUtils.split(eventData, "-"));
						if (cd == null) continue;
						eventTimeline.put(eventFrameNumberStart, cd);
						event.setFloat(eventFrameNumberStart);
					} else {
						continue;
					}

					eventFrameNumberStart++;
				}//Event loop
			}//Timeline loop

		}//Animation Loop

		// Both lists are stored even when empty, so keys 1 and 2 are present after every
		// loadEvents call.
		animationControls.put(1, stopOnAnimChange);//don't change
		animationControls.put(2, continuePlaying);//don't change
	}

	/**
	 * Exact, case-sensitive match; any other string gives -1.
	 */
	public final int parseFlag(String flag) {
		if (flag.equals("stopOnAnimChange")) {
			return 1;
		} else if (flag.equals("continuePlaying")) {
			return 2;
		}
		return -1;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Builds from an atlas and data that are already loaded, skipping file loading; only event
	 * parsing runs.
	 */
	public SkeletonLoader(TextureAtlas atlas, SkeletonData skeletonData, boolean parseEvent) {
		this.atlas = atlas;
		this.skeletonData = skeletonData;
		loadEvents(name, parseEvent);
	}
}
