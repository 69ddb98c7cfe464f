/*
 * Draws a horizontal stat bar in three layers: the body image centred on the position, the bar
 * image stretched from the body's left edge in proportion to displayValue, and the front image
 * centred on top. The constructor hides stamina-labelled bars when the config flag asks for it,
 * and paintContent then draws nothing. Value reading and easing come from StatEntity.
 */
package app.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

public class SimpleStatEntity extends StatEntity {

    public SimpleStatEntity(MapObjectData eMap) {
        super(eMap);
        // The label is already set by the StatEntity constructor, so it can be tested here;
        // StatEntity.onCreatedAllObjects repeats this check later and also clears the hide
        // conditions.
        if(GameConfigManager.hideStaminaStats && (label.contains("stamina") || label.contains("Stamina")))
        {
            hide = true;
        }
    }

    @Override
    public void paintContent(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        if(hide)
        {
            return;
        }
        Bitmap.drawBitmapFloat(spriteBatch, bodyImage, (position.x) - offset.x - bodyImage.getWidth() / 2, (position.y) - offset.y - bodyImage.getHeight() / 2, bodyImage.getWidth() / 2, bodyImage.getHeight() / 2, rotation, getScaleX(), getScaleY());
        // Horizontal stretch that makes the bar span the body width when displayValue is 1; e.g.
        // body 200, bar 50, scaleX 1, displayValue 0.5 gives 0.5 * 200 / 50 = 2, so the bar is
        // drawn 100 wide.
        float scale = displayValue * bodyImage.getWidth() / barImage.getWidth() * getScaleX();
        // the bar is shortened by its bitmap scale, relative to its scaled width
        float inset = barImage.scale * scale * 2f / 3f;
        float width = barImage.getWidth() * scale * 2f / 3f;
        // Reduces to 1 - barImage.scale / barImage.getWidth(), so it does not depend on
        // displayValue; e.g. bar width 50 and bitmap scale 2 give 0.96.
        float widthScaleFactor = (width - inset) / width;

        // The origin is (0, 0), so the bar grows rightward from the scaled body's left edge
        // instead of around its centre.
        Bitmap.drawBitmapFloatScale(spriteBatch, barImage, (position.x) - offset.x - (bodyImage.getWidth() / 2) * getScaleX(), (position.y) - offset.y - (barImage.getHeight() / 2) * getScaleY(), 0, 0, rotation, scale * widthScaleFactor, getScaleY());
        Bitmap.drawBitmapFloat(spriteBatch, frontImage, (position.x) - offset.x - frontImage.getWidth() / 2, (position.y) - offset.y - frontImage.getHeight() / 2, frontImage.getWidth() / 2, frontImage.getHeight() / 2, rotation, getScaleX(), getScaleY());

    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        super.paintDebug(spriteBatch, offset);
    }
}
