/*
 * Holds one keyframe of a cinematic timeline: an integer time plus whichever payload its track
 * fills (an x/y/z triple with optional Bezier handles, RGBA color, animation reference, split
 * action text, vertex or UV groups, or sound settings with their players). dispose drops the
 * arrays and disposes every sound player it holds.
 */
package cinematic;

import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.core.SoundPlayer;

import com.taltavik.gamemanager.VertexGroup;

public class CinematicKeyFrame {
	public float posX, posY, posZ;
	/**
	 * Each row holds four values: left handle x, left handle y, right handle x, right handle y.
	 * Location and scale frames get two rows, rotation frames get one.
	 */
	public float[][] bezierHandles;
	public int time;
	public int interpolation;// 0 = linear, 2 = bezier, 1 = any other mode
	public String animationName;
	public int animationId;
	public int animationIndex;
	public boolean looping;
	public String actionName;
	public String[] actionParts;
	public VertexGroup[] vertexGroups;
	public float red, green, blue, alpha;
	public String soundName;
	public String action;
	public float pan;
	public float pitch;
	public int index;
	public ObjectMap<String, SoundPlayer> soundMap;
	public int soundId;
	public int loopCount;
	public float volume;
	public boolean disposing = false;
	
	/**
	 * The disposing flag stops a nested call from running while the release is under way. It is
	 * cleared at the end, so a later call runs again and finds the fields already null.
	 */
	public void dispose(){
		if(disposing)
			return;
		disposing = true;
		
		actionParts = null;
		vertexGroups = null;
		if(soundMap != null){
			for (ObjectIterator<String> keys = soundMap.keyIterator(); keys.next();) {
				// Null map values are skipped. Each non-null player is fetched a second time and
				// disposed before the map is cleared.
				if(soundMap.get(keys.current()) != null){
					soundMap.get(keys.current()).dispose();
				}
			}
			soundMap.clear();
		}
		soundMap = null;
		disposing = false;
	}
	
	public CinematicKeyFrame(int time) {
		this.time=time;
	}
}
