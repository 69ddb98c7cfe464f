/*
 * Abstract base for debug views: activate and deactivate set the public active flag before handing
 * the key to the subclass hook.
 */
package app.debug;

import com.taltavik.gamemanager.GameView;

/**
 * Base class for all debug modules.
 */

public abstract class DebugModule extends GameView {

    /**
     * DebugOverlay's static recorders read this to drop data while the overlay is inactive.
     */
    public boolean active = false;
    public boolean resetGuard = false;
    public final void activate(String key) {
        active = true;
        onActivate(key);
    }
    
    public final void deactivate(String key) {
        active = false;
        onDeactivate(key);
    }
    

    

    public abstract void onActivate(String str);

    public abstract void onDeactivate(String str);
    @Override
    public void clearEntities()
    {
        if(resetGuard) return;

        resetGuard = false;
    }
}
