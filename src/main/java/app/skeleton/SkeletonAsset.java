/*
 * Loads a Spine skeleton from a directory holding skeleton.atlas plus either skeleton.json or
 * skeleton.skel, then scans every animation's event timelines and turns marked events into
 * SpineEventData. Each recognized event is stored in the events timeline under a running key
 * starting at 2000, and the Spine event's float is overwritten with that key so the event carries
 * it. Sound entries flagged stopOnAnimChange or continuePlaying are also collected into
 * animControl under keys 1 and 2. loadEvents reads skeletonData, so the skeleton data must be in
 * place before it runs.
 */
package app.skeleton;

import app.asset.cache.AssetBundleCache;
import com.taltavik.platform.Bitmap;
import util.StringUtils;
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

public class SkeletonAsset {
	public EventTimeline animControl;
	public EventTimeline events;
	
    public SkeletonData skeletonData;
    public boolean loaded = false;
	public String path; 
	public TextureAtlas atlas;
	

	public SkeletonAsset() {

	}
	
	public SkeletonAsset(String dir, float scale)
	{
		// Uses the binary format with event loading on.
		load(dir, scale, false, true);
	}
	
	/**
	 * Releases the atlas textures and drops the skeleton data; the event timelines and path are
	 * left as they are.
	 */
	public void dispose()
	{
		if (atlas != null) atlas.dispose();
		atlas = null;
		skeletonData = null;
	}

	public final void load(String dir, float scale, boolean isJson, boolean loadEvent)
	{
		// The slash is appended so "anims/hero" and "anims/hero/" both resolve to
		// "anims/hero/skeleton.atlas".
		if(!dir.endsWith("/")) dir += "/";
		// A zero scale is only logged; loading goes on with it.
		if(scale == 0 ) Debug.log("Scale is 0 for skeleton :" + dir);
		String skeletonPath = dir + "skeleton";
		String dirAtlas = dir + "skeleton" + ".atlas";
		String fileJson = dir + "skeleton" + (isJson ? ".json" : ".skel");

		// The atlas is loaded first because both readers are built on it to resolve attachments.
		atlas = Bitmap.loadTextureAtlas(dirAtlas);

		if(isJson){
			SkeletonJson json = new SkeletonJson(atlas);
			json.setScale(scale);

			skeletonData =  json.readSkeletonData(AssetBundleCache.resolveBundleFile(fileJson));
		}else{
			SkeletonBinary binary = new SkeletonBinary(atlas);
			
			binary.setScale(scale);
			
			skeletonData =  binary.readSkeletonData(AssetBundleCache.resolveBundleFile(fileJson));
			// The path is lowercased so the folder checks below ignore case; only binary skeletons
			// under one of these folders get their animations preloaded.
			String lowerDir = skeletonPath.toLowerCase();

			if (lowerDir.contains("vfx") || lowerDir.contains("bullets") || lowerDir.contains("splashscreen") || lowerDir.contains("story") || lowerDir.contains("semibosses/crawlerboss") || lowerDir.contains("zodiacboss") || lowerDir.contains("hud/wave"))
				SpineSkeleton.preloadAnimations(skeletonData);

		}
		// Receives the directory plus "skeleton" with no extension, and the same string becomes
		// path.
		loadEvents(skeletonPath, loadEvent);
		setPath(skeletonPath);
	}
	
