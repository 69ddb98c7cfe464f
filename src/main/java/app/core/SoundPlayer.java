/*
 * Wraps one libGDX Sound per path and passes every start through user settings, a
 * one-start-per-frame rule and an estimated instance cap. Non-looping playbacks are also recorded
 * in a shared ring of 100 SoundSlot entries. tick cycles the frame counter, and every eighth call
 * sweeps the ring, releasing playbacks whose estimated end has passed; that runs onFinished and
 * drops their ids. initSlots must run before any one-shot play or tick, since the ring is created
 * there.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.GameGDX;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.gameobjects.PlayerProgress;

public class SoundPlayer {
    public static boolean soundsEnabled = true;
    public static int loadedCount = 0;
    /**
     * Cycles 1, 2, 3 in tick; play compares it with lastFrame to allow one start per sound per
     * frame value.
     */
    public static int frame = 1;
    public static long loadTimeTotal = 0;
    public static SoundSlot[] slots;
    /**
     * Index of the slot that the next assignSlot overwrites; it wraps to 0, so the 101st recorded
     * one-shot replaces the oldest record without releasing it.
     */
    public static int nextSlot;
    public static int tickCounter = 0;
    public OnSoundFinished onFinished;
    public boolean started = false, paused, isGunSound;
    public Sound sound;
    public String path;
    /**
     * Used as milliseconds when computing slot end times; -1 when the platform lookup fails, and
     * any value of 0 or less turns off the instance cap in play.
     */
    public int duration = -1;
    public ObjectMap volumes;
    /**
     * A maxInstances of 0 or less means no cap; activeInstances is an estimate that decays in
     * play, not a count of live streams.
     */
    public long maxInstances = -1, activeInstances = 0;
    public long lastStartTime = 0;
    /**
     * Maps each stream id to Boolean true until the stream is stopped or released; instanceIds
     * holds only ids started in lastFrame.
     */
    public ObjectMap activeIds;
    public ObjectMap instanceIds;
    public int lastFrame;

    /**
     * A leading slash is stripped before both the duration lookup and the load, and the time the
     * lookup takes is added to loadTimeTotal.
     */
    public SoundPlayer(String path) {
        if (path.startsWith("/"))
            path = path.substring(1);
        this.path = path;

        try {
            long start = PlatformService.currentTimeMillis();
            this.duration = GameGDX.instance.platform.getSoundDuration(path);
            loadTimeTotal += PlatformService.currentTimeMillis() - start;
        } catch (Exception ex) {
            duration = -1;
            if (GameConfigManager.debugLogging) {
                ex.printStackTrace();
            }
        }
        loadSound(path);
        activeIds = new ObjectMap(5);
        instanceIds = new ObjectMap();
        volumes = new ObjectMap();

        // Only gun sounds are muted by soundsEnabled in startPlayback.
        if (path.contains("player/guns/"))
            isGunSound = true;

    }

    public SoundPlayer(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    static public void stopForSlot(SoundPlayer baseSound, long streamId) {
        baseSound.releaseInstance(streamId);
    }

    /**
     * Stores the stream id in startTime and an end time of now plus duration, e.g. 1000 + 450 =
     * 1450; a duration of -1 gives now - 1, so the slot is due at the next sweep.
     */
    static public void assignSlot(long streamId, SoundPlayer baseSound, String label) {
        if (label == null)
            label = "";
        slots[nextSlot].sound = baseSound; // the slot stays reserved until its estimated end time
        slots[nextSlot].endTime = PlatformService.currentTimeMillis() + baseSound.duration;
        slots[nextSlot].label = label;
        slots[nextSlot].startTime = streamId;
        nextSlot++;
        if (nextSlot >= slots.length)
            nextSlot = 0;
    }

    /**
     * Skips empty slots and slots of a paused player. A pause does not shift endTime, so slots
     * that came due while paused are released at the first sweep after resumeAll. An exception
     * from one slot is printed and leaves that slot filled.
     */
    static public void updateSlots() {
        for (int i = 0; i < slots.length; i++) {
            long nowTime = PlatformService.currentTimeMillis();
            if (slots[i].sound != null && !slots[i].sound.paused)
                if (slots[i].isExpired(nowTime))
                    try {
                        slots[i].releaseSound();
                        slots[i].reset();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
        }
    }

    /**
     * Must run before assignSlot or tick, which index slots with no null check; it also resets
     * loadedCount.
     */
    public static void initSlots() {
        nextSlot = 0;
        slots = new SoundSlot[100];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new SoundSlot();
        }
        loadedCount = 0;
    }

    public static void tick() {
        // cycle the frame counter through 1..3
        frame++;
        if (frame > 3)
            frame = 1;

        // update the slots every 8 ticks
        tickCounter++;
        // tickCounter runs from 0 to 7, so updateSlots runs on every eighth tick.
        if (tickCounter > 7) {
            tickCounter = 0;
            updateSlots();
        }

    }

    /**
     * Returns -1 when gun sounds are off, effects are off or a dialog is shown. Pitch is offset by
     * 1 and floored at 0.5, so 0 plays at normal speed and -0.7 becomes 0.5. Only one-shots get a
     * slot, so the sweep never releases looping streams.
     */
    public final long startPlayback(float volume, float pitch, float pan, boolean looping, String guid) {
        if (!SoundPlayer.soundsEnabled && isGunSound) return -1;

        if (!PlayerProgress.isSfxOn())
            return -1;

        if (GameManager.s_dialogShown)
            return -1;

        long l = -1;
        if (looping) {
            l = sound.loop(volume, Math.max(0.5f, pitch + 1), pan);
        } else {
            l = sound.play(volume, Math.max(0.5f, pitch + 1), pan);

            if (l != -1)
                SoundPlayer.assignSlot(l, this, guid);
        }
        if (l != -1) {
            DebugOverlay.recordValueD(l + " " + path, looping ? "looping" : "once");
            started = true;

        }
        return l;

    }

    public int getDuration() {
        return duration;
    }

    /**
     * Reads the flag that play stored for the id; an unknown, stopped or released id gives false.
     * The long is autoboxed to Long, which matches the keys play stores.
     */
    public boolean isPlaying(long streamId) {
        if (duration == -1)
            DebugManager.logInternal("Sound->isPlaying: Sound duration is not set!!! " + path, (short) 2);
        Boolean isPlaying = (Boolean) activeIds.get(streamId);
        if (isPlaying == null)
            return false;
        return isPlaying;
    }

    /**
     * Appends .ogg only when the path has no dot anywhere, so sfx/hit loads sfx/hit.ogg; returns
     * true whenever the load does not throw.
     */
    public boolean loadSound(String path) {
        if (!path.contains("."))
            path = path + ".ogg";

        FileHandle fin = AssetBundleCache.resolveAssetFile(path);
        this.sound = Gdx.audio.newSound(fin);
        loadedCount++;
        return true;
    }

    /**
     * Reached through the slot sweep; runs onFinished before dropping the id from both maps, and
     * boxing to Long makes the removals match the stored keys.
     */
    public final void releaseInstance(long streamId) {
        started = false;
        if (onFinished != null)
            onFinished.onFinished();
        Long streamIdLong = streamId;
        activeIds.remove(streamIdLong);
        instanceIds.remove(streamIdLong);
        DebugOverlay.removeTrackedValueD(streamId + " " + path);
    }

    /**
     * Pauses each id whose flag is true and sets paused, which keeps updateSlots from releasing
     * this player's slots until resumeAll.
     */
    public void pauseAll() {
        for (ObjectIterator it = activeIds.keyIterator(); it.next(); )
            if ((Boolean) activeIds.get(it.current()))
                sound.pause(Long.valueOf((long) it.current()));
        paused = true;
    }

    /**
     * Allows one start per frame value: instanceIds is emptied when frame has moved since the last
     * successful start, and any id still in it makes the call return -1. Volume is scaled by the
     * global multiplier and the effects volume before the checks in startPlayback.
     */
    public long play(float volume, float pitch, float pan, boolean looping, String guid) {

        if (lastFrame != frame)
            instanceIds.clear();

        if (instanceIds.size() > 0)
            return -1;

        long streamId;
        volume = volume * GameConfigManager.volumeMultiplier * PlayerProgress.getSfxVolume();

        if (duration <= 0) {
            streamId = startPlayback(volume, pitch, pan, looping, guid);
            if (streamId != -1) {
                activeIds.put(streamId, true);
                instanceIds.put(streamId, true);
                lastFrame = frame;
            }
            return streamId; // no limit
        }

        // Counts one instance as finished per full duration since the last start; for example, 3
        // active, duration 500 and 1200 ms elapsed give 1200 / 500 = 2, leaving 1 active for the
        // cap check.
        long instnaceFinished = (PlatformService.currentTimeMillis() - lastStartTime) / duration;
        activeInstances -= instnaceFinished;
        if (activeInstances < 0)
            activeInstances = 0;

        if (maxInstances > 0 && activeInstances >= maxInstances) {
            DebugManager.logInternal("Cant play " + path + " as max exceding max instances " + maxInstances + " current " + activeInstances, (short) 32);
            return -1;
        }
        activeInstances++;
        lastStartTime = PlatformService.currentTimeMillis();
        streamId = startPlayback(volume, pitch, pan, looping, guid);

        if (streamId != -1) {
            activeIds.put(streamId, true);
            instanceIds.put(streamId, true);
            lastFrame = frame;
        }

        return streamId;
    }

    // Plays with default pitch and pan
    public long playSimple(float volume, boolean looping, String guid) {
        return play(volume, 0f, 0f, looping, guid);
    }

    public void resumeAll() {
        for (ObjectIterator it = activeIds.keyIterator(); it.next(); )
            if ((Boolean) activeIds.get(it.current()))
                sound.resume(Long.valueOf((long) it.current()));
        paused = false;
    }

    /**
     * Stores a per-stream multiplier, which takes effect only when updateVolume runs for that id.
     */
    public void setInstanceVolume(long streamId, float instanceVolume) {
        volumes.put(streamId, instanceVolume);
    }

    /**
     * A missing multiplier counts as 1; volume 0.8 with a stored 0.5 and both global factors at 1
     * sets 0.4.
     */
    public void updateVolume(long streamId, float volume) {
        Float instanceVolume = (Float) volumes.get(streamId);
        if (instanceVolume == null)
            instanceVolume = 1f;
        sound.setVolume(streamId, volume * instanceVolume * GameConfigManager.volumeMultiplier * PlayerProgress.getSfxVolume());
    }

    /**
     * Clears both id maps without calling onFinished; slots that still point at this player run it
     * later, when they come due.
     */
    public void stopAll() {
        if (sound == null)
            return;

        started = false;
        activeIds.clear();
        instanceIds.clear();
        sound.stop();
    }

    /**
     * A stream id of -1, which play returns on refusal, stops every stream. A single stop does not
     * call onFinished; for one-shots the slot sweep calls it later.
     */
    public void stopPlayback(long streamId) {
        started = false;
        if (streamId == -1) {
            stopAll();
            return;
        }
        DebugOverlay.removeTrackedValueD(streamId + " " + path);
        activeIds.remove(streamId);
        instanceIds.remove(streamId);
        sound.stop(streamId);
    }

    /**
     * Exceptions from stop or dispose are printed only under debug logging, and the method returns
     * true either way.
     */
    public boolean dispose() {
        try {
            if (sound != null) {
                sound.stop();
                sound.dispose();
            }
        } catch (Exception ex) {
            if (GameConfigManager.debugLogging) {
                ex.printStackTrace();
            }
        }

        loadedCount--;
        sound = null;

        return true;
    }

    /**
     * Returns 99 for every path.
     */
    public static int defaultLimit(String path) {
        int maxInstance = 99;
        return maxInstance;
    }

    /**
     * One ring entry: assignSlot puts the stream id in startTime, and endTime is -1 while the slot
     * is free.
     */
    public static class SoundSlot {
        public SoundPlayer sound;
        public long startTime;
        public long endTime = -1;
        public String label = "";

        public void releaseSound() {
            if (sound != null)
                SoundPlayer.stopForSlot(sound, startTime);
        }

        /**
         * The comparison is strict; a free slot's -1 is always past, but updateSlots skips free
         * slots because sound is null.
         */
        public boolean isExpired(long currentTime) {
            return currentTime > endTime;
        }

        public void reset() {
            startTime = -1;
            endTime = -1;
            sound = null;
            label = "";
        }

        @Override
        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }
    }
}
