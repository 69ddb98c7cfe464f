/*
 * Drives one background music track through static state: calls either switch tracks at once or
 * queue an action that runs after a volume fade. A request sets fadeTime as the target volume,
 * pendingAction as what to do on arrival, and transitionPending. updateFade, called repeatedly,
 * steps the volume toward the target by fadeStep and, on reaching it, runs processPending.
 * processPending performs the pause, stop or track change and resets the step and action. Only one
 * pending action is held, so a new request overwrites an unfinished one.
 */
package com.taltavik.newgameproject;
import app.core.GamePrefs;
import app.core.MusicTrack;

public class MusicManager {
    public static MusicTrack currentMusic;
    public static float fadeTime;
    public static String currentPath;
    public static boolean transitionPending;
    public static float pendingVolume;
    public static String pendingPath;
    public static int pendingLoops;
    public static float fadeStep = 0.01f;
    public static float lastVolume;
    /**
     * -999 marks no action, since it matches none of the MusicState codes; resetState uses 0,
     * which also matches none.
     */
    public static int pendingAction;
    public static boolean paused;

    public static void resetState() {
        paused = false;
        pendingAction = 0;
        fadeTime = 0f;
        transitionPending = false;
        pendingVolume = 0f;
        pendingPath = null;
        pendingLoops = 0;
        fadeStep = 0.01f;
        currentMusic = null;
        currentPath = null;
    }

    /**
     * Unlike resetState, this stops and disposes the current track first and leaves the targets at
     * full volume with loops -1.
     */
    public static void clearState() {
        pendingAction = -999;
        disposeMusic();

        fadeTime = 1;
        currentPath = null;
        transitionPending = false;

        pendingVolume = 1;
        pendingPath = null;
        pendingLoops = -1;
        fadeStep = 0.01f;
    }

    public static boolean hasFinished() {
        try {
            if (currentMusic != null) {
                return currentMusic.isPlaying();
            }
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Only id 1 is mapped; any other id leaves currentMusic null after the old track is disposed.
     */
    public static void switchTo(int musicId) {
        stopPlayback();
        disposeMusic();

        switch (musicId) {
            case 1:
                currentMusic = createMenuMusic();
                break;
        }
    }

    /**
     * Plays the new track at its set volume at once, while playMusicNow starts it from silence and
     * fades up.
     */
    public static void queueMusic(float volume, String path, int loops) {
        disposeMusic();
        currentMusic = createMusic(volume, path, loops);
        resumeCurrent();
    }

    public static void playMusicNow(float volume, String path, int loops) {
        disposeMusic();
        currentMusic = createMusic(volume, path, loops);
        fadeIn();
    }

    public static MusicTrack createMusic(float volume, String path, int loops) {
        // lastVolume keeps the volume of the most recently created track, whether or not it was
        // played.
        lastVolume = volume;
        return new MusicTrack(volume, path, loops);
    }

    public static MusicTrack createMenuMusic() {
        float volume = 0.6f;
        lastVolume = volume;
        return new MusicTrack(volume, "audio/music/menuMusic/menuMusic.ogg",-1);
    }

    public static void processPending() {
        switch (pendingAction) {
            case MusicState.PAUSE:
                pauseMusic();
                break;
            case MusicState.STOP_MUSIC:
                stopPlayback();
                break;
            // Runs once the fade to silence finishes: the queued track starts with fadeIn, and the
            // pending values are then reset.
            case MusicState.TRACK_CHANGE:
                playMusicNow(pendingVolume, pendingPath, pendingLoops);
                pendingVolume = -1f;
                pendingPath = null;
                pendingLoops = -1;
                break;
        }
        // FADE_IN and FADE_OUT have no case, so finishing those fades only resets state; the step
        // goes back to the default, so a custom step from requestFade lasts for one fade only.
        fadeStep = 0.01f;
        pendingAction = -999;
    }

    public static void pauseMusic() {
        if (currentMusic != null) {
            paused = true;
            currentMusic.pause();
        }
    }

    /** Pause with fade (use transitionPending). */
    public static void requestPause() {
        // paused turns true at once, although the track keeps playing until the fade to 0
        // completes.
        paused = true;
        fadeTime = 0;
        pendingAction = MusicState.PAUSE;
        transitionPending = true;
    }

    /** Resume immediately. */
    public static void resumeCurrent() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.play();
        }
    }