	public final void loadEvents(String path, boolean loadEvent) {
        animControl = new EventTimeline();
        events = new EventTimeline();
        int[][] stpOnAnm = new int[0][]; int[][] continuePlay = new int[0][];
        
        // One counter spans all animations; each accepted event takes the next key, so the third
        // recognized event gets 2002.
        float idx = 2000f;
    	Array<Animation> anims = skeletonData.getAnimations();
    	for (int i = 0; i < anims.size; i++)
    	{
    		Animation anim = anims.get(i);
    		Array timelines = anim.getTimelines();
    		for (int j = 0; j < timelines.size; j++)
    		{
    			Object timeline = timelines.get(j);
    			if (timeline instanceof Animation.EventTimeline) {
    				Animation.EventTimeline eTimeline = (Animation.EventTimeline) timeline;

    				for (int ii = 0; ii < eTimeline.getEvents().length; ii++)
    				{
    					Event ev = eTimeline.getEvents()[ii];
                        // Events mentioning trailEffect are skipped before any marker check and
                        // never consume a key.
                        if(ev.getString().contains("trailEffect")) continue;
    					// Float 555 marks a sound event only when loadEvent is true; with
    					// loadEvent false such an event falls through to the other checks.
    					if (loadEvent && ev.getFloat() == 555f) {
                            String[] data = StringUtils.split(ev.getString(), "|");
    	    				SpineEventData se = SpineEventData.createSound(data, path, anim);
    	    				if (se == null) continue;
    	    				// A loopCount of -1 marks a control entry whose behaviour name is the
    	    				// third pipe-separated field, so data needs at least three fields
    	    				// here.
    	    				if (se.loopCount == -1) { // control behaviour
                                int effectType = parseControlType(data[2].trim());
                                if (effectType == 1) {
                                    // Each match grows the array by one and appends a
                                    // single-element row holding the sound id.
                                    stpOnAnm = StringUtils.expand(stpOnAnm, 1);
                                    stpOnAnm[stpOnAnm.length - 1] = new int[]{se.soundId};
                                } else if (effectType == 2) {
                                    continuePlay = StringUtils.expand(continuePlay, 1);
                                    continuePlay[continuePlay.length - 1] = new int[]{se.soundId};
                                }
    	    				}
                            events.add(idx, se);
                            // From here on the event's float holds the key rather than the 555
                            // marker.
                            ev.setFloat(idx);

    					} else if (ev.getFloat() == 556f) {
    						String str = ev.getString().trim();
    						SpineEventData se = SpineEventData.createStopSound(str);
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.setFloat(idx);
    					} else if (ev.getInt() == 6000) { // particle start event
    						String str = ev.getString().trim();
    						Debug.log("parsing: particle start event: " + str + ", anim: " + anim + ", path: " + path);
    						SpineEventData se = SpineEventData.createVfx(StringUtils.tokenize(str, ","), path, anim, skeletonData.getName());
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.setFloat(idx);
    					} else if (ev.getInt() == 6001) {
    						SpineEventData se = SpineEventData.createStopVfx(StringUtils.tokenize(ev.getString().trim(), ","));
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.setFloat(idx);
    					}else if (ev.getFloat() == 620f) {
    						String str = ev.getString().trim();
    						// Slow-motion parameters are dash-separated, unlike the
    						// comma-separated particle fields.
    						SpineEventData se = SpineEventData.createSlowMotion(StringUtils.tokenize(str, "-"));
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.setFloat(idx);
    					} else {
    						// Unrecognized events skip the increment below, so keys stay
    						// contiguous.
    						continue;
    					}

                        idx++;
                    }
    			}
    		}
    	}

        // Stored after the scan under fixed keys 1 and 2; either array is empty when no matching
        // sound was found.
        animControl.add(1, stpOnAnm);
        animControl.add(2, continuePlay);
    }

	/**
	 * Any other name yields -1, so that sound still gets an events entry but lands in neither
	 * control list.
	 */
	public final int parseControlType(String str) {
		if (str.equals("stopOnAnimChange")) return 1;
		else if (str.equals("continuePlaying")) return 2;
		return -1;
	}

	public void setPath(String _path) {
		this.path = _path;
	}

	public SkeletonAsset(String bundleDir, float scale, boolean isJson, boolean loadEvent) {
		load(bundleDir, scale, isJson, loadEvent);
	}

    public SkeletonAsset(TextureAtlas atlas, SkeletonData sd, boolean loadEvent) {
		this.atlas = atlas;
		this.skeletonData = sd;
		// This constructor never sets path, so loadEvents receives whatever path holds, null on a
		// new instance.
		loadEvents(this.path, loadEvent);
	}
}
