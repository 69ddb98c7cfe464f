/*
 * Starts, stops and fades sounds on a GameEntity from key frames. Instance ids live on the entity
 * in two tables keyed by sound id: soundIDInstanceTable holds those tracked for stop, sleep and
 * fade, and ALLsoundIDInstanceTable keeps every started one for STOPALLSOUNDS. applyKey acts on
 * the frame before each key and every 31st call runs fadeOutSounds, which uses the volume recorded
 * from the last applied key.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.GameEvents;
import app.core.ObjectIterator;
import app.core.SoundPlayer;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;

public class AudioTimeLine extends CinematicTimeLine {
    /**
     * Makes a nested dispose call return at once while this override is running.
     */
    public boolean disposing17 = false;
    /**
     * Counts applyKey calls on this timeline; reset after each fade pass.
     */
    public int frameCounter = 0;
    public AudioTimeLine() {
        super();
        type = TimeLineType.AUDIO;
    }

    @Override
    public void dispose() {
        if (disposing17) return;
        disposing17 = true;
        super.dispose();
        disposing17 = false;
    }

    @Override
    public void applyKey(GameEntity object, int time) {
        if (time == currentKey.time - 1) {
            // Starting needs sfx enabled; a play key with sfx off does nothing.
            if (PlayerProgress.isSfxOn() && currentKey.action.equals("play")) {

                SoundPlayer sound = (SoundPlayer) currentKey.soundMap.get(currentKey.soundName);
                Long instanceID = (Long) object.soundIDInstanceTable.get(currentKey.soundId);
                // A still-playing instance for this sound id is not restarted, and a zero or
                // negative combined volume, e.g. key 0.5 times entity 0, plays nothing.
                if (instanceID == null || !GameEvents.isSoundPlaying(currentKey.soundId, instanceID)) {
                    if (currentKey.volume * object.volume > 0) {
                        if (sound == null) {
                            DebugManager.log("Could not find Sound: " + currentKey.soundName);
                        } else {
                            // A loopCount of -1 requests looping; the returned id is stored in
                            // both tables.
                            instanceID = sound.play(currentKey.volume * object.volume, currentKey.pitch, currentKey.pan, currentKey.loopCount == -1, "CINEMATIC SOUND from " + object + ", path: ");
                            object.soundIDInstanceTable.put(currentKey.soundId, instanceID);
                            object.ALLsoundIDInstanceTable.put(currentKey.soundId, instanceID);
                        }
                    }
                }
            } else if (currentKey.action.equals("stop")) {
                // -1 marks that no instance was recorded for this sound id, so nothing is stopped.
                Long instanceID = -1l;
                if (object.soundIDInstanceTable != null && object.soundIDInstanceTable.get(currentKey.soundId) != null) {
                    instanceID = (Long) object.soundIDInstanceTable.get(currentKey.soundId);
                    object.soundIDInstanceTable.remove(currentKey.soundId);
                }

                if (instanceID != -1l) {
                    GameEvents.stopSoundInstance(currentKey.soundId, instanceID);
                    object.soundIDInstanceTable.remove(currentKey.soundId);
                    DebugManager.log("stop event STOP SOUND FROM " + object + ", ");
                }
            } else if (currentKey.action.equals("STOPALLSOUNDS")) {
                ObjectIterator iterator = object.ALLsoundIDInstanceTable.keyIterator();
                while (iterator.next()) {
                    Integer key = (Integer) iterator.current();
                    GameEvents.stopSoundInstance(key, (Long) object.ALLsoundIDInstanceTable.get(key));
                    DebugManager.log("STOPALLSOUNDS STOP SOUND FROM " + object + ", ");
                    iterator.remove();
                }
            }
            object.prevKeyFrameVolume = currentKey.volume;
        }

        frameCounter++;
        // The counter passes 30 on every 31st call, so volumes are refreshed then rather than on
        // each call.
        if (frameCounter > 30){
            fadeOutSounds(object);
            frameCounter = 0;
        }

    }

    @Override
    public void setFirstKey() {
        currentKey = keyFrames[0];
    }

    @Override
    public void onSleep(GameEntity object) {
        // Stops and drops each tracked instance whose sound GameEvents can find; entries without a
        // sound stay in the table.
        if (object.soundIDInstanceTable == null) return;
        ObjectIterator iterator = object.soundIDInstanceTable.keyIterator();
        while (iterator.next()) {
            Integer key = (Integer) iterator.current();
            SoundPlayer sound = GameEvents.getSound(key);
            Long instanceID = (Long) object.soundIDInstanceTable.get(key);
            if (instanceID != null && sound != null) {
                sound.stopPlayback(instanceID);
                iterator.remove();
                DebugManager.log("onSleep STOP SOUND FROM " + object + ", " + sound.path);
            }
        }
    }

    /**
     * Only logs each tracked instance that has a sound; no state changes.
     */
    public void loopSounds(GameEntity object){
        if (object.soundIDInstanceTable == null) return;
        ObjectIterator iterator = object.soundIDInstanceTable.keyIterator();
        while (iterator.next()) {
            Integer key = (Integer) iterator.current();
            SoundPlayer sound = GameEvents.getSound(key);
            Long instanceID = (Long) object.soundIDInstanceTable.get(key);
            if (instanceID != null && sound != null) {
                DebugManager.logInternal("LOOP CINEMATIC SOUND from " + object + ", path: " + sound.path, (short) 32);
            }
        }
    }

    public final void fadeOutSounds(GameEntity object){
        if (object.soundIDInstanceTable != null) {
            ObjectIterator iterator = object.soundIDInstanceTable.keyIterator();
            while (iterator.next()) {
                Integer key = (Integer) iterator.current();
                long instanceID = (Long) object.soundIDInstanceTable.get(key);
                SoundPlayer sound = GameEvents.getSound(key);
                // Every tracked instance gets the same volume: entity 0.5 times last key 0.8 gives
                // 0.4; at 0 or below the instance is stopped and removed instead.
                float volume = 1*object.volume*object.prevKeyFrameVolume;
                if (volume <= 0) {
                    iterator.remove();
                    GameEvents.stopSoundInstance(key, instanceID);
                    DebugManager.log("fadeout STOP SOUND FROM " + object + ", " + sound.path);
                } else sound.updateVolume(instanceID, volume);
            }
        }
    }
}
