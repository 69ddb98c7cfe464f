/*
 * Shows "x N" for the number of crates the player owns of one rarity, chosen from refdata. The
 * count is read from PlayerProgress on each paint, and nothing is drawn when it is zero.
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.PlayerProgress;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.shop.LootCrate;

public class CrateCountLabel extends TextEntity {
    public LootCrate.CrateRarity rarity;
    public boolean isDeallocating3 = false;

    public CrateCountLabel(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        String data = (String) entityMapInfo.attributes.get("refdata");
        // Only common, rare and legendary are recognised; any other value leaves rarity null. A
        // missing refdata throws NullPointerException here.
        if (data.equals("common")) {
            rarity = LootCrate.CrateRarity.Common;
        } else if (data.equals("rare")) {
            rarity = LootCrate.CrateRarity.Rare;
        } else if (data.equals("legendary")) {
            rarity = LootCrate.CrateRarity.Legendary;
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating3) {
            return;
        }
        isDeallocating3 = true;
        // rarity is cleared before the superclass teardown, so the label must not be painted
        // afterwards.
        rarity = null;
        super._deallocateClass();
        isDeallocating3 = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        int count = countForRarity(rarity);
        // Returning before super.paint hides the label completely when the player holds none of
        // this rarity.
        if(count == 0) {
            return;
        }
        setText("x " + count);
        super.paint(polygonSpriteBatch, point);
    }

    public final int countForRarity(LootCrate.CrateRarity rarity) {
        // Switching on a null rarity throws NullPointerException, so paint depends on refdata
        // having matched a known rarity.
        switch (rarity) {
            case Common:
                return PlayerProgress.getCommonCrates();
            case Rare:
                return PlayerProgress.getRareCrates();
            case Legendary:
                return PlayerProgress.getLegendaryCrates();
            default:
                return 0;
        }
    }
}
