/*
 * Draws one centered HUD line that shows either the side mission goal or the saved best wave for
 * the current mode. The constructor builds the text once from LevelManager.currentMode and saved
 * preferences. Changes to those values after that do not show until a new instance is made,
 * because render only draws the cached string.
 */
package app.powerups;

import app.config.MissionConfig;
import app.core.GamePrefs;
import app.mission.SideMissionManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;

import java.io.IOException;

public class BestWaveHud {
    public SpriteFont font;
    public Vector22 position;
    public String bestWaveText;
    public boolean hidden = false;

    public BestWaveHud(float x, float y) {
        try {
            font = new SpriteFont("fonts/hudFont/font");
        } catch (IOException e) {
            // If loading fails, font stays null and a trace is printed only when debug logging is
            // on; dispose checks for that null.
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        position = new Vector22(x, y);

        bestWaveText = buildBestWaveText();
    }

    public void dispose() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    public String buildBestWaveText() {
        MissionConfig mc = LevelManager.currentMode;

        // Unlimited modes show the current side mission's goal in place of any best wave.
        if (mc.unlimited) {
            return SideMissionManager.progress.currentMission.getGoalText();
        }

        int modeId = mc.modeId;

        // Each known mode id reads its own preference key, which is stored as a string and parsed
        // to an int, so the default "0" gives "Best Wave: 0". Any other mode id returns an empty
        // string.
        if (modeId == 1004) {
            return "Best Wave: " + Integer.parseInt(GamePrefs.getString("BestWave_Mercenary", "0"));
        }
        if (modeId == 1002) {
            return "Best Wave: " + Integer.parseInt(GamePrefs.getString("BestWave", "0"));
        }
        if (modeId == 1009) {
            return "Best Wave: " + Integer
                    .parseInt(GamePrefs.getString("BestWave_TimeTrial", "0"));
        }

        return "";
    }

    public void render(PolygonSpriteBatch pbs) {

        // Subtracting half the text width centers the line on position.x; for example, text 120
        // wide at x 400 starts drawing at 340.
        font.drawRounded(bestWaveText, pbs, position.x - font.getTextWidth(bestWaveText) / 2, position.y);
    }
}
