/*
 * Draws a stamina recharge line. While StaminaRechargeTimer reports recharging, it shows the label
 * text followed by the timer text; otherwise it shows "FULLY RECHARGED".
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.StaminaRechargeTimer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;

public class RechargeLabel extends TextEntity {
	public RechargeLabel(MapObjectData spawnData) {
		super(spawnData);
        // Every "bar" in the spawned text becomes "block".
        text = text.replace("bar", "block");
	}
	public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
		// Both branches compute the x offset from the width of the base text alone. With xRatio
		// 0.5, only the base text width is centred, and any appended or replacement text extends
		// from there.
		if(StaminaRechargeTimer.isRecharging())font.drawTintedXY(text + " "+StaminaRechargeTimer.getRechargeText(), polyBatch, position.x - font.getTextWidth(text)*getScaleX() *xRatio - cameraPosition.x, position.y - yRatio*font.getLineHeight()*getScaleY() - cameraPosition.y, 255, 255, 255, 255, getScaleX(), getScaleY());
		else font.drawTintedXY("FULLY RECHARGED", polyBatch, position.x - font.getTextWidth(text)*getScaleX() *xRatio - cameraPosition.x, position.y - yRatio*font.getLineHeight()*getScaleY() - cameraPosition.y, 255, 255, 255, 255, getScaleX(), getScaleY());

	}
    public void update() {
        if (hideUpdateAndPaint) {
            return;
        }
		super.update();

	}
}
