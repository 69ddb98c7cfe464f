package app.skeleton;

import app.asset.cache.AssetBundleCache;
import app.util.RenderUtils;
import util.StringUtils;
import debug.Debug;
import collections.EventTimeline;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_3_8_95.SpineEventData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.d;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.j;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.l;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.m;

public class SkeletonAsset {
	public EventTimeline animControl;
	public EventTimeline events;
	
    public l skeletonData;
    public boolean loaded = false;
	public String path; 
	public TextureAtlas atlas;
	

	public SkeletonAsset() {

	}
	
	public SkeletonAsset(String dir, float scale)
	{
		load(dir, scale, false, true);
	}
	
	public void dispose()
	{
		// The reference is released only if present, and both fields are then cleared so a second
		// call does nothing.
		if (atlas != null) atlas.dispose();
		atlas = null;
		skeletonData = null;
	}

	public final void load(String dir, float scale, boolean isJson, boolean loadEvent)
	{
		// This adds a trailing slash so "a/b" and "a/b/" both give "a/b/skeleton.atlas" and
		// "a/b/skeleton.skel".
		if(!dir.endsWith("/")) dir += "/";
		// A zero scale is only logged, and loading continues with it.
		if(scale == 0 ) Debug.log("Scale is 0 for skeleton :" + dir);
		String skeletonPath = dir + "skeleton";
		String dirAtlas = dir + "skeleton" + ".atlas";
		String fileJson = dir + "skeleton" + (isJson ? ".json" : ".skel");

		atlas = RenderUtils.loadAtlas(dirAtlas);

		if(isJson){
			m json = new m(atlas);
			json.g(scale);

			skeletonData =  json.e(AssetBundleCache.resolveBundleFile(fileJson));
		}else{
			j binary = new j(atlas);
			
			binary.j(scale);
			
			skeletonData =  binary.f(AssetBundleCache.resolveBundleFile(fileJson));
			String lowerDir = skeletonPath.toLowerCase();

			// These path keywords are checked only for binary skeletons, against the lowercased
			// path, so case in the directory name does not matter.
			if (lowerDir.contains("vfx") || lowerDir.contains("bullets") || lowerDir.contains("splashscreen") || lowerDir.contains("story") || lowerDir.contains("semibosses/crawlerboss") || lowerDir.contains("zodiacboss") || lowerDir.contains("hud/wave"))
				skeletonData.o();

		}
		// Events must be parsed after skeletonData is set, because loadEvents reads its
		// animations.
		loadEvents(skeletonPath, loadEvent);
		setPath(skeletonPath);
	}
	
	public final void loadEvents(String path, boolean loadEvent) {
        animControl = new EventTimeline();
        events = new EventTimeline();
        int[][] stpOnAnm = new int[0][]; int[][] continuePlay = new int[0][];
        
        // Event keys start at 2000 and grow by one only when an event is stored, so added events
        // get 2000, 2001 and so on across all animations.
        float idx = 2000f;
    	Array<Animation> anims = skeletonData.i();
    	for (int i = 0; i < anims.size; i++)
    	{
    		Animation anim = anims.get(i);
    		Array timelines = anim.d();
    		for (int j = 0; j < timelines.size; j++)
    		{
    			Object timeline = timelines.get(j);
    			if (timeline instanceof Animation.g_2) {
    				Animation.g_2 eTimeline = (Animation.g_2) timeline;

    				for (int ii = 0; ii < eTimeline.d().length; ii++)
    				{
    					d ev = eTimeline.d()[ii];
                        // Any event whose string contains "trailEffect" is skipped before every
                        // other check.
                        if(ev.d().contains("trailEffect")) continue;
    					// Kind 555 is parsed only when loadEvent is true. Otherwise it falls
    					// through to the later checks.
    					if (loadEvent && ev.b() == 555f) {
                            String[] data = StringUtils.split(ev.d(), "|");
    	    				SpineEventData se = SpineEventData.parseEffect(data, path, anim);
    	    				if (se == null) continue;
    	    				if (se.type == -1) { // control behaviour
                                // This needs at least three "|" fields. An unknown control name
                                // gives -1, so it goes into neither list but is still stored as an
                                // event.
                                int effectType = parseControlType(data[2].trim());
                                if (effectType == 1) {
                                    stpOnAnm = StringUtils.expand(stpOnAnm, 1);
                                    stpOnAnm[stpOnAnm.length - 1] = se.values;
                                } else if (effectType == 2) {
                                    continuePlay = StringUtils.expand(continuePlay, 1);
                                    continuePlay[continuePlay.length - 1] = se.values;
                                }
    	    				}
                            events.add(idx, se);
                            // This writes the key back onto the event, so the event can later be
                            // matched to its entry in events.
                            ev.e(idx);

    					} else if (ev.b() == 556f) {
    						String str = ev.d().trim();
    						SpineEventData se = SpineEventData.parse(str);
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.e(idx);
    					} else if (ev.c() == 6000) { // particle start event
    						String str = ev.d().trim();
    						Debug.log("parsing: particle start event: " + str + ", anim: " + anim + ", path: " + path);
    						SpineEventData se = SpineEventData.parseParticleStart(StringUtils.tokenize(str, ","), path, anim, skeletonData.m());
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.e(idx);
    					} else if (ev.c() == 6001) {
    						SpineEventData se = SpineEventData.parseValues(StringUtils.tokenize(ev.d().trim(), ","));
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.e(idx);
    					}else if (ev.b() == 620f) {
    						String str = ev.d().trim();
    						SpineEventData se = SpineEventData.parseDashSeparated(StringUtils.tokenize(str, "-"));
    						if (se == null) continue;
                            events.add(idx, se);
                            ev.e(idx);
    					} else {
    						continue;
    					}

                        idx++;
                    }
    			}
    		}
    	}

        // Both keys are always added, even when a list is empty.
        animControl.add(1, stpOnAnm);
        animControl.add(2, continuePlay);
    }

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

    public SkeletonAsset(TextureAtlas atlas, l sd, boolean loadEvent) {
		this.atlas = atlas;
		this.skeletonData = sd;
		loadEvents(this.path, loadEvent);
	}
}
