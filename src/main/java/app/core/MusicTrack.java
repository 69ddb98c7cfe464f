/*
 * Wraps one libGDX Music stream loaded from an asset path, with its own volume scaled by the
 * master and player music volumes. Playback starts only when the player's music setting is on. The
 * static activeCount goes up once per load and down once per dispose, guarded by the counted flag.
 * When activeHandles is set, elapsedMarker holds a start time while playing and the milliseconds
 * played while paused.
 */
package app.core;

import app.debug.DebugManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.AssetBundleCache;
import com.taltavik.newgameproject.GameConfigManager;
import app.gameobjects.PlayerProgress;

public class MusicTrack implements Music.OnCompletionListener
{
    public Music music;
    public float volume;
    public float baseVolume;
    public String path;
    public int loops;
    public long elapsedMarker=0;
    public static int activeCount;
    public ObjectList activeHandles;
    private boolean counted;

    /**
     * Zeroes the shared count without touching any loaded tracks.
     */
    public static void resetActiveCount()
    {
        activeCount=0;
    }

    public MusicTrack(float volume, String path, int loops)
    {
        if (path.startsWith("/"))
        {
            path = path.substring(1);
        }
        this.volume=volume;
        baseVolume=volume;
        this.path = path;
        this.loops = loops;
        load(volume,path,loops);
    }

    public float getVolume()
    {
        return volume;
    }

    public String getPath()
    {
        return path;
    }

    public boolean isPlaying()
    {
        return music.isPlaying();
    }

    public float getBaseVolume()
    {
        return baseVolume;
    }


    /**
     * Only loops == -1 turns on looping; any other count plays once. The volume set here is vol ×
     * masterVolume × the player's music volume.
     */
    public boolean load(float vol, String path, int loops)
    {
        DebugManager.logInternal("Loading..." + path, (short) 64);
        try
        {
            FileHandle fileHandle=AssetBundleCache.resolveAssetFile(path);
            music = Gdx.audio.newMusic(fileHandle);
            music.setOnCompletionListener(this);
            music.setLooping((loops == -1));
            music.setVolume(vol*GameConfigManager.masterVolume*PlayerProgress.getMusicVolume());
        } catch (Exception e)
        {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        // The count rises even after a load that threw, and counted makes dispose take it back
        // exactly once.
        activeCount++;
        counted=true;
        return true;
    }

    @Override
    public void onCompletion(Music music)
    {
    }

    /**
     * Sets this track's volume and applies it to the loaded music.
     */
    public void setVolume(float vol)
    {
        if (music != null)
        {
            // Unlike load, this also multiplies by defaultScale. volume keeps the unscaled value
            // even when no music is loaded.
            music.setVolume(vol * GameConfigManager.masterVolume * GameConfigManager.defaultScale*PlayerProgress.getMusicVolume());
        }
        this.volume=vol;
    }

    public void play()
    {
        if (music == null)
        {
            return;
        }
        if (isPlaying())
        {
            return;
        }
        if(!PlayerProgress.isMusicOn())
        {
            return;
        }
        music.play();
        // With handles attached, playing restarts the timing from now and marks each MusicHandle
        // as not paused.
        if (activeHandles!=null)
        {
            elapsedMarker= PlatformService.currentTimeMillis();
            for(int i=0;i<activeHandles.size();i++)
            {
                MusicHandle handle=(MusicHandle)activeHandles.get(i);
                handle.paused=false;
            }
        }
    }
    
    public void pause()
    {
        // music is null after a failed load.
        if (music == null)
        {
            return;
        }
        music.pause();
        if (activeHandles!=null)
        {
            // Example: play at 10000 ms sets elapsedMarker to 10000, pause at 13000 turns it into
            // 3000 played, and resume at 20000 sets it to 17000, so now minus the marker is again
            // the time played.
            elapsedMarker= PlatformService.currentTimeMillis()-elapsedMarker;
        }
    }
    
    public void resume()
    {
        if(!PlayerProgress.isMusicOn() || music == null)
        {
            return;
        }
        music.play();
        if (activeHandles!=null)
        {
            // Converts the stored played time back into an effective start time.
            elapsedMarker= PlatformService.currentTimeMillis()-elapsedMarker;
        }
    }

    public void stop()
    {
        if (music != null)
        {
            music.stop();
        }
        elapsedMarker=0;
    }

    /**
     * Releases the stream; a second call does nothing more, and activeCount drops only once.
     */
    public boolean dispose()
    {
        stop();
        // music is null on a second call or after a failed load.
        if (music != null)
        {
            music.dispose();
        }
        music = null;
        if (counted)
        {
            counted=false;
            activeCount--;
        }
        return true;
    }

}
