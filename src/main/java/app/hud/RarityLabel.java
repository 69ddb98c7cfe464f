/*
 * Shows the selected store item's part count, tinted by rarity and rebuilt on every paint. paint
 * asks ShopManager for the item selected in StoreUtils and sets the tint from its weaponType. It
 * then sets the text to "Parts: current / max" and draws only when the item hasParts.
 */
package app.hud;

import app.entities.TextEntity;
import app.mission.StoreUtils;
import app.shop.ItemUpgrade;
import app.shop.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;

public class RarityLabel extends TextEntity {
	
	public RarityLabel(MapObjectData spawnData) {
		super(spawnData);
	}

	/**
	 * Both sides are upper-cased, so the match ignores case. A weaponType outside the four names
	 * keeps the current tint.
	 */
	public final void applyRarityColor(ItemUpgrade upgradeClone) {
		if(upgradeClone.weaponType.toUpperCase().equals("common".toUpperCase())) {
			this.tintR = 255;
			this.tintG = 255;
			this.tintB = 255;
		} else if(upgradeClone.weaponType.toUpperCase().equals("rare".toUpperCase())) {
			this.tintR = 5;
			this.tintG = 220;
			this.tintB = 237;
		} else if(upgradeClone.weaponType.toUpperCase().equals("legendary".toUpperCase())) {
			this.tintR = 232;
			this.tintG = 199;
			this.tintB = 0;
		} else if(upgradeClone.weaponType.toUpperCase().equals("epic".toUpperCase())) {
			this.tintR = 115;
			this.tintG = 50;
			this.tintB = 189;
		}
	}

	public void onCreatedAllObjects(){
		super.onCreatedAllObjects();
	}

	public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
		// Set Rarity Color
		ItemUpgrade item=ShopManager.getItem(StoreUtils.getSelectedId());
		// The tint and text are updated even when hasParts is false and nothing is drawn.
		applyRarityColor(item);
		this.setText("Parts: "+item.currentParts+" / "+ item.maxParts);
		if(item.hasParts()) super.paint(polyBatch, cameraPosition);
	}

}
