/*
 * Runs a modal info panel over the frozen game world. load() pauses music and sound effects, turns
 * on input mapping, wraps the active panel's buttons in an Actor controller and opens the panel.
 * exitScreen() undoes each of these and clears the current screen. Each frame, start() updates the
 * controller and then the panel, while paintOverlay() draws a full-screen transparent bitmap, the
 * panel and the controller in that order. Key events go to the controller and pointer releases go
 * to the panel, so PanelManager.activePanel must be set before load() runs.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.InfoPanel;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;

import app.menu.GameplayView;
import app.mission.Actor;
import panels.PanelManager;
import app.controls.InputManager;

/**
 * Shows the active info panel over the game, with music and sounds paused.
 */
public class InfoPanelScreen extends GameScreen {
    public InfoPanelScreen(int id, GameView gameView) {
        super(id, gameView);
        // onPause() is empty here, so construction builds nothing; the controller only exists
        // after load().
        onPause();
    }

    /**
     * Being static, it needs no instance; it resumes sound effects before music, the reverse of
     * the order load() paused them in.
     */
    public static void exitScreen() {
        InputMapper.setEnabled(false);
        GameplayView.setScreen(null);
        InputManager.focusAll();
        GameEvents.resumeAllSounds();
        MusicManager.resumeMusic();
    }

    @Override
    public void onAnimationComplete(int state) {}

    @Override
    public void load() {
        InputMapper.setEnabled(true);
        MusicManager.pauseMusic();
        GameEvents.pauseAllSounds();
        (transition = new Actor()).setGroup(PanelManager.activePanel.buttons, true);
        PanelManager.activePanel.open();
    }

    @Override
    public void unload() {
        InputMapper.setEnabled(false);
        // Closing through exitScreen() clears the current screen and resumes audio, restoring what
        // load() changed.
        exitScreen();
    }

    @Override
    public void onPause() {}

    @Override
    public void onTouch(int key) {
        Actor controller = this.transition;
        if (controller != null) {
            controller.keyDown(key);
            // the select key acts as a press on the focused element
            if (key == 118 && this.transition.getFocused() != null) {
                onPointerDragged(0, (int) this.transition.getFocused().getVolume(),
                        (int) this.transition.getFocused().getProgress());
            }
        }
    }

    @Override
    public void setState(int key) {
        Actor controller = this.transition;
        if (controller != null) {
            controller.keyUp(key);
            // On release of key 118 the focused element stands in for a pointer: its getVolume()
            // and getProgress() values, cast to int, become the x and y passed to onPointerUp,
            // which hands them to the active panel.
            if (key == 118 && this.transition.getFocused() != null) {
                onPointerUp(0, (int) this.transition.getFocused().getVolume(),
                        (int) this.transition.getFocused().getProgress());
            }
        }
    }

    @Override
    public void onTrackChanged(int x, int y) {
        Actor controller = this.transition;
        if (controller != null) {
            controller.resize(x, y);
        }
    }

    @Override
    public void update3() {}

    @Override
    public void paint2(PolygonSpriteBatch batch) {
        GameplayView.getInstance().drawWorld(batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        // The bitmap is stretched over the whole screen first, so the panel and the controller are
        // drawn on top of it.
        Bitmap.drawBitmapFloat(batch, AnimationIds.transparentScreen, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                GameManager.screenWidth, GameManager.screenHeight);
        InfoPanel panel = PanelManager.activePanel;
        if (panel != null) {
            panel.paint(batch);
        }
        Actor controller = this.transition;
        if (controller != null) {
            controller.paint(batch);
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {}

    @Override
    public void onPointerDragged(int pointer, int x, int y) {}

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        InfoPanel panel = PanelManager.activePanel;
        if (panel != null) {
            panel.onPointerReleased(x, y);
        }
    }

    @Override
    public void start() {
        Actor controller = this.transition;
        if (controller != null) {
            // Controller first, then panel; each is skipped when null, so the frame still runs
            // after the panel has been cleared.
            controller.update();
        }
        InfoPanel panel = PanelManager.activePanel;
        if (panel != null) {
            panel.update();
        }
    }

    @Override
    public void onMessage2(String text) {}

    @Override
    public void onCommand(int dialogId, int button, String[] options) {}
}
