/*
 * Turns the text parameters of Spine animation events into records for playing or stopping a
 * sound, spawning or stopping a visual effect, or starting slow motion. Each static factory parses
 * its string array and fills the fields that belong to its command, leaving the others at their
 * defaults. Assets are preloaded while parsing, and createSound and createVfx return null when
 * parsing or loading fails. loadParticleEffect is the helper createVfx uses to preload
 * particle-effect assets before building an effect.
 */
package com.taltavik.platform;

import app.core.PlatformService;

import app.audio.ParticleManager;

import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.VFXData;

import app.debug.DebugManager;

public class SpineEventData {


    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION
    }
    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION
    }

    public
    Type type;
    public Command command;

    //play sound
    public int soundId;
    /**
     * Filled for sounds and for VFX, each by its own factory.
     */
    public int loopCount;
    public float volume;

    //spawn vfx
    public int drawOrderOffset;
    /**
     * Set only from a "drawOrderSlot+" spec and otherwise null.
     */
    public String slotName;
    public String eventId;
    public VFXData vfxData;
    public int angle;
    /**
     * Holds params[2] for spawned effects and for stop-VFX records.
     */
    public String boneName;
    public boolean useBoneRotation;
    public boolean flipAware;
    public boolean rotateParticle;
    /**
     * Holds the hash of params[6], or -1 when that parameter is absent.
     */
    public int trailParams;

    //startSlowMotion
    public float timeScale;
    public float duration;
    public float fadeTime;



    /**
     * Only acts when params[0] contains "timelineFX". params[1] must then be "group/name", for
     * example "fire/burst" becomes "Images/GameObjects/particleEffects/fire/burst/". Returns true
     * only when preloading throws, and the caller treats that as "drop this event".
     */
    public static boolean loadParticleEffect(String[] params, String updatedSkeletonPath, Animation animation, String defaultSkeletonPath){

        String effectPrefix = params[0];
        String filePath = "Images/GameObjects/particleEffects/";
        if (effectPrefix.contains("timelineFX")){
            String[] effectParts = params[1].split("/");
            String effectName = effectParts[1];
            String group = effectParts[0];
            filePath = filePath + effectParts[0] + "/" +  effectName + "/";



            try {
                ParticleManager.getInstance().preloadEffect(filePath);
            }catch (RuntimeException e){
                try {
                    // A failure while building the log message is ignored, so a missing effect
                    // never throws from here.
                    DebugManager.logInternal("Effect Missing: " + group + "/" + effectName +" From  "+ (updatedSkeletonPath != null ? updatedSkeletonPath : defaultSkeletonPath) + ", anim: " + animation, (short) 4);
                }catch (Exception ex){
                }
                return true;
            }
        }
        return false;
    }

    /**
     * params[0] is trimmed and its spaces become underscores before hashing, so "big hit" and
     * "big_hit" share one id. params[1] is the loop count, params[2] is not read, and params[3] is
     * the volume. Any parse or load failure returns null.
     */
    public static SpineEventData createSound(String[] params, String updatedSkeletonPath, Animation animation){

        SpineEventData instance = null;
        int loopCount = 1;
        float volume = 1;

        try {
            String soundName = params[0].trim().replace(" ", "_");
            if (params.length > 1)
                loopCount = Integer.parseInt(params[1].trim());
            int soundId = PlatformService.hashString(soundName);
            DebugManager.log("Loading Sound : " + soundName + " from " + updatedSkeletonPath + ", anim: " + animation);
            GameEvents.loadSound(soundId, soundName);
            if (params.length > 3)
                volume = Float.parseFloat(params[3]);

            instance = new SpineEventData();
            instance.type = Type.SOUND;
            instance.command = Command.PLAY_SOUND;
            instance.volume = volume;
            instance.loopCount = loopCount;
            instance.soundId = soundId;

        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Hashes the name with the same space-to-underscore rule as createSound but without trimming,
     * so the id matches only if the name has no surrounding spaces.
     */
    public static SpineEventData createStopSound(String data){

        SpineEventData instance = null;
        int soundId = PlatformService.hashString(data.replace(" ", "_"));
        try {
            instance = new SpineEventData();
            instance.type = Type.SOUND;
            instance.command = Command.STOP_SOUND;
            instance.soundId = soundId;

        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * params: [0] type, [1] name, [2] bone, [3] draw-order spec, [4] loops, [5] a bone mode or a
     * fixed angle, [6] a trail name, which is hashed. Returns null if parsing or preloading fails.
     */
    public static SpineEventData createVfx(String[] params, String updatedSkeletonPath, Animation animation, String defaultSkeletonPath){

        try {


            SpineEventData instance = new SpineEventData();
            instance.type = Type.VFX;
            instance.command = Command.SPAWN_VFX;

            String vfxType = params[0];
            String name = params[1];
            String effectPath = params[2];
            String drawOrderSlot = null;
            int drawOrderOffset = 1;
            int loopCount = 1;
            int param = 0;
            boolean boneRotation = false;
            boolean flipBoneRotation = false;
            boolean usesBoneParam = false;
            int attachSlot = -1;


            if (params.length > 3) {
                String s = params[3];
                // "drawOrderSlot+" is 14 characters, so "drawOrderSlot+hand" yields slot "hand"
                // with offset 1.
                if (s.contains("drawOrderSlot+")) {
                    drawOrderOffset = 1;
                    drawOrderSlot = s.substring(14, s.length());
                } else {

                    // Everything after the ninth character is read as a signed offset. "+3" gives
                    // 3 and "-4" gives -4, and any first character other than '+' is treated as
                    // minus.
                    String strOffset = s.substring(9);

                    if (strOffset.equals("+1")){
                        drawOrderOffset = 1;
                    }else if (strOffset.equals("+2")){
                        drawOrderOffset = 2;
                    }else if (strOffset.equals("-1")){
                        drawOrderOffset = -1;
                    }else {
                        int multiplier = strOffset.charAt(0) == '+' ? 1 : -1;

                        drawOrderOffset = Integer.parseInt(strOffset.substring(1, strOffset.length())) * multiplier;
                    }
                }
            }

            if (params.length > 4)
                loopCount = Integer.parseInt(params[4]);
            // All three forms set rotateParticle. Only the named forms enable bone rotation, and
            // the numeric form sets angle instead.
            if (params.length > 5) {
                if (params[5].equals("boneRotation")){
                    boneRotation = true;
                    usesBoneParam = true;
                }else if (params[5].equals("boneRotationFlip")){
                    flipBoneRotation = true;
                    boneRotation = true;
                    usesBoneParam = true;
                }else {
                    param = Integer.parseInt(params[5]);
                    usesBoneParam = true;
                }
            }

            if (params.length > 6){
                attachSlot = PlatformService.hashString(params[6]);
            }

            VFXData effect = null;
            // The effect kind is chosen by the first matching substring of params[0], and each
            // kind passes its own category number to createFromName. Anything unmatched uses
            // category 1.
            if (vfxType.contains("timelineFX")){
                if (loadParticleEffect(params, updatedSkeletonPath, animation,defaultSkeletonPath))
                    return null;
                effect = VFXData.createFromName(name, 3);
            }else if (vfxType.contains("trailSprite")) {
                effect = VFXData.createFromName(name, 5);
            }else if (vfxType.contains("additiveSpine")) {
                effect = VFXData.createFromName(name, 2);
            } else if (vfxType.contains("sprite")){
                // The frame is loaded under the raw name, but the record and its eventId keep the
                // normalized path.
                SpriteVFX.loadSpriteFrame(name);
                name = GeometryUtils.normalizePath(name);
                effect = VFXData.createFromName(name, 4);
            } else {
                effect = VFXData.createFromName(name, 1);
            }

            instance.boneName = effectPath;
            instance.loopCount = loopCount;
            instance.drawOrderOffset = drawOrderOffset;
            instance.slotName = drawOrderSlot;
            instance.vfxData = effect;
            instance.eventId = name;

            instance.angle = param;
            instance.useBoneRotation = boneRotation;
            instance.flipAware = flipBoneRotation;
            instance.rotateParticle = usesBoneParam;
            instance.trailParams = attachSlot;

            return instance;

        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static SpineEventData createStopVfx(String[] params){

        SpineEventData instance = null;

        try {

            instance = new SpineEventData();
            instance.command = Command.STOP_VFX;
            instance.type = Type.VFX;

            instance.eventId = params[1];
            instance.boneName = params[2];

        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * data[0] is the time scale and data[1] the duration. fadeTime defaults to 0.2 when only two
     * values are given.
     */
    public static SpineEventData createSlowMotion(String[] data){

        SpineEventData instance = null;

        try {

            instance = new SpineEventData();
            instance.command = Command.START_SLOW_MOTION;
            instance.type = Type.SLOW_MOTION;

            instance.timeScale = Float.parseFloat(data[0]);
            instance.duration = Float.parseFloat(data[1]);
            instance.fadeTime = data.length > 2 ? Float.parseFloat(data[2]) : 0.2f;
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }

        return instance;
    }
}
