/*
 * Caches particle effect templates under normalized folder paths and holds a table of sound-hash
 * sequences read from a CSV config. createEffect builds a new ParticleEffect from the cached
 * template, loading the template first if needed. It then sets the new effect's position, scale,
 * bone, decorator and sound sequence. The cache and the sound table are static, so they outlive
 * the lazily created singleton.
 */
package app.audio;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import particles.AnimationStateListener;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;

public class ParticleManager {
	
	public static ParticleManager instance;
	public static ObjectMap effectCache = new ObjectMap();
	
	public ParticleManager() {
		
		
	}
	 public void reset() {
	        
		 
	 }

	/**
	 * Resets the live instance before dropping it, unlike clearInstance. The static cache and
	 * sound table are kept either way.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.reset();
		}
		instance = null;
	}
	
	public static void clearInstance() {
		instance = null;
	}
	
	public void preloadEffect(String filePath) {
		// When effects are disabled nothing happens, not even loading of the sound table.
		if (GameConfigManager.particleEffectsEnabled) {

			if (soundNames == null) {
				loadEffectSounds();
			}
			
			// Normalizes to forward slashes with one leading and one trailing slash, so fx\spark
			// becomes /fx/spark/ and every spelling of a folder shares one cache key.
			filePath = filePath.replace("\\", "/");

			if (!filePath.endsWith("/")) {
				filePath = filePath + "/";
			}
			if (!filePath.startsWith("/")) {
				filePath = "/" + filePath;
			}

			if (effectCache.containsKey(filePath)) {
				return;
			}

			ParticleEffect preLoadedEffect = new ParticleEffect(filePath, 5000);

			effectCache.put(filePath, preLoadedEffect);
		}
	}
	
	public static void updateEffects() {
	}
	
	
	public static void renderEffects(PolygonSpriteBatch spriteBatch, Vector22 cam) {
		
	}

	public static ParticleEffect createEffect(String filePath, String soundName, float x, float y, float rotation, int loopCount, float scaleX, float scaleY, Bone bone, boolean isPointed, AnimationStateListener decorator) {
		
		filePath = filePath.replace("\\", "/");

		if (!filePath.endsWith("/")) {
			filePath = filePath + "/";
		}
		if (!filePath.startsWith("/")) {
			filePath = "/" + filePath;
		}

		// Uses the same normalization as preloadEffect, so preloaded templates are found here. An
		// uncached path is loaded here and cached for later calls.
		ParticleEffect memEffect = (ParticleEffect) effectCache.get(filePath);
		
		if (memEffect == null) {

			memEffect = new ParticleEffect(filePath, 5000);

			effectCache.put(filePath, memEffect);
		}

		ParticleEffect effect = new ParticleEffect(memEffect, 5000);
		effect.soundName = soundName;
		effect.setPosition(x, y);

		effect.rotation = rotation;
		effect.setScale(scaleX, scaleY);
		effect.isPointed = isPointed;
		effect.bone = bone;
		effect.soundSequences = (Integer[][]) soundNames.get(soundName);
		effect.setDecorator(decorator);
		
		return effect;
	}

	public static ObjectMap soundNames;

	/**
	 * Rebuilds the table from the CSV. Each key's value is split on commas into steps, and each
	 * step is split on '&' into names that are hashed and loaded through GameEvents.loadSound. For
	 * "a & b, c" the stored value is [[hash(a), hash(b)], [hash(c)]]. Keys whose trimmed value is
	 * empty get no entry.
	 */
	public static void loadEffectSounds() {
		soundNames = new ObjectMap();
		
		EnemyConfig soundDB = new EnemyConfig("Configs/ParticleEffectSounds.csv");
		ObjectIterator i = soundDB.config.keyIterator();
		while (i.next()) {
			String k = (String) i.current();

			DebugManager.log("adding effect sounds: " + k);
			String sequence = (((String) soundDB.config.get(k))).trim();
			if (!sequence.equals("")) {
				ObjectList seqList = new ObjectList();

				String[] sequences = GeometryUtils.splitByRegex(sequence, ",");
				int maxCoincide = 0;
				for (int i1 = 0; i1 < sequences.length; i1++) {
					ObjectList coincideList = new ObjectList();

					String[] sounds = GeometryUtils.splitByRegex(sequences[i1], "&");
					for (int i2 = 0; i2 < sounds.length; i2++) {
						String name = sounds[i2].trim();

						int nameHash = PlatformService.hashString(name);
						coincideList.add(nameHash);

						GameEvents.loadSound(nameHash, name);

						if (i2 > maxCoincide) {
							maxCoincide = i2;
						}
					}
					seqList.add(coincideList);
				}
				// The initial row width does not last, because each row is reallocated below to
				// its own step's size, which gives ragged rows.
				Integer[][] seqArr = new Integer[seqList.size()][maxCoincide];
				for (int i1 = 0; i1 < seqList.size(); i1++) {
					ObjectList coincides = (ObjectList)seqList.get(i1);
					seqArr[i1] = new Integer[coincides.size()];
					for (int i2 = 0; i2 < coincides.size(); i2++) {
						seqArr[i1][i2] = ((Integer)coincides.get(i2));
					}
				}
				soundNames.put(k, seqArr);
			}
		}
	}

	public static  void releaseEffect(final ParticleEffect effect) {
	}

	public static ParticleManager getInstance() {
		if (instance == null) {
			instance = new ParticleManager();
		}
		return instance;
	}

}
