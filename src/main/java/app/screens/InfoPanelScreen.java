package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Assets;
import com.taltavik.newgameproject.InfoPanel;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;

import app.menu.GameplayView;
import gui.GuiController;
import hud.Hud;
import panels.PanelManager;

/**
 * Shows the active info panel over the game, with music and sounds paused.
 */
public class InfoPanelScreen extends Screen {
    public InfoPanelScreen(int id, GameView gameView) {
        super(id, gameView);
        init();
    }

    public static void exitScreen() {
        InputMapper.setEnabled(false);
        GameplayView.setActiveScreen(null);
        Hud.reset();
        GameEvents.resumeAllSounds();
        MusicManager.resumeMusic();
    }

    @Override
    public void onAnimationComplete(int state) {}

    @Override
    public void activate() {
        // Input mapping stays enabled only while this screen is active, and audio is paused for
        // the same span.
        InputMapper.setEnabled(true);
        MusicManager.pauseMusic();
        GameEvents.pauseAllSounds();
        (controller = new GuiController()).init(PanelManager.activePanel.buttons, true);
        PanelManager.activePanel.open();
    }

    @Override
    public void deactivate() {
        InputMapper.setEnabled(false);
        // exitScreen disables input again and resumes audio, which balances the pauses made in
        // activate.
        exitScreen();
    }

    @Override
    public void init() {}

    @Override
    public void keyPressed(int key) {
        GuiController controller = this.controller;
        if (controller != null) {
            controller.keyPressed(key);
            // the select key acts as a press on the focused element
            if (key == 118 && this.controller.getFocused() != null) {
                pointerPressed(0, (int) this.controller.getFocused().getCenterX(),
                        (int) this.controller.getFocused().getCenterY());
            }
        }
    }

    @Override
    public void keyReleased(int key) {
        GuiController controller = this.controller;
        if (controller != null) {
            controller.keyReleased(key);
            if (key == 118 && this.controller.getFocused() != null) {
                pointerReleased(0, (int) this.controller.getFocused().getCenterX(),
                        (int) this.controller.getFocused().getCenterY());
            }
        }
    }

    @Override
    public void axisChanged(int x, int y) {
        GuiController controller = this.controller;
        if (controller != null) {
            controller.axisChanged(x, y);
        }
    }

    /**
     * Back is ignored, so this screen can only be left through the panel itself.
     */
    @Override
    public void backPressed() {}

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        GameplayView.getInstance().paintScene(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The backdrop is stretched over the full screen before the panel and controller are drawn
        // on top of it.
        Bitmap.drawBitmap(batch, Assets.panelBackground, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                GameManager.pendingCount, GameManager.pendingValue);
        InfoPanel panel = PanelManager.activePanel;
        if (panel != null) {
            panel.paint(batch);
        }
        GuiController controller = this.controller;
        if (controller != null) {
            controller.paint(batch);
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {}

    @Override
    public void pointerPressed(int pointer, int x, int y) {}

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        InfoPanel panel = PanelManager.activePanel;
        // Releases are sent to the active panel if there is one; with no panel they are dropped.
        if (panel != null) {
            panel.onPointerReleased(x, y);
        }
    }

    @Override
    public void update() {
        GuiController controller = this.controller;
        if (controller != null) {
            controller.update();
        }
        InfoPanel panel = PanelManager.activePanel;
        if (panel != null) {
            panel.update();
        }
    }

    @Override
    public void onTextInput(String text) {}

    @Override
    public void onDialogResult(int dialogId, int button, String[] options) {}
}
