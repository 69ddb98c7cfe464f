/*
 * Plays a fixed sound id on each run; the id is parsed at construction, so a non-numeric argument
 * throws when the action is created.
 */
package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameEvents;

public class PlaySoundAction extends ViewAction
{
    public boolean flag = false;
    public int soundId;
    public PlaySoundAction(String soundId)
    {
        this.soundId = Integer.parseInt(soundId);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        GameEvents.playSoundSimple(soundId, false);
    }
}
