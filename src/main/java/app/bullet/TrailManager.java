/*
 * Loads and holds every trail resource in static fields and hands out pooled BitmapTrail
 * instances. load must run first: it creates the tyre and water mark textures, the 21 numbered
 * frames, the animations found on disk or in atlases, and two pools of 60 and 20 trails. obtain
 * configures a trail from trailPool with setup, obtainCopy fills one from smallTrailPool with
 * copyFrom, and each must be returned through the matching free method. disposeAll releases the
 * textures, frames, pools and animations.
 */
package app.bullet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.SpriteFrame;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class TrailManager {

    public static Bitmap[] frames;
    public static ObjectMap animationCache;
    public static ObjectPool trailPool;
    public static ObjectPool smallTrailPool;
    public static Bitmap tyreMarkTexture,waterMarkTexture;
    public static ObjectMap textures;
    public static void disposeAll() {

        if (frames != null) {
            for (Bitmap frame : frames) {
                try {
                    frame.dispose();
                } catch (Exception e) {
                    if (GameConfigManager.debugLogging)
                        e.printStackTrace();
                }
            }
            frames = null;
        }
        // The mark textures are disposed but stay referenced; the next load replaces them with new
        // ones.
        if(waterMarkTexture != null)
            waterMarkTexture.dispose();
        if(tyreMarkTexture != null)
            tyreMarkTexture.dispose();
        if (trailPool != null) {
            trailPool.dispose();
        }
        trailPool = null;
        if (smallTrailPool != null) {
            smallTrailPool.dispose();
        }
        smallTrailPool = null;
        if (animationCache != null) {
            Object[] keys = animationCache.keys();
            for (int i = 0; i < keys.length; i++) {
                ((SpriteAnimation) animationCache.get((String) keys[i])).dispose();
            }
            animationCache = null;
        }
    }

    /**
     * Returns null, after logging, when the pool has no free trail, so callers must check the
     * result.
     */
    public static BitmapTrail obtain(TrailData config,GameEntity entity) {
        BitmapTrail trail = (BitmapTrail) trailPool.obtain(BitmapTrail.class);
        if (trail == null) {
            BaseBullet.logBulletPoolEmpty("BitmapTrail");
            return null;
        } else {
            trail.setup(config, entity);
        }
        return trail;
    }

    public static BitmapTrail obtainCopy(BitmapTrail source) {
        BitmapTrail trail = (BitmapTrail) smallTrailPool.obtain(BitmapTrail.class);
        if (trail == null) {
            BaseBullet.logBulletPoolEmpty("BitmapTrail");
            return null;
        } else {
            trail.copyFrom(source);
        }
        return trail;
    }

    /**
     * Trails from obtain come back here and copies go to freeTrailCopy; both do nothing once
     * disposeAll has nulled the pools.
     */
    public static void freeTrail(BitmapTrail trail) {
        if (trailPool != null) {
            trailPool.release(trail);
        }
    }

    public static void freeTrailCopy(BitmapTrail trail) {
        if (smallTrailPool != null) {
            smallTrailPool.release(trail);
        }
    }

    public static void load() {
        textures = new ObjectMap();


        waterMarkTexture = new Bitmap("Images/levelPackedTrails/waterMark");
        tyreMarkTexture = new Bitmap("Images/levelPackedTrails/tyreMark");
        tyreMarkTexture.setWrap(1, 0);
        waterMarkTexture.setWrap(1, 0);
        textures.put("tyreMark", tyreMarkTexture);
        textures.put("waterMark", waterMarkTexture);

        Bitmap.loadAtlasPackage("Images/trails/package");

        animationCache = new ObjectMap();
        // frames are built only when null, and disposeAll nulls them so the next load rebuilds
        // them; entries 0 to 20 hold t1.png to t21.png, matching setup's trailN lookup.
        if (frames == null) {
            frames = new Bitmap[21];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new Bitmap("Images/trails/t" + (i + 1) + ".png");
                frames[i].setWrap(1, 0);
            }
        }

        ObjectList animatedFiles = new ObjectList();
        listAnimated("Images/trails/animated", animatedFiles);
        // animated trail frames may also be packed into the loaded atlases
        for (int index = 0; index < Bitmap.atlasPackages.keys().length; index++) {
            TextureAtlas.AtlasRegion frame;
            TextureAtlas atlas1 = (TextureAtlas) Bitmap.atlasPackages.get((String) Bitmap.atlasPackages.keys()[index]);
            for (int i = 0; i < atlas1.getRegions().size; i++) {
                frame = atlas1.getRegions().get(i);
                if (frame.name.contains("animated")) {
                    // Region names are prefixed like file paths so the name extraction below
                    // treats both sources alike.
                    animatedFiles.add("Images/trails/" + frame.name);
                }
            }
        }
        for (int i = 0; i < animatedFiles.size(); i++) {
            SpriteAnimation anim = new SpriteAnimation(null);
            try {
                anim.setFrames(SpriteFrame.loadSprites((String) animatedFiles.get(i)), 150);
                // The cache key is the last path segment, e.g. Images/trails/animated/spark
                // becomes spark, which is the imageName setup looks up.
                String[] parts = ((String) animatedFiles.get(i)).split("/");
                String name = parts[parts.length - 1];
                animationCache.put(name, anim);
            } catch (IOException e) {
                if (GameConfigManager.debugLogging)
                    e.printStackTrace();
            }
        }
        try {
            trailPool = new ObjectPool();
            trailPool.populate(BitmapTrail.class, 60);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
        }
        try {
            smallTrailPool = new ObjectPool();
            smallTrailPool.populate(BitmapTrail.class, 20);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
        }
    }

    /**
     * Prefers an extracted local copy of the folder over the bundled internal one; the return
     * value is always false.
     */
    public static boolean listAnimated(String name, ObjectList result) {
        FileHandle handle = null;
        if (Gdx.files.local("assets_bundles_extracted/" + name).exists())
            handle = Gdx.files.local("assets_bundles_extracted/" + name);
        else
            handle = Gdx.files.internal(name);

        collectPngs(handle, result);
        return false;
    }

    /**
     * Walks the folder tree depth-first and adds each file whose extension contains png, stored
     * without its extension.
     */
    public static void collectPngs(FileHandle handle, ObjectList result) {
        for (FileHandle child : handle.list()) {
            if (child.isDirectory()) {
                collectPngs(child, result);
            } else {
                String ext = child.extension();
                if (ext.contains("png")) {
                    result.add(child.pathWithoutExtension());
                }
            }
        }
    }
}
