/*
 * Defers a view change to the render thread and applies it there. scheduleViewChange posts a
 * runnable with Gdx.app.postRunnable, unless the stored runnable is still found among the
 * runnables returned by the platform's getBuyableItems. That runnable calls setView and then
 * clears the stored reference. setView runs applyView; when GameManager.safeCallFlags[16] is set,
 * any Throwable is caught and reported instead of propagating.
 */
package com.taltavik.gamemanager;

import app.core.PlatformService;
import app.menu.GameplayView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.GameGDX;
import debug.Debug;

public class ViewChanger
{
	public static Runnable pendingViewChange;

	public static void setPending(Runnable pending) {
		pendingViewChange = pending;
	}
	
	/**
	 * Schedule a change in the view for the next rendering cycle.
	 */
	public static synchronized void scheduleViewChange(final int view)
	{
		Debug.log("changinggggggggg");
		// Skip if a view change is already pending
		if(!isViewChangePending())
		{
			// Stored before posting, so a later call can find it while it is still waiting to run.
			pendingViewChange = new Runnable()
			{
				@Override
				public void run()
				{
					setView(view);
					setPending(null);
				}
			};

			Gdx.app.postRunnable(pendingViewChange);
		}
	}

	/**
	 * Checks whether the scheduled view change is still among the pending runnables
	 */
	public static boolean isViewChangePending()
	{
		Array<Runnable> runnables = GameGDX.instance.platform.getBuyableItems();
		
		// A null list counts as nothing pending.
		if(runnables == null)
			return false;
		
		for(Runnable runnable : runnables)
		{
			// The anonymous runnable does not override equals, so this matches only that same
			// instance.
			if(runnable.equals(pendingViewChange))
				return true;
		}

		return false;
	}

    public static synchronized void setView(int view)
    {
        if (GameManager.safeCallFlags[16])
        {
            try
            {
                applyView(view);
            }
            catch(Throwable e)
            {
                PlatformService.reportError("CHANGE_VIEW_SET_VIEW", e);
            }
        }
        else
        {
            applyView(view);
        }
    }

    public static void applyView(int view)
	{
		// Inside gameplay, the view argument is ignored. State 52 shows the main menu, 53 shows
		// game over, and the state is always reset to 50 afterwards.
		if (GameManager.currentCanvas instanceof GameplayView)
		{
			switch (GameConfigManager.screenState)
			{
			case 52:
				GameplayView.getInstance().showMainMenu();
				break;

			case 53:
				GameplayView.getInstance().showGameOver();
				break;
			}

			GameConfigManager.screenState = 50;
		}
		else if (GameConfigManager.screenState == 54)
		{			
			// Outside gameplay, state 54 is only reset to 50, with no screen change.
			GameConfigManager.screenState = 50;
		}
		else
		{
			// With no canvas, the screen for view is created; with a canvas, the canvas is shown
			// again.
			if (GameManager.currentCanvas == null)
			{
				// Avoid re-creating loading screen
				if(view == 500 && GameGDX.instance.loadingActive)
				{
					return;
				}
				
				GameConfigManager.createScreen(view);

			}
			else
			{
				// Show current canvas
				GameManager.currentCanvas.onShow();
			}
		}


	}

}
