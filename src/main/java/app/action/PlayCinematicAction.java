/*
 * Starts a named cinematic, resolved once at construction. With a source button it is started as
 * triggered by that button's name, otherwise without a trigger. An unregistered name leaves the
 * cinematic null, and the action does nothing.
 */
package app.action;

import app.store.ButtonEntity;
import cinematic.Cinematic;
import com.taltavik.gamemanager.LevelManager;

public class PlayCinematicAction extends ViewAction
{
    public boolean flag = false;
    public Cinematic cinematic;
    public String name;

    public PlayCinematicAction(String name)
    {
        cinematic = (Cinematic) LevelManager.namedEntities.get(name);
        this.name = name;
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        if(source != null)
        {
            if(cinematic != null)
                cinematic.activateWithTrigger(source.name);
        }
        else
        {
            if(cinematic != null)
                cinematic.activateCinematic();
        }
    }
}