    public static void fadeIn() {
        paused = false;
        // Starts at volume 0 with the base volume as the target; with a base of 0.6 and the
        // default step of 0.01, around 60 updateFade calls bring it to full level.
        currentMusic.setVolume(0f);
        fadeTime = currentMusic.getBaseVolume();
        pendingAction = MusicState.FADE_IN;
        currentMusic.play();
        transitionPending = true;
    }

    /** Called when the music setting changes: music that is switched off stops playing. */
    public static void onSettingChanged() {
        if (!app.gameobjects.PlayerProgress.isMusicOn()) {
            pauseMusic();
        }
    }

    public static void resumeMusic() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.resume();
        }
    }

    /**
     * Sets the same target as fadeIn, so it fades up from 0.
     */
    public static void resumeWithFadeIn() {
        if (currentMusic == null) {
            return;
        }
        currentMusic.setVolume(0f);
        fadeTime = currentMusic.getBaseVolume();
        // Finishing this fade runs no action, as processPending has no case for this code.
        pendingAction = MusicState.FADE_OUT;
        transitionPending = true;
        resumeCurrent();
    }

    public static void setVolume(float volume) {
        if (currentMusic != null) {
            currentMusic.setVolume(volume);
        }
    }

    public static void queueTrackChange(float volume, String path, int loops) {
        fadeTime = 0;
        pendingAction = MusicState.TRACK_CHANGE;
        transitionPending = true;

        pendingVolume = volume;
        pendingPath = path;
        pendingLoops = loops;
    }

    public static void stopPlayback() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.stop();
        }
    }

    /** Request default fade behavior (STOP style). */
    public static void requestDefaultFade() {
        requestFade(0.01f);
    }

    /**
     * step is the volume change per updateFade call: 0.05 fades from 1.0 to 0 in about 20 calls,
     * after which the track stops and the step returns to 0.01.
     */
    public static void requestFade(float step) {
        fadeTime = 0;
        pendingAction = MusicState.STOP_MUSIC;
        transitionPending = true;
        fadeStep = step;
    }

    public static void disposeMusic() {
        if (currentMusic == null) {
            return;
        }
        // If stop or dispose throws, currentMusic is not set to null, so the same track stays
        // referenced.
        try {
            currentMusic.stop();
            currentMusic.dispose();
            currentMusic = null;
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static void updateFade() {
        if (!transitionPending) {
            return;
        }

        // With no track the request stays pending until a track exists or another request replaces
        // it.
        if (currentMusic == null) {
            return;
        }

        currentMusic.setVolume(
            com.taltavik.gamemanager.GeometryUtils.moveTowards(
                currentMusic.getVolume(),
                fadeTime,
                fadeStep
                            )
                              );

        // transitionPending is cleared before processPending, because a track change calls fadeIn,
        // which sets it true again for the new fade; clearing it afterwards would cancel that
        // fade.
        if (currentMusic.getVolume() == fadeTime) {
            transitionPending = false;
            processPending();
        }
        return;

    }

    public static boolean isMusicEnabled() {
        // The stored multiplier is text; only a value parsing to 0 disables music, and text that
        // is not a number makes parseFloat throw.
        float multiplier =
            Float.parseFloat(
                GamePrefs.getString("storageMusicMultiplier", "1")
                            );
        return multiplier != 0f;
    }

    /**
     * Action codes for pendingAction; they need to differ from each other and from -999.
     */
    public interface MusicState {
        int STOP_MUSIC = 1000;
        int TRACK_CHANGE = 1004;
        int PAUSE = 1002;
        int FADE_IN = 1003;
        int FADE_OUT = 1001;
    }
}
