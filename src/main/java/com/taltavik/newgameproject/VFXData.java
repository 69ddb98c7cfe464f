package com.taltavik.newgameproject;

import app.core.PlatformService;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector22;

import java.io.IOException;

import app.debug.DebugManager;
import app.audio.ParticleManager;
import utils.GameUtils;
import app.core.SpriteFrame;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;

/**
 * Describes a single visual effect.
 * Supports Spine, additive Spine, TimelineFX, Sprite, and TrailSprite effects.
 */
public class VFXData {

    // Only one of these is set by the factory methods
    public int vfxId = 0;           // Spine VFX ID
    public int additiveVfxId = 0;   // Additive Spine VFX ID
    public String timelineName = null;  // TimelineFX effect name
    public String spriteName = null;    // Sprite VFX name
    public int trailId = -999;     // TrailSprite state ID

    /**
     * Creates and returns the VFX object.
     */
    public static AnimatedGameObject createVFX(VFXData data, float x, float y, boolean vfxFlipY, int drawOrder, float scaleX, float scaleY,
                              boolean setflipX, GameEntity GoToBone, boolean isPlayer, Bone startbone) {
        return createVFXWithTrail(data, x, y, vfxFlipY, drawOrder, scaleX, scaleY, setflipX, GoToBone, isPlayer, startbone, -1);
    }

    /**
     * Creates and returns the VFX object with an optional trail index (-1 means no specific trail).
     */
    public static AnimatedGameObject createVFXWithTrail(VFXData data, float x, float y, boolean vfxFlipY, int drawOrder, float scaleX, float scaleY,
                              boolean setflipX, GameEntity GoToBone, boolean isPlayer, Bone startbone, int trailIndex) {

        AnimatedGameObject createdVfx = null;
        // Fields are checked in a fixed order: additive Spine, Spine, sprite, TimelineFX, then
        // trail. If more than one is set, only the first match is built; if none is set, null is
        // returned.
        if (data.additiveVfxId != 0) {
            createdVfx = AdditiveVFX.createAdditiveVFX(data.additiveVfxId, x, y, vfxFlipY, drawOrder, scaleX, scaleY,
                    setflipX, 1, 1, 1, 1, 1, GoToBone, isPlayer, startbone);

        } else if (data.vfxId != 0) {
            createdVfx = VFX.createVFX(data.vfxId, x, y, isPlayer, drawOrder, scaleX, scaleY,
                    setflipX, 1, 1, 1, 1, startbone, GoToBone, true, false);

        } else if (data.spriteName != null) {
            createdVfx = SpriteVFX.createVFX(PlatformService.hashString(data.spriteName), x, y, isPlayer, drawOrder, scaleX, scaleY,
                    setflipX, 1, 1, 1, 1, startbone, GoToBone, -1);

        }else if (data.timelineName != null && GameConfigManager.timelineFxEnabled) {
            ParticleFX newFX = ParticleFX.create(data.timelineName, x, y,
                    isPlayer, 1, scaleX, scaleY, false, 255, 255, 255, 255, startbone, GoToBone, false, false, true);

            // ParticleFX.create may return null. Start is called only on a non-null effect, so a
            // missing effect gives a null result instead of an exception.
            if (newFX != null) {
                createdVfx = newFX;
                newFX.start();
            }
        }else if(data.trailId!=-999){

            TrailData trailData = null;

            // A trail index of -1, or a table that was never loaded, falls back to building the
            // trail from its state ID.
            if (trailIndex != -1 && Trail.trailJsonDataTable != null) {
                trailData = (TrailData) Trail.trailJsonDataTable.get(trailIndex);
            }

            // A table lookup that yields no entry also falls back to the state-ID path. Only a
            // real TrailData entry uses createSingleTrail.
            if (trailData == null) {
                createdVfx = Trail.createTrail(data.trailId, 40, x, y, isPlayer, scaleY, startbone, GoToBone);
            } else {
                createdVfx = Trail.createSingleTrail((TrailData) Trail.trailJsonDataTable.get(trailIndex), x, y, isPlayer, startbone, GoToBone);
            }


        }
        return createdVfx;
    }

    /**
     * Creates VFX at a position.
     */
    public static AnimatedGameObject createVFXAt(VFXData data, Vector22 position, boolean vfxFlipY, int drawOrder,
                                   float scaleX, float scaleY, boolean setflipX, GameEntity GoToBone,
                                   boolean isPlayer, Bone startbone) {
        return createVFX(data, position.x, position.y, vfxFlipY, drawOrder,
                scaleX, scaleY, setflipX, GoToBone, isPlayer, startbone);
    }

    /**
     * Creates VFX at a position with an optional trail index.
     */
    public static AnimatedGameObject createVFXAtWithTrail(VFXData data, Vector22 position, boolean vfxFlipY, int drawOrder,
                                   float scaleX, float scaleY, boolean setflipX, GameEntity GoToBone,
                                   boolean isPlayer, Bone startbone, int trailIndex) {
        return createVFXWithTrail(data, position.x, position.y, vfxFlipY, drawOrder,
                scaleX, scaleY, setflipX, GoToBone, isPlayer, startbone,trailIndex);
    }


