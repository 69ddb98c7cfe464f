/*
 * Shows the recharge countdown for the crate type named in refdata, which defaults to commonCrate.
 * Common and rare crates read their own timers; any other type shows an empty string.
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.CrateRechargeTimer;
import app.gameobjects.RareLootCrateTimer;
import com.taltavik.newgameproject.MapObjectData;

public class CrateIcon extends TextEntity {
    public final String crateType;

    public CrateIcon(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        crateType = (String) entityMapInfo.attributes.getOrDefault("refdata", "commonCrate");
    }

    @Override
    public void update() {
        // Hidden icons skip both the text refresh and the superclass update.
        if (hideUpdateAndPaint) {
            return;
        }
        setText(crateType.equals("commonCrate") ? CrateRechargeTimer.getRemainingTimeText() : crateType.equals("rareCrate") ? RareLootCrateTimer.getRechargeText() : "");
        super.update();
    }
}
