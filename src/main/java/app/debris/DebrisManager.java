/*
 * Keeps a fixed pool of debris particles and the images they draw from. load groups the images by
 * the part of each atlas region or file name before its first underscore, then fills a pool of 30
 * particles. spawn takes a particle from the pool, gives it a random image from the requested
 * group and registers it with the level. release and dispose hand particles back and free the
 * images. load must run before spawn, because spawn reads bitmapGroups, debrisPool and
 * activeDebris without null checks, and every caller shares this static state.
 */
package app.debris;

import app.bullet.BaseBullet;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DebrisManager {
    /**
     * Image that the no-argument DebrisParticle constructor gives each new particle.
     */
    public static Bitmap defaultImage;
    public static ObjectPool debrisPool;
    /**
     * Maps a group name to an ObjectList of Bitmaps; load builds it and dispose empties it and
     * sets it to null.
     */
    public static ObjectMap bitmapGroups;
    /**
     * Holds spawned particles in spawn order, so poll returns the oldest one.
     */
    public static Queue activeDebris;

    public static void dispose() {
        try {
            if (bitmapGroups != null) {
                Object[] keys = bitmapGroups.keys();
                for (int i = 0; i < keys.length; i++) {
                    ObjectList list = (ObjectList)bitmapGroups.get((String) keys[i]);
                    for (int j = 0; j < list.size(); j++) {
                        // A failure on one bitmap is swallowed so the remaining bitmaps are still
                        // disposed.
                        try {
                            Bitmap b = (Bitmap)list.get(j);
                            b.dispose();
                        }
                        catch (Exception ex2) {}
                    }
                }
                bitmapGroups.clear();
                bitmapGroups = null;
            }
            // If load never ran, this queue is null, and the exception goes to the outer catch
            // before the pool is disposed.
            activeDebris.clear();
            if (debrisPool != null) debrisPool.dispose();
            debrisPool = null;
        }
        catch (Exception e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static DebrisParticle spawn(GameEntity parent, String style, Bone boneToFollow){

        // A zero debrisScale would draw the image at zero size, so no pool slot is taken.
        if(parent.debrisScale == 0) return null;

        DebrisParticle newDebris = (DebrisParticle)debrisPool.obtain(DebrisParticle.class);
        if(newDebris == null){
            // pool exhausted: recycle the oldest active debris
            BaseBullet.logBulletPoolEmpty("Debris");
            release((DebrisParticle)activeDebris.poll());
            return null;
        }
        activeDebris.add(newDebris);
        // style must match a key built by load, for example crate for a file named crate_2.png, or
        // generic for a prefix made only of digits.
        ObjectList list = (ObjectList)bitmapGroups.get(style);
        if(list != null) {
            newDebris.image = (Bitmap)list.get(PlatformService.randomIntInRange(0, list.count()));
            newDebris.initFromParent(parent, boneToFollow);
            // The registration name is the parent's string form followed by debris.
            LevelObjectLoader.registerEntityAndGameObject(LevelManager.getInstance(), newDebris, parent + "debris");
        } else release(newDebris);

        return newDebris;
    }

    public static void load(){
        // Fresh containers replace the old ones, so a second load drops the earlier groups without
        // disposing their bitmaps.
        bitmapGroups = new ObjectMap();
        activeDebris = new LinkedBlockingQueue();

        Bitmap.loadAtlasPackage("Images/debris/package");

        TextureAtlas atlas = (TextureAtlas)Bitmap.atlasPackages.get("Images/debris/package.atlas");
        if(atlas != null){
            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
            for(int i = 0; i < regions.size; ++i){
                // The group key is the text before the first underscore: crate_2 gives crate, and
                // 12_a gives 12, which the next line turns into generic because only digits
                // remain; an empty prefix also becomes generic.
                String name = regions.get(i).name.split("_")[0];
                if(name.replaceAll("\\d","").equals("")) name = "generic";
                ObjectList list = (ObjectList)bitmapGroups.get(name);
                if(list == null) list = new ObjectList();
                list.add(new Bitmap("Images/debris/" + regions.get(i).name + ".png"));
                bitmapGroups.put(name, list);
            }
        }

        ObjectList debrisImages = new ObjectList();
        // The entries collected here are read back as FileHandles and grouped by the same rule, so
        // a loose file and an atlas region with the same prefix share one list.
        GameGDX.instance.platform.queueRequest("Images/debris/", debrisImages, false);
        for (int i = 0; i < debrisImages.size(); i++) {
            FileHandle file = ((FileHandle)debrisImages.get(i));
            String name = ((FileHandle)debrisImages.get(i)).nameWithoutExtension().split("_")[0];
            if(name.replaceAll("\\d","").equals("")) name = "generic";
            ObjectList list = (ObjectList)bitmapGroups.get(name);
            if(list == null) list = new ObjectList();
            list.add(new Bitmap(file.path()));
            bitmapGroups.put(name, list);
        }

        try {
            debrisPool = new ObjectPool();
            // All 30 particles are created up front; once every one is in use, spawn returns null.
            debrisPool.populate(DebrisParticle.class, 30);
        }
        catch (Exception e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    public static void release(DebrisParticle b){
        // Does nothing once dispose has set the pool to null, so onDestroy calls after disposal do
        // not reach the pool.
        if(debrisPool != null) debrisPool.release(b);
    }
}
