/*
 * Abstract screen base: each instance registers itself as GameConfigManager.gameView when
 * constructed, and the named constructor also sends a GameView analytics event. runFrame is the
 * per-frame driver: it ticks sound and the build queue, resets debug skeleton stats when top-level
 * debugging is on, runs the subclass's updateLogic, advances the music fade, and then performs any
 * screen change requested through setPendingStateId. Subclasses supply lifecycle, input, rendering
 * and analytics callbacks; the remaining hooks default to doing nothing.
 */
package com.taltavik.gamemanager;

import cache.Cacheable;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.MusicManager;
import app.data.PropertyBag;
import app.shop.BuildQueue;
import app.core.ObjectList;
import app.core.SoundPlayer;
import app.debug.DebugManager;
import app.debug.DebugOverlay;

/**
 * Abstract base for a game screen: holds its entity list and runs one frame of logic.
 */
public abstract class GameView implements Cacheable {

    public ObjectList entities = new ObjectList();



    public boolean isClearing = false;
    /**
     * -999 means no screen change is pending; runFrame restores it after switching.
     */
    public int pendingStateId = -999;
    public int platformType;
    /**
     * Name reported in the GameView analytics event.
     */
    public String viewName = "";


    public GameView() {
        // The most recently constructed view becomes the global one.
        GameConfigManager.gameView = this;
    }

    public static void initialize() {
    }

    /**
     * Logs the activateEvent analytics event when a skinNBooster experiment is set.
     * @return 531 when remote config is enabled, otherwise 500
     */
    public static int activateSkinExperiment() {
        // The experiment name only has to contain "skinNBooster", not equal it.
        if (soldabex.ExperimentInfo.getExperimentName().contains("skinNBooster")){
            try {
                PropertyBag params = new PropertyBag();
                params.put("experiment", soldabex.ExperimentInfo.getExperimentName());
                params.put("variant", soldabex.ExperimentInfo.getVariant());
                app.base.Analytics.sendEvent("activateEvent", params, false);
                DebugManager.log("LogEvent : activateEvent");
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }else {
            DebugOverlay.addOnScreenMessage("activateEventbut not fired since exp name not set",8000);
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                return soldabex.RemoteConfig.enabled ? 531 : 500;
            }
        }
        return soldabex.RemoteConfig.enabled ? 531 : 500;

    }

    public abstract void onCreate();

    public abstract void onDestroy();

    public void onPause() {
    }

    public abstract void onResume();

    public void onShow() {
    }

    public void onHide() {
    }

    public abstract void onTouchDown(int x, int y, int id);

    public abstract void onTouchUp(int x, int y, int id);

    public abstract void onTouchDragged(int x, int y, int id);

    public void onResize(int i, int i1) {
    }

    public abstract void updateLogic();

    public abstract void renderSprites(PolygonSpriteBatch g,float deltaTime);

    public abstract void render3D(ModelBatch modelBatch);

    public abstract void renderHud(PolygonSpriteBatch g);

    public abstract void onBackPressed();

    public abstract void onAnalyticsEvent(int param1, String momentsName);

    public abstract void onCommand(final int i, final int keysLength, final String[] textToBeCopied);

    public void renderOverlay(PolygonSpriteBatch g) {
        // Default no-op
    }

    public abstract void onMouseMove(int x, int y);

    public abstract void onMouseDown(int x, int y);

    public abstract void onMouseUp(int x, int y);

    public int getType() {
        return -1;
    }

    /**
     * Returns the live list, so changes made by callers affect this view.
     */
    public ObjectList getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public int getSubType() {
        return -1;
    }

    /**
     * Return the ID of the next screen/state to transition to.
     */
    public int getPendingStateId() {
        return pendingStateId;
    }

    /**
     * Clears the entity list, guarded against re-entrant calls.
     */
    public void clearEntities() {
        // Re-entrant calls made while clearing return without doing anything.
        if (isClearing) return;
        isClearing = true;
        if (entities != null) {
            entities.clear();
        }
        isClearing = false;
    }

    public void addEntity(CanvasObject e) {
        entities.add(e);
    }

    public void onEnterState(String name) {
    }

    public void onExitState(String name) {
    }

    public void setPendingStateId(int state) {
        pendingStateId = state;
    }

    public void addEntityIfAllowed(CanvasObject instance) {
        if (GameManager.currentCanvas != null) {
            if (GameManager.currentCanvas.platformType != 500) {
                entities.remove(instance);
                return;
            }
            if (app.menu.GameplayView.currentScreen != null && app.menu.GameplayView.currentScreen.screenId != 401) {
                entities.remove(instance);
                return;
            }
        }
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500) {
            CountdownTimer adCooldown = app.menu.GameplayView.adCooldown;
        }
        entities.remove(instance);
    }

    public final void runFrame() {
        SoundPlayer.tick();
        BuildQueue.completeFinished();
         if(DebugManager.topLevelDebug) {
             DebugOverlay.resetSkeletonStats();
        }
        // Subclass logic runs before the pending-state check, so a screen change requested during
        // this frame's logic is applied at the end of the same frame.
        updateLogic();
        MusicManager.updateFade();
        if(pendingStateId !=-999){
            // The sentinel is restored only after changeScreen returns.
            GameConfigManager.changeScreen(pendingStateId);
            pendingStateId =-999;
        }

    }

    public void sendGameViewEvent(final String viewName, final String gamePlayText) {
        try {
            final PropertyBag params = new PropertyBag();
            params.put("ViewName", viewName);
            params.put("ScreenName", gamePlayText);
            // The coin count is sent as a string.
            params.put("currency", "" + GameProgress.getCoins());
            app.base.Analytics.sendEvent("GameView", params, false);
        } catch (final Exception e2) {
            e2.printStackTrace();
        }
    }

    public GameView(String viewName) {
        this.viewName = viewName;
        GameConfigManager.gameView = this;
        try {
            // An empty name sends no event; any exception here is logged instead of thrown.
            if (!viewName.equals("")) {
                sendGameViewEvent(viewName, "NA");
            }
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics View gamePlay Event");
        }
    }
}
