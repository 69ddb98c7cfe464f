/*
 * Static sound service for the game: load methods register sound IDs against SoundPlayer handles,
 * and the play, stop, pause, resume and release calls look those handles up again by ID. A sound
 * must be loaded before it can play; when findSound yields no handle, nothing plays and the
 * listener variants report -1. Each play method passes the play call itself to
 * GameGDX.postRunnable, so it runs later. playSoundNow and playSoundTracked first check the screen
 * and the SFX setting, and play nothing on the screen with id 400 or with SFX off. The bulk calls
 * walk every loaded handle, touching each shared file once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.platform.GameGDX;
import app.config.ValueListener;
import constants.Sounds;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.menu.GameplayView;
import app.core.ObjectMap;
import app.core.SoundPlayer;
import app.core.PlatformService;

/**
 * Static sound registry: soundIds maps a caller's sound ID to a hash of the normalised path, and
 * loadedSounds maps that hash to one SoundPlayer, so two IDs naming the same file share a handle.
 */
public class GameEvents {

    //Sounds
    public static ObjectMap loadedSounds;
    /**
     * An entry is added by every load call, even when the player for that path failed to load.
     */
    public static ObjectMap soundIds;

    /**
     * The lookup runs on the posted runnable too; valueListener is called there unconditionally,
     * so it must not be null.
     */
    public static void playSoundAsync(final int soundID, final boolean loop,
                                      final float volume, final float balance,
                                      final float pitch, final ValueListener valueListener) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean inMenu = GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 400;
                long id = -1;

                if (GameEvents.getLoadedSounds() != null && !inMenu) {
                    PlayerProgress.isSfxOn();
                }

