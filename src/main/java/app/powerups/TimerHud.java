/*
 * Draws one centered line with either the elapsed time or the remaining time, both taken from the
 * game progress timer. The three-argument constructor switches on countdown mode with a limit. The
 * two-argument constructor leaves countingDown false, so render shows elapsed time.
 */
package app.powerups;

import app.shop.TimeFormat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;

import java.io.IOException;

public class TimerHud {

    public SpriteFont font;
    public Vector22 position;
    public boolean countingDown;
    /**
     * Uses the same units as GameProgress.getTimerValue, since the two are subtracted directly.
     */
    public int timeLimit;

    public boolean isFinished = false;

    public TimerHud(float x, float y) {

        try {
            font = new SpriteFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        position = new Vector22(x, y);
    }

    public TimerHud(float x, float y, int timeLimit) {

        countingDown = true;
        this.timeLimit = timeLimit;
        try {
            font = new SpriteFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }

        position = new Vector22(x, y);


    }

    public void dispose() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    public void render(PolygonSpriteBatch pbs) {
        if (countingDown) {

            // The text is built twice, once to draw it and once to measure it for centering, so
            // both expressions must stay the same or the line shifts.
            font.drawRounded("Time Remaining - " + TimeFormat.format(timeLimit - GameProgress.getTimerValue()), pbs, position.x - font.getTextWidth("Time Remaining - " + TimeFormat.format(timeLimit - GameProgress.getTimerValue())) / 2, position.y);

        } else {

            font.drawRounded("Time Elapsed - " + TimeFormat.format(GameProgress.getTimerValue()), pbs, position.x - font.getTextWidth("Time Elapsed - " + TimeFormat.format(GameProgress.getTimerValue())) / 2, position.y);

        }
    }

    public boolean isTimeUp() {
        // Also true once the limit is passed; for example, a limit of 60 with a timer of 65 gives
        // -5.
        return timeLimit - GameProgress.getTimerValue() <= 0;
    }

}
