/*
 * Shows three prologue lines over a black screen while the game speed is held at zero, then fades
 * the black and the text out together and hands over to gameplay. load sets up full black, a
 * nine-second timer and speedScale 0, start drives updateFade, and unload restores speedScale to
 * 1. paintOverlay draws the black rect before the text so the text stays on top.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.controls.InputManager;
import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class PrologueScreen extends GameScreen{

    public GameplayView screen;
    public boolean disposing11 = false; // dispose

    public String[] lines;
    public SpriteFont font;
    public int alpha;
    public int textAlpha;
    public boolean textVisible;
    public CountdownTimer fade;

    public PrologueScreen(int id, GameView app) {
        super(id, app);
        screen = (GameplayView) app;
        lines = new String[]{
                "July 30 2701",
                "Earth is under attack & humanity is at the edge of extinction.",
                "A soldier named Max rises out of nowhere to be the last hope of saving the World."
        };

        // A failed font load is only logged when debugLogging is on, and font then stays null.
        try {
            font = new SpriteFont("fonts/prologueFont/font");
        } catch (IOException e) {
            if(GameConfigManager.debugLogging){
                e.printStackTrace();
            }
        }
    }

    /**
     * Lines are centred horizontally, the first at 40% of the screen height and each next one
     * lineHeight + 20 further along y. Example: with screenHeight 720 and lineHeight 30, sy is
     * 288, the first line's y is 273 and the second's is 323.
     */
    public final void drawText(PolygonSpriteBatch gl) {
        final int gap = 20;
        float sy = (GameManager.screenHeight * 0.4f);
        float sx = (GameManager.screenWidth / 2);
        for (int i = 0; i < lines.length; i++) {
            final float x = (sx - font.getTextWidth(lines[i]) / 2);
            final float y = (sy - font.getLineHeight() / 2);
            font.drawTinted(lines[i], gl, x, y, 255, 255, 255, textAlpha, 1f);
            sy += font.getLineHeight() + gap;
        }
    }

    /**
     * While the timer runs, textAlpha climbs by 3 per call from its initial 0 and reaches 255
     * after 85 calls. Once tick() reports true, textVisible is set. Each later call lowers alpha
     * by 2 and copies it into textAlpha, so the text and the black fade together. From 255, 128
     * calls reach -1, clamped to 0, and the next call resumes input and shows gameplay.
     */
    public final void updateFade() {
        if (fade.tick()) {
            fade.stop();
            textVisible = true;
        } else if (textVisible) {
            if (alpha == 0) {
                InputManager.resume();
                GameplayView.showGameplayScreen();
                return;
            }
            alpha -= 2;
            if (alpha < 0) {
                alpha = 0;
            }
            textAlpha = alpha;
        }
        if (fade.isRunning()) {
            textAlpha += 3;
            if (textAlpha > 255) {
                textAlpha = 255;
            }
        }
    }

    /**
     * Re-entry guard as in the other screens. It releases the font, clears the view's entities and
     * drops the timer and text.
     */
    public void dispose() {
        if (disposing11 == true) {
            return;
        }
        disposing11 = true;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (screen != null) {
            screen.clearEntities();
        }
        screen = null;

        if (fade != null) {
            fade.clearFlag();
        }
        fade = null;

        lines = null;


        super.dispose();

        disposing11 = false;
    }

    // For GameScreen

    public void onAnimationComplete(int event) {
        // Nothing
    }


    public void load() {
        textVisible = false;
        // alpha 255 starts the screen fully black, and speedScale 0 holds game speed until unload
        // sets it back.
        alpha = 255;
        fade = new CountdownTimer(9.0f);
        fade.restart();
        GameConfigManager.speedScale = 0.0f;
    }


    public void unload() {
        GameConfigManager.speedScale = 1f;
    }


    public void onPause() {
    }


    public void start() {
        updateFade();
    }


    public void update3() {
    }


    public void paint2(PolygonSpriteBatch gl) {
    }

    public void paintOverlay(PolygonSpriteBatch gl) {
        Bitmap.drawRect(gl, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        drawText(gl);
    }

    public void setState(int subState) {
    }

    public void onPointerDown(int type, int x, int y) {
    }

    public void onPointerDragged(int type, int x, int y) {
    }

    public void onPointerUp(int type, int x, int y) {
    }

    public void onTouch(int type) {
    }

    public void onMessage2(String msg) {
    }

    public void onCommand(int cmd, int param, String[] name) {
    }

}