                SoundPlayer blasterSoundObj = GameEvents.getLoadedSounds() != null ? findSound(soundID) : null;
                if (blasterSoundObj != null) {
                    id = blasterSoundObj.play(volume, balance, pitch, loop, null);
                } else {
                    DebugManager.logInternal("tried to play sound: " + soundID + ", but it wasn't loaded", (short) 32);
                }
                // Reports the instance ID from play, or -1 when no handle was found.
                valueListener.onProgress(soundID, id, -1);
            }
        });

    }

    /**
     * Volume 1, balance 0 and pitch 0.
     */
    public static void playSoundAsyncDefault(int soundID, boolean loop, ValueListener valueListener) {
        playSoundAsync(soundID, loop, 1, 0, 0, valueListener);
    }

    public static void playRandomSmallBlast() {
        // The values 0, 1 and 2 each pick one of three blast variants; any other value plays
        // nothing.
        switch (PlatformService.randomIntInRange(0, 3)) {
            case 0:
                GameEvents.playSoundSimple(VFX.SMALL_BLAST, false);
                break;
            case 1:
                GameEvents.playSoundSimple(VFX.SMALL_BLAST_2, false);
                break;
            case 2:
                GameEvents.playSoundSimple(VFX.SMALL_BLAST_3, false);

                break;
            default:
                break;
        }
    }

    /**
     * Forwards to playSoundByName with the same values in that method's parameter order.
     */
    public static void playSoundAtVolume(int soundID, float volume, boolean loop, final String s, final ValueListener callback) {
        playSoundByName(soundID, volume, loop, s, callback);
    }

    public static void playSoundTracked(final int soundID, final float volume, final boolean loop, final String name, final ValueListener listener, final float time) {
        // Zero volume returns before any lookup, so the listener is not called.
        if (volume == 0) return;
        boolean inMenu = GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 400;
        if (GameEvents.loadedSounds != null && !inMenu) {
            if (!PlayerProgress.isSfxOn()) return;
            final SoundPlayer handle = findSound(soundID);
            if (handle != null) {
                GameGDX.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        final long id = handle.playSimple(volume, loop, name);
                        if (listener != null) {
                            int iId = soundID;
                            // A looping sound reports its instance ID; a one-shot reports -1.
                            long lId = volume == 0 ? -1 : (loop ? id : -1);
                            listener.onProgress(iId, lId, time);
                        }
                    }

                });
            }
        }

    }

    /**
     * Disposes each distinct player and empties both maps, so every ID must be loaded again before
     * it plays; the maps themselves stay allocated.
     */
    public static void releaseAll() {
        if (loadedSounds == null) {
            return;
        }
        Object[] handles = loadedSounds.values();
        for (int i = 0; i < handles.length; i++) {
            ((SoundPlayer) handles[i]).dispose();
        }
        loadedSounds.clear();
        soundIds.clear();
    }

    /**
     * Counterpart of pauseAllSounds, over the same set of players.
     */
    public static void resumeAllSounds() {
        if (loadedSounds == null) {
            return;
        }
        Object[] handles = loadedSounds.values();
        for (Object handle1 : handles) {
            ((SoundPlayer) handle1).resumeAll();
        }

    }

    public static void stopSound(int soundID) {
        if (loadedSounds == null) {
            return;
        }
        SoundPlayer soundObj = findSound(soundID);
        if (soundObj != null) {
            soundObj.stopAll();
        }
    }

    /**
     * instanceID is a value returned by a play call; only that playback stops, not the other
     * instances of the sound.
     */
    public static void stopSoundInstance(int soundID, long instanceID) {
        if (loadedSounds == null) {
            return;
        }
        SoundPlayer soundObject = findSound(soundID);
        if (soundObject != null) {
            soundObject.stopPlayback(instanceID);
        }
    }

    /**
     * Stops every instance of each loaded player; onSettingChanged calls this when SFX is off.
     */
    public static void stopAllSounds() {
        if (loadedSounds == null) {
            return;
        }
        Object[] handles = loadedSounds.values();
        for (int i = 0; i < handles.length; i++) {
            ((SoundPlayer) handles[i]).stopAll();
        }
    }

    public static ObjectMap getLoadedSounds() {
        return loadedSounds;
    }

    /**
     * Replaces both maps with empty ones, forgetting every registered ID; unlike releaseAll, it
     * disposes no player.
     */
    public static void initMaps() {
        loadedSounds = new ObjectMap();
        soundIds = new ObjectMap();
    }

    /**
     * Same as loadSoundWithLimit with a limit of -1.
     */
    public static void loadSound(int soundID, String path) {
        loadSoundWithLimit(soundID, path, -1);
    }

    public static void loadSoundWithLimit(int soundID, String path, int limit) {
        // The maps are created on demand, so loading works without initMaps.
        if (loadedSounds == null) {
            loadedSounds = new ObjectMap();
        }
        if (soundIds == null) {
            soundIds = new ObjectMap();
        }

        // Normalises the path so different spellings of one file hash alike: "\audio\gui\popUp"
        // becomes "audio/gui/popUp.ogg". Only one leading and one trailing slash are stripped.
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // Tests for ".ogg" anywhere in the path, not only at the end.
        if (!path.contains(".ogg")) {
            path += ".ogg";
        }

        int modifiedId = PlatformService.hashString(path);
        // The ID is mapped before the load check, so reloading an ID with another path repoints
        // it, and a second ID on an already loaded path reuses that player instead of creating
        // one.
        soundIds.put(soundID, modifiedId);

        if (loadedSounds.containsKey(modifiedId)) {
            // its already loaded, so we don't need to load it again
            return;
        }


        // On failure the exception is printed and no player is stored, but the ID keeps its hash,
        // so findSound finds no player for it.
        try {
            loadedSounds.put(modifiedId, new SoundPlayer(path, limit));
        } catch (GdxRuntimeException gdxRuntimeException) {
            gdxRuntimeException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SoundPlayer getSound(int soundID) {
        return findSound(soundID);
    }

    /**
     * Two lookups: the ID gives the path hash, and the hash gives the shared player.
     */
    public static SoundPlayer findSound(int soundID) {
        Integer id = (Integer) soundIds.get(soundID);
        return (SoundPlayer) loadedSounds.get(id);
    }

    /**
     * False when nothing is loaded or no player matches; otherwise the player answers for that
     * instance.
     */
    public static boolean isSoundPlaying(int soundID, long id) {
        if (loadedSounds == null) {
            return false;
        }
        SoundPlayer soundObj = findSound(soundID);
        if (soundObj != null) {
            return soundObj.isPlaying(id);
        }
        return false;

    }


    public static void loadMenuSounds() {
    }

    public static void loadGameOverSounds() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadLevelSounds() {
    }

    /**
     * Sound sets of the game itself: menu, level, HUD, player, enemies, bosses, bullets and
     * power-ups.
     */
    public static void loadSounds() {
        loadMenuSounds();
        loadLevelSounds();
        loadHudSounds();
        loadPlayerSounds();
        loadEnemySounds();
        loadBossSounds();
        loadBulletSounds();
        loadPowerUpSounds();
    }

    /**
     * Effect sounds: the explosions.
     */
    public static void loadEffects() {
        loadExplosionSounds();
    }

    /**
     * The GUI sounds (insufficient, bought, back/forward buttons, pop-up).
     */
    public static void initSounds() {
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/itemBought.ogg");
        loadSound(156, "audio/gui/buttonBackward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(380, "audio/gui/popUp.ogg");
    }

    /**
     * The jingles of the result screens, loaded with the other sound sets: the victory tune with
     * its count sound, and the game over tune. Music tracks stream through MusicManager instead.
     */
    public static void loadMusic() {
        loadVictorySounds();
        loadGameOverSounds();
    }

    /**
     * The rank voice lines of the level clear screen, each under the hash of its path without the
     * extension, the ID LevelClearScreen plays as appreciationAudioId.
     */
    public static void loadVoices() {
        String[] words = {"victory", "welldone", "awesome", "epic", "incredible", "perfect", "flawless"};
        for (int i = 0; i < words.length; i++) {
            String path = "audio/gui/appreciation/" + words[i];
            // The ID is the hash of the path without ".ogg", while loadSound stores the player
            // under the hash of the path with ".ogg" added; the two values are separate keys in
            // separate maps.
            loadSound(PlatformService.hashString(path), path);
        }
    }

    /**
     * Called after the SFX setting was toggled: with sound off, nothing may keep playing.
     */
    public static void onSettingChanged() {
        if (!PlayerProgress.isSfxOn()) {
            stopAllSounds();
        }
    }

    /**
     * Registers the same ID and file as loadVictorySounds; whichever runs second only remaps the
     * ID.
     */
    public static void loadIncrementingSound() {
        loadSound(367, "audio/gui/incrementing.ogg");
    }

    public static void loadHudSounds() {
    }

    public static void loadBossSounds() {

    }

    public static void loadVictorySounds() {
        loadSound(367, "audio/gui/incrementing.ogg");
        loadSound(Sounds.VICTORY, "audio/victory.ogg");
    }

    public static void loadBulletSounds() {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadEnemySounds() {
    }

    public static void loadPowerUpSounds() {
        loadSound(222, "audio/player/powerUp/powerUp.ogg");
        loadSound(223, "audio/player/powerUp/humanRescue.ogg");
        loadSound(224, "audio/surrounding/boxBreak.ogg");
    }

    public static void loadPlayerSounds() {
    }

    public static void playBigExplosionSound() {
        playSoundSimple(VFX.GROUND_EXPLOSION, false);
    }

    public static void loadExplosionSounds() {
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.SMALL_BLAST_2, "audio/explosion/smallExplosion2.ogg");
        loadSound(VFX.SMALL_BLAST_3, "audio/explosion/smallExplosion3.ogg");
        // Same file as SMALL_BLAST, so the two IDs share one player.
        loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");

    }

    /**
     * Pauses each distinct player once, even when several IDs map to it.
     */
    public static void pauseAllSounds() {
        if (loadedSounds == null) {
            return;
        }
        Object[] handles = loadedSounds.values();
        for (Object handle1 : handles) {
            ((SoundPlayer) handle1).pauseAll();
        }
    }

    public static void playSoundWithVolume(final int soundID, final float volume, final boolean loop) {
        playSoundNow(soundID, loop, volume, 0, 0);
    }

    /**
     * Both the lookup and the play run on the posted runnable; listener is called there
     * unconditionally, with -1 when no handle was found, so it must not be null.
     */
    public static void playSoundByName(final int id, final float volume, final boolean loop, final String name, final ValueListener listener) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                DebugManager.logInternal("Play sound " + PlatformService.getCachedString(id) + " String  : " + name, (short) 32);
                boolean inMenu = GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 400;
                if (GameEvents.getLoadedSounds() != null && !inMenu) {
                    PlayerProgress.isSfxOn();
                }
                final SoundPlayer handle = GameEvents.getLoadedSounds() != null ? findSound(id) : null;
                long playId = -1;
                if (handle != null) {
                    playId = handle.playSimple(volume, loop, name);
                } else {
                    DebugManager.logInternal("tried to play sound: " + id + ", but it wasn't loaded", (short) 32);
                }
                listener.onProgress(id, playId, -1);
            }

        });

    }

    public static void playSoundWithVolumeAndListener(int soundID, float volume, boolean loop, ValueListener valueListener) {
        playSoundAsync(soundID, loop, volume, 0, 0, valueListener);
    }

    /**
     * Full volume, balance 0 and pitch 0, with no listener.
     */
    public static void playSoundSimple(final int soundID, final boolean loop) {
        playSoundNow(soundID, loop, 1, 0, 0);
    }

    /**
     * The screen, SFX and lookup checks run on the caller's thread, and only the play call is
     * posted; balance and pitch go to SoundPlayer.play as given.
     */
    public static void playSoundNow(final int soundID, final boolean loop, final float volume, final float balance, final float pitch) {
        boolean inMenu = GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 400;
        if (GameEvents.loadedSounds != null && !inMenu) {
            if (!PlayerProgress.isSfxOn()) return;
            final SoundPlayer handle = findSound(soundID);
            if (handle != null) {
                GameGDX.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        handle.play(volume, balance, pitch, loop, null);
                    }
                });
            }
        }
    }

}
