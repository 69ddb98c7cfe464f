/*
 * Shows one computed price for an item described by the "refdata" attribute, in the form
 * "name|level|currency". The constructor clears the text and calls deactivate once. "current" in
 * the name or level takes the StoreUtils selection, the currency piece maps through
 * Wallet.getCurrencyType, and setValueText writes ShopManager.computeTotalValue truncated to int.
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.Wallet;
import app.mission.StoreUtils;
import app.shop.ShopManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.MapObjectData;

public class RefDataLabel extends TextEntity {
	public String refData;
	public int variant;
	public String itemName;
	public int level;
	
	public RefDataLabel(MapObjectData spawnData) {
		super(spawnData);
		text = "";
		refData=(String) spawnData.attributes.get("refdata");
		deactivate();
	}

	public void deactivate() {
		if (refData == null) return;
		// Missing pieces keep level and variant at 0, so "current|2" prices the selected item at
		// level 2 with variant 0. A level piece that is not "current" must parse as an int.
		String[] temp = GeometryUtils.splitByRegex(refData, "\\|");
		
		if(temp[0].contains("current")) itemName = StoreUtils.getSelectedId();
		else itemName = temp[0];

		if (temp.length > 1) {
			if(temp[1].contains("current")) level = StoreUtils.getSelectedIndex();
			else level = Integer.parseInt(temp[1]);
		}
		if (temp.length > 2 &&!temp[2].contains("current")) {
			variant = Wallet.getCurrencyType(temp[2]);
		}

		setValueText(itemName, level, variant);
	}
	
	/**
	 * The separator prefix depends on the variant field, not on the burst argument; both hold the
	 * same value when called from deactivate.
	 */
	public void setValueText(String name, int level, int burst) {
		text = (variant == 0 ? SpriteFont.separator : "") +" "+ (int)ShopManager.computeTotalValue(name, level, burst);
	}
	public boolean deallocating6 = false;
	/**
	 * The flag makes a nested call return at once during teardown.
	 */
	public void _deallocateClass() {
		if (deallocating6)
			return;
		deallocating6 = true;
		super._deallocateClass();
		deallocating6 = false;
	}
}
