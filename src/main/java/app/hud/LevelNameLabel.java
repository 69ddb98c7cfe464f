/*
 * Sets its text once, after all map objects exist, from the level whose number is in the parent's
 * levelName attribute. If the data attribute contains levelName, the text is that level's display
 * name; otherwise it is the level's index formatted by LevelTitles.
 */
package app.hud;

import app.entities.TextEntity;
import app.mission.LevelPanel;
import app.mission.LevelTitles;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

public class LevelNameLabel extends TextEntity {
    public LevelNameLabel(MapObjectData entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Both branches need a parent whose levelName attribute parses as an integer; otherwise
        // they throw.
        if (((String) entityMapInfo.attributes.getOrDefault("data", "")).contains("levelName")) {
            
            // Under a LevelPanel parent, this branch leaves the text untouched.
            if (parent != null && parent instanceof LevelPanel) {
                return;
            }
            setText(LevelManager.findLevel(Integer.parseInt((String) parent.entityMapInfo.attributes.get("levelName"))).getDisplayName());
        } else {
            // This branch runs for LevelPanel parents too.
            setText(LevelTitles.format(LevelManager.findLevel(Integer.parseInt((String) parent.entityMapInfo.attributes.get("levelName"))).index));
        }
    }

    

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        super.paint(polygonSpriteBatch, point);
    }
}