    /**
     * Creates VFXData from a VFX ID and VFX type.
     */
    public static VFXData createFromId(int id, int vfxType) {
        VFXData data = new VFXData();

        switch (vfxType) {
            case 1:
                data.vfxId = id;
                break;
            case 2:
                data.additiveVfxId = id;
                break;
            case 3:
                data.timelineName = PlatformService.getCachedString(id);
                break;
            case 4:
                data.spriteName = PlatformService.getCachedString(id);
                break;
            case 5: // TrailSprite ID
                data.trailId = id;
                break;
        }

        return data;
    }

    /**
     * Creates VFXData from a name and VFX type for direct effect creation.
     * @param vf_nameOrId VFX effect name or ID
     * @param vfxType 1=Spine, 2=Additive, 3=TimelineFX, 4=Sprite, 5=TrailSprite
     * @return new VFXData instance
     */
    public static VFXData createFromName(String vf_nameOrId, int vfxType) {
        VFXData data = new VFXData();

        switch (vfxType) {
            case 1:
                data.vfxId = PlatformService.hashString(vf_nameOrId);
                break;
            case 2:
                data.additiveVfxId = PlatformService.hashString(vf_nameOrId);
                break;
            case 3:
                data.timelineName = vf_nameOrId;
                break;
            case 4:
                data.spriteName = vf_nameOrId;
                break;
            case 5: // TrailSprite ID
                data.trailId = Trail.getState(vf_nameOrId);
                break;
        }

        return data;
    }

    /**
     * Preloads a TimelineFX effect from the particle effects folder. Returns false when the loader
     * throws a RuntimeException, and the caller treats that as an invalid spec. Failures while
     * logging are caught so this method never throws.
     */
    public static boolean loadParticleEffect(String ef) {
        try {
            ParticleManager.getInstance().preloadEffect("Images/GameObjects/particleEffects/" + ef);

            return true;
        } catch (RuntimeException e) {
            try {
                e.printStackTrace();
                DebugManager.logInternal("VFXData Effect Missing: " + ef, (short) 2);
            } catch (Exception e2) {

                e2.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Loads sprite frames once per name ID and sets a default animation time of 1000. It always
     * returns true, even when loading fails or the cache map is null, so the sprite branch in
     * parseSpecWithType never returns null from here.
     */
    public static boolean loadSpriteFrames(String s) {
        int name =  PlatformService.hashString(s);
        if (SpriteVFX.spriteFramesLoaded != null &&  SpriteVFX.spriteFramesLoaded.get(name) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(name, SpriteFrame.loadSprites("Images/Sprites/" + s));
                SpriteVFX.animTime.put(PlatformService.hashString(s), 1000);
            } catch (IOException e) {
                if(GameConfigManager.debugLogging)  e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Specs without a prefix become additive Spine (type 2).
     */
    public static VFXData parseSpec(String vfxSpec) {
        return parseSpecWithType(vfxSpec, 2);
    }

    /**
     * Parses a VFX spec string and creates VFXData for on-the-fly VFX creation.
     * @param vfxSpec VFX specification in format "vfxName" or "timelineFX/effectName" or "sprite/spriteName"
     * @param defaultVfxType Default VFX type (1=Spine, 2=Additive, 3=TimelineFX, 4=Sprite) when no prefix is specified
     * @return VFXData instance, or null if invalid
     */
    public static VFXData parseSpecWithType(String vfxSpec, int defaultVfxType) {
        // Null and the "---" marker both mean no effect.
        if (vfxSpec == null || vfxSpec.equals("---")) {
            return null;
        }

        String vf_nameOrId;
        int vfxType;

        // Each substring offset equals the length of its prefix. For example, "spine/" is 6
        // characters, so "spine/hit" gives "hit". Prefixes are matched in the order shown.
        if (vfxSpec.startsWith("spine/")) {
            vfxType = 1;
            vf_nameOrId = vfxSpec.substring(6);
        } else if (vfxSpec.startsWith("additiveSpine/")) {
            vfxType = 2;
            vf_nameOrId = vfxSpec.substring(14);
        } else if (vfxSpec.startsWith("timelineFX/")) {
            vfxType = 3;
            vf_nameOrId = vfxSpec.substring(11);
            // TimelineFX effects are preloaded while parsing, so a missing effect rejects the spec
            // at once instead of failing when the effect is spawned.
            if (!loadParticleEffect(vf_nameOrId)) return null;
        } else if (vfxSpec.startsWith("trailSprite/")) {
            vfxType = 5;
            vf_nameOrId = vfxSpec.substring(12);
        } else if (vfxSpec.startsWith("sprite/")) {
            vfxType = 4;
            vf_nameOrId = vfxSpec.substring(7);
            if (!loadSpriteFrames(vf_nameOrId)) return null;
        } else {
            vfxType = defaultVfxType;
            vf_nameOrId = vfxSpec;
            // A type-3 default preloads the effect just as the "timelineFX/" prefix does. The
            // other default types are not checked here.
            if (vfxType == 3 && !loadParticleEffect(vf_nameOrId)) return null;
        }

        return createFromName(vf_nameOrId, vfxType);
    }
}
