/*
 * Purchase button label for a loot crate. The map's refdata gives the crate type, the count and a
 * currency code. Every paint rewrites the label from the player's crate stock and the store lock
 * state, showing FREE, blank text or a computed price.
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.mission.StoreUtils;
import app.shop.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;

public class CrateButton extends TextEntity {
    public String crateType;
    public int price, count;
    public boolean isDeallocating2 = false;


    public CrateButton(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        // The refdata attribute must be present and hold at least three pipe-separated fields.
        parseRefData((String) entityMapInfo.attributes.get("refdata"));
    }

    public final void parseRefData(String refData) {
        // The literal pipe is escaped because the pattern is a regex. Fewer than three fields
        // throws ArrayIndexOutOfBoundsException, and a non-numeric count throws
        // NumberFormatException.
        String[] data = GeometryUtils.splitByRegex(refData, "\\|");
        crateType = data[0];
        count = Integer.parseInt(data[1]);
        // price holds the currency code from Wallet, not an amount; setPriceText receives it as
        // priceType.
        price = Wallet.getCurrencyType(data[2]);
    }

    /**
     * Owned crates show FREE, and locked rare or legendary crates show no text. Any other case
     * shows the price. An unrecognised crate type leaves the text as it was.
     */
    public void updateCrateLabel() {
        if (crateType.equals("commonCrate")) {
            if (PlayerProgress.getCommonCrates() > 0) {
                setText("FREE");
            }else if(GameConfigManager.offerActive){
                setPriceText(crateType, count, price);
            }else{
                setPriceText(crateType, count, price);
            }
        } else if (crateType.equals("rareCrate")) {
            if (StoreUtils.isRareLocked()) {
                setText("");
            }else if (PlayerProgress.getRareCrates() > 0) {
                setText("FREE");
            } else {
                setPriceText(crateType, count, price);
            }
        } else if (crateType.equals("legendaryCrate")) {
            if (StoreUtils.isLegendaryLocked()) {
                setText("");
            }else if (PlayerProgress.getLegendaryCrates() > 0) {
                setText("FREE");
            } else {
                setPriceText(crateType, count, price);
            }
        }
    }

    public void setPriceText(String crateType, int count, int priceType) {
        // Currency code 0 is prefixed with SpriteFont.separator. The computed total is truncated,
        // so 49.9 shows as " 49".
        text = (priceType == 0 ? SpriteFont.separator : "") + " " + (int) ShopManager.computeTotalValue(crateType, count, priceType);
    }

    @Override
    public void _deallocateClass() {
        // The flag returns early on re-entrant calls while the superclass teardown runs, then
        // resets afterwards.
        if(isDeallocating2)
            return;
        isDeallocating2=true;
        super._deallocateClass();
        isDeallocating2=false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // The label is rebuilt before every draw, so it follows crate counts and lock state
        // without needing events.
        updateCrateLabel();
        super.paint(polygonSpriteBatch, point);
    }

}
